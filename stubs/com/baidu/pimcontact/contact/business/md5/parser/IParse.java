/* Stand-in for the Baidu contact cloud SDK's md5 parsers (com.baidu.pimcontact.contact.business
 * .md5.parser), which can't be had here: turns contact data into the text that gets digested. */
package com.baidu.pimcontact.contact.business.md5.parser;

/**
 * Writes one value as text for a digest.
 */
public interface IParse<T> {

    String parse(T obj);
}
