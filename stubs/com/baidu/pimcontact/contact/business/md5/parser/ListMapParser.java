/* Stand-in for the Baidu contact cloud SDK's md5 parsers (com.baidu.pimcontact.contact.business
 * .md5.parser), which can't be had here: turns contact data into the text that gets digested. */
package com.baidu.pimcontact.contact.business.md5.parser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Writes a list of data rows as text that does not depend on order: each row as its
 * "key=value" pairs sorted by key and joined by ",", the rows sorted and joined by ";". A null or
 * empty list gives "", so the same data read on two phones gives the same text.
 */
public class ListMapParser implements IParse<ArrayList<HashMap<String, String>>> {

    @Override
    public String parse(ArrayList<HashMap<String, String>> list) {
        if (list == null || list.isEmpty()) {
            return "";
        }
        List<String> rows = new ArrayList<String>();
        for (HashMap<String, String> map : list) {
            if (map == null) {
                continue;
            }
            StringBuilder row = new StringBuilder();
            for (Map.Entry<String, String> entry : new TreeMap<String, String>(map).entrySet()) {
                if (row.length() > 0) {
                    row.append(',');
                }
                row.append(entry.getKey()).append('=').append(entry.getValue());
            }
            rows.add(row.toString());
        }
        Collections.sort(rows);
        StringBuilder out = new StringBuilder();
        for (String row : rows) {
            if (out.length() > 0) {
                out.append(';');
            }
            out.append(row);
        }
        return out.toString();
    }
}
