/* Stand-in for the Baidu contact cloud SDK's md5 interfaces (com.baidu.pimcontact.contact.business
 * .md5), which can't be had here: what the project's MD5 generators implement. */
package com.baidu.pimcontact.contact.business.md5;

import android.util.Pair;

/**
 * Gathers one digest per added object, and gives one digest over all of them.
 */
public interface IMD5Generater<T> {

    void addContent(T oneObj);

    /**
     * The digest over everything added (first is null), or null if nothing was added.
     */
    Pair<String, byte[]> generate();
}
