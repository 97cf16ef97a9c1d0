/* Stand-in for the Baidu contact cloud SDK's contact bean (com.baidu.pimcontact.contact.bean),
 * which can't be had here: one phone contact as the stand-in sync reads, sends and writes it. */
package com.baidu.pimcontact.contact.bean.contacts;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One contact. luid is the phone's raw contact id. Each map list holds the rows of one kind of
 * contact data (ContactsContract.Data), one map per row from column name ("data1" ...) to value;
 * nick names and notes are plain text lists. hmd5 is the digest of the contact's photo, which
 * the stand-in does not carry, so it stays null.
 */
public class Contact {
    public String luid;
    public String displayName;
    public String hmd5;
    public ArrayList<HashMap<String, String>> mapEmailList = new ArrayList<HashMap<String, String>>();
    public ArrayList<HashMap<String, String>> mapPhoneList = new ArrayList<HashMap<String, String>>();
    public ArrayList<HashMap<String, String>> mapImList = new ArrayList<HashMap<String, String>>();
    public ArrayList<HashMap<String, String>> mapEventList = new ArrayList<HashMap<String, String>>();
    public ArrayList<HashMap<String, String>> mapOrganizationList = new ArrayList<HashMap<String, String>>();
    public ArrayList<HashMap<String, String>> mapRelationList = new ArrayList<HashMap<String, String>>();
    public ArrayList<HashMap<String, String>> mapStructuredPostalList = new ArrayList<HashMap<String, String>>();
    public ArrayList<HashMap<String, String>> mapWebSiteList = new ArrayList<HashMap<String, String>>();
    public ArrayList<String> mapNickNameList = new ArrayList<String>();
    public ArrayList<String> mapNoteList = new ArrayList<String>();
}
