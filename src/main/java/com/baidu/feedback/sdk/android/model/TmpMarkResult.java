/*
 * Subtype of SummitResult built for getMark responses; adds no fields.
 */
package com.baidu.feedback.sdk.android.model;

public class TmpMarkResult extends SummitResult {

}
