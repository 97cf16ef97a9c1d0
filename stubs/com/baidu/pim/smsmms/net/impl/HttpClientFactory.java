/* Stand-in for the Baidu SMS cloud SDK's network layer (com.baidu.pim.smsmms.net.impl),
 * which can't be had here: the same client factory as the contact SDK's. */
package com.baidu.pim.smsmms.net.impl;

/**
 * The client HttpClientHttpProcessor sends with: the contact SDK's {@code makeHttpClient()}.
 */
public class HttpClientFactory extends com.baidu.commoncontact.net.impl.HttpClientFactory {
}
