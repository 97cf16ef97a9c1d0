/*
 * Builds MD5 fingerprints for group memberships. Each member record yields one lmid per luid,
 * built from its lgid and each luid after sorting the luids numerically. Each lmid is hashed and
 * stored together with the lmid string itself. generate hashes the joined hex digests into one
 * overall value, and get returns the per-lmid list.
 */
package com.baidu.pimcontact.contact.business.md5.contact;

import android.util.Pair;

import com.baidu.commoncontact.tool.MD5Util;
import com.baidu.pimcontact.contact.bean.members.ContactMember;
import com.baidu.pimcontact.contact.bean.members.RawMemberMD5;
import com.baidu.pimcontact.contact.business.md5.IGetable;
import com.baidu.pimcontact.contact.business.md5.IMD5Generater;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MemberOverrallMD5Generator implements IMD5Generater<ContactMember>, IGetable<List<Pair<String, byte[]>>> {
    private final String TAG = MemberOverrallMD5Generator.class.getSimpleName();

    /**
     * 每个成员的 lmid 及其MD5
     */
    private List<Pair<String, byte[]>> mMD5List = new ArrayList<Pair<String, byte[]>>();

    public MemberOverrallMD5Generator() {
    }

    public static String[] parseRawMemberData2Str(ContactMember member) {
        List<String> mList = member.luidList;

        //Sort List for calc cmd5 each time in order ;
        if (mList == null || mList.isEmpty()) {
            return null;
        } else {
            // Sorts member.luidList in place, so the caller's list is reordered; for example
            // "10","9" becomes "9","10", whereas string order would put "10" first.
            Collections.sort(mList, new Comparator<String>() {

                @Override
                public int compare(String id1, String id2) {
                    // Each luid must parse as an int, or Integer.valueOf throws
                    // NumberFormatException.
                    Integer i1 = Integer.valueOf(id1);
                    Integer i2 = Integer.valueOf(id2);
                    return i1 - i2;
                }
            });
        }
        String[] s = new String[mList.size()];
        int i = 0;
        String lgid = member.lgid;
        for (String luid : mList) {
            s[i] = RawMemberMD5.parse2Lmid(lgid, luid);
            i++;

        }
        return s;
    }


    @Override
    public void addContent(ContactMember oneObj) {
        String[] allStr = parseRawMemberData2Str(oneObj);
        if (null == allStr) {
            return; //return if no luid
        }
        for (String str : allStr) {
            byte[] md5Byte = MD5Util.digest(str);
            // Keyed by the lmid string itself, whereas the group and contact generators key only
            // by id.
            Pair<String, byte[]> md5 = new Pair<String, byte[]>(str, md5Byte);
            mMD5List.add(md5);
        }
    }

    @Override
    public Pair<String, byte[]> generate() {
        Pair<String, byte[]> md5 = null;
        StringBuilder builder = null;
        // Returns null when no member with luids was added; digests are combined in the order they
        // were added.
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
