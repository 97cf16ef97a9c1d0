/*
 * Builds MD5 fingerprints for contacts. Each contact is flattened into a string of its luid,
 * display name, hmd5 and list fields separated by "|", then hashed and stored with its luid in
 * insertion order. generate hashes the joined hex of all per-contact digests into one overall
 * value, or returns null when none were added. get returns the live per-contact list. The field
 * order in the flattened string is fixed, so reordering it changes every digest.
 */
package com.baidu.pimcontact.contact.business.md5.contact;

import android.util.Pair;

import com.baidu.commoncontact.tool.MD5Util;
import com.baidu.pimcontact.contact.bean.contacts.Contact;
import com.baidu.pimcontact.contact.business.md5.IGetable;
import com.baidu.pimcontact.contact.business.md5.IMD5Generater;
import com.baidu.pimcontact.contact.business.md5.parser.IParse;
import com.baidu.pimcontact.contact.business.md5.parser.ListMapParser;
import com.baidu.pimcontact.contact.business.md5.parser.ListParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OverrallMD5Generator implements IMD5Generater<Contact>, IGetable<List<Pair<String, byte[]>>> {
    private final String TAG = OverrallMD5Generator.class.getSimpleName();

    /**
     * 每个联系人的 luid 及其MD5
     */
    private List<Pair<String, byte[]>> mMD5List = new ArrayList<Pair<String, byte[]>>();

    public OverrallMD5Generator() {
    }

    /**
     * 拼接联系人 luid 与原始数据，用于生成MD5
     * @param contact 联系人对象
     * @return 拼接后的字符串
     */
    public static String parseFullContactData2Str(Contact contact) {
        StringBuilder builder = new StringBuilder();
        // luid is prepended with no separator before the raw data string.
        builder.append(contact.luid);
        builder.append(parseRawContactData2Str(contact));
        return builder.toString();
    }

    /**
     * 拼接联系人原始数据，各字段以"|"分隔
     * @param contact 联系人对象
     * @return 拼接后的字符串
     */
    public static String parseRawContactData2Str(Contact contact) {
        StringBuilder builder = new StringBuilder();

        // displayName and hmd5 are joined with no separator, and StringBuilder appends a null
        // field as the text "null".
        builder.append(contact.displayName);
        builder.append(contact.hmd5);
        builder.append("|");

        // One ListMapParser handles the eight list-of-map fields; a ListParser below handles the
        // two plain string lists.
        IParse<ArrayList<HashMap<String, String>>> listMapParser = new ListMapParser();

        String emailStr = listMapParser.parse(contact.mapEmailList);
        String phoneStr = listMapParser.parse(contact.mapPhoneList);
        String imStr = listMapParser.parse(contact.mapImList);
        String eventStr = listMapParser.parse(contact.mapEventList);
        String organizationStr = listMapParser.parse(contact.mapOrganizationList);
        String relationStr = listMapParser.parse(contact.mapRelationList);
        String strucStr = listMapParser.parse(contact.mapStructuredPostalList);
        String websiteStr = listMapParser.parse(contact.mapWebSiteList);

        // The order is email, phone, IM, event, organization, relation, postal, website, nickname,
        // note; each is followed by "|" except note, the last.
        builder.append(emailStr);
        builder.append("|");
        builder.append(phoneStr);
        builder.append("|");
        builder.append(imStr);
        builder.append("|");
        builder.append(eventStr);
        builder.append("|");
        builder.append(organizationStr);
        builder.append("|");

        builder.append(relationStr);
        builder.append("|");
        builder.append(strucStr);
        builder.append("|");
        builder.append(websiteStr);
        builder.append("|");

        IParse<List<String>> clr = new ListParser();

        String nicknameStr = clr.parse(contact.mapNickNameList);
        String noteStr = clr.parse(contact.mapNoteList);
        builder.append(nicknameStr);
        builder.append("|");
        builder.append(noteStr);

        return builder.toString();
    }


    @Override
    public void addContent(Contact oneObj) {
        String str = parseFullContactData2Str(oneObj);
        byte[] md5Byte = MD5Util.digest(str);
        // Keyed by luid only, not by the flattened string that was hashed.
        Pair<String, byte[]> md5 = new Pair<String, byte[]>(oneObj.luid, md5Byte);
        mMD5List.add(md5);
    }

    @Override
    public Pair<String, byte[]> generate() {
        Pair<String, byte[]> md5 = null;
        StringBuilder builder = null;
        // Digests are concatenated in the order addContent was called, so the same contacts added
        // in another order give a different overall value.
        if (mMD5List != null && !mMD5List.isEmpty()) {
            builder = new StringBuilder();
            for (Pair<String, byte[]> p : mMD5List) {
                builder.append(MD5Util.toHex(p.second));
            }
            String allMd5 = builder.toString();
            byte[] sumMD5 = MD5Util.digest(allMd5);
            md5 = new Pair<String, byte[]>(null, sumMD5);
        }
        return md5;
    }

    @Override
    public List<Pair<String, byte[]>> get() {
        return mMD5List;
    }
}
