/* Stand-in for the Baidu contact cloud SDK's md5 interfaces (com.baidu.pimcontact.contact.business
 * .md5), which can't be had here: what the project's MD5 generators implement. */
package com.baidu.pimcontact.contact.business.md5;

/**
 * Hands out what an object has gathered.
 */
public interface IGetable<T> {

    T get();
}
