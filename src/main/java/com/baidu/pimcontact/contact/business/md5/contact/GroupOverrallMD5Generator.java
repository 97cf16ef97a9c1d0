/*
 * Builds an MD5 fingerprint of contact groups. addContent hashes each group's lgid followed by its
 * name and keeps the per-group digest in insertion order. get exposes that list, and generate
 * hashes the concatenated hex of all digests into one overall value, so a change in any group, or
 * in their order, changes it.
 */
package com.baidu.pimcontact.contact.business.md5.contact;

import android.util.Pair;

import com.baidu.commoncontact.tool.MD5Util;
import com.baidu.pimcontact.contact.bean.groups.ContactGroup;
import com.baidu.pimcontact.contact.business.md5.IGetable;
import com.baidu.pimcontact.contact.business.md5.IMD5Generater;

import java.util.ArrayList;
import java.util.List;

public class GroupOverrallMD5Generator implements IMD5Generater<ContactGroup>, IGetable<List<Pair<String, byte[]>>> {
    private final String TAG = "ContactOverrallMD5Generator";

    /**
     * 每个分组的 lgid 及其MD5
     */
    private List<Pair<String, byte[]>> mMD5List = new ArrayList<Pair<String, byte[]>>();

    public GroupOverrallMD5Generator() {
    }

    public static String parseFullGroupData2Str(ContactGroup group) {

        StringBuilder builder = new StringBuilder();
        // lgid and name are joined with no separator; for example, lgid "12" with name "3A" gives
        // "123A", the same string as lgid "1" with name "23A".
        builder.append(group.lgid);
        builder.append(parseRawGroupData2Str(group));
        return builder.toString();
    }

    /**
     * 分组的数据都是一条数据, 该数据为组名称。
     */
    public static String parseRawGroupData2Str(ContactGroup group) {
        return group.groupName;
    }


    @Override
    public void addContent(ContactGroup oneObj) {
        String str = parseFullGroupData2Str(oneObj);
        byte[] md5Byte = MD5Util.digest(str);
        // Keyed by lgid, so adding the same group twice keeps two entries.
        Pair<String, byte[]> md5 = new Pair<String, byte[]>(oneObj.lgid, md5Byte);
        mMD5List.add(md5);
    }

    @Override
    public Pair<String, byte[]> generate() {
        Pair<String, byte[]> md5 = null;
        StringBuilder builder = null;
        // Returns null when nothing was added; the first element of the pair is null because the
        // value covers all groups.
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
        // Returns the live list, so changes made by the caller affect later generate calls.
        return mMD5List;
    }
}
