/*
 * Declares an empty final class with no fields or methods.
 */
package com.baidu.pcs;

public final class PcsConstants {
}
