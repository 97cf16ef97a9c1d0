/* Stand-in for the Baidu contact cloud SDK's membership id helper
 * (com.baidu.pimcontact.contact.bean), which can't be had here: builds a membership id. */
package com.baidu.pimcontact.contact.bean.members;

/**
 * Membership ids.
 */
public class RawMemberMD5 {

    /**
     * The id of one contact's membership in one group: group id and contact id joined by "_",
     * e.g. "3_17".
     */
    public static String parse2Lmid(String lgid, String luid) {
        return lgid + "_" + luid;
    }
}
