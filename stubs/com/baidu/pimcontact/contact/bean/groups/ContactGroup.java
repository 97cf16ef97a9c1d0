/* Stand-in for the Baidu contact cloud SDK's group bean (com.baidu.pimcontact.contact.bean),
 * which can't be had here: the fields the project's GroupOverrallMD5Generator reads. */
package com.baidu.pimcontact.contact.bean.groups;

/**
 * A contact group: its local id and name.
 */
public class ContactGroup {
    public String lgid;
    public String groupName;
}
