/* Stand-in for the Baidu contact cloud SDK's membership bean (com.baidu.pimcontact.contact.bean),
 * which can't be had here: the fields the project's MemberOverrallMD5Generator reads. */
package com.baidu.pimcontact.contact.bean.members;

import java.util.ArrayList;
import java.util.List;

/**
 * The members of one group: the group's local id and the local ids of its contacts.
 */
public class ContactMember {
    public String lgid;
    public List<String> luidList = new ArrayList<String>();
}
