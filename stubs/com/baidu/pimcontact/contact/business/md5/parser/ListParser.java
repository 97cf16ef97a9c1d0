/* Stand-in for the Baidu contact cloud SDK's md5 parsers (com.baidu.pimcontact.contact.business
 * .md5.parser), which can't be had here: turns contact data into the text that gets digested. */
package com.baidu.pimcontact.contact.business.md5.parser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Writes a list of texts sorted and joined by ";"; a null or empty list gives "".
 */
public class ListParser implements IParse<List<String>> {

    private static final Comparator<String> NULLS_FIRST = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            if (a == null) {
                return b == null ? 0 : -1;
            }
            return b == null ? 1 : a.compareTo(b);
        }
    };

    @Override
    public String parse(List<String> list) {
        if (list == null || list.isEmpty()) {
            return "";
        }
        List<String> sorted = new ArrayList<String>(list);
        Collections.sort(sorted, NULLS_FIRST);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < sorted.size(); i++) {
            if (i > 0) {
                out.append(';');
            }
            out.append(sorted.get(i));
        }
        return out.toString();
    }
}
