package com.baidu.netdisk.io.parser;

import android.text.TextUtils;

import com.baidu.sapi2.ui.AuthBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the result of a third-party sign-in from the body of the passport's auth-callback page.
 * The page lists the fields as simple elements, e.g.
 * {@code <body><error_code>0</error_code><bduid>123</bduid><bduss>...</bduss>...</body>}.
 * Element names are matched without regard to case; the surrounding markup may be HTML rather than
 * well-formed XML.
 */
public class XmlParser {

    private static final Pattern ELEMENT = Pattern.compile("<([A-Za-z_][\\w.-]*)[^<>]*>([^<]*)</\\1\\s*>");

    /**
     * @return a list with the one AuthBean of the page, or an empty list when the text has none
     *         of its fields
     */
    public List<AuthBean> parse(String xml) {
        List<AuthBean> result = new ArrayList<AuthBean>();
        if (TextUtils.isEmpty(xml)) {
            return result;
        }
        AuthBean bean = new AuthBean();
        boolean found = false;
        Matcher matcher = ELEMENT.matcher(xml);
        while (matcher.find()) {
            if (set(bean, matcher.group(1).toLowerCase(Locale.US), unescape(matcher.group(2).trim()))) {
                found = true;
            }
        }
        if (found) {
            result.add(bean);
        }
        return result;
    }

    /**
     * @return whether name is a field of the sign-in result
     */
    private static boolean set(AuthBean bean, String name, String value) {
        if ("error_code".equals(name) || "errno".equals(name)) {
            bean.errorCode = toInt(value, bean.errorCode);
        } else if ("error_description".equals(name) || "errmsg".equals(name)) {
            bean.errorDescription = TextUtils.isEmpty(value) ? null : value;
        } else if ("passport_uname".equals(name) || "uname".equals(name)) {
            bean.passportUname = value;
        } else if ("bduid".equals(name) || "uid".equals(name)) {
            bean.bduid = value;
        } else if ("bduss".equals(name)) {
            bean.bduss = value;
        } else if ("ptoken".equals(name)) {
            bean.phoenixToken = value;
        } else if ("stoken".equals(name)) {
            bean.stoken = value;
        } else if ("os_type".equals(name)) {
            bean.osType = value;
        } else if ("os_sex".equals(name)) {
            bean.osSex = value;
        } else if ("os_headurl".equals(name)) {
            bean.osHeadurl = value;
        } else if ("os_username".equals(name)) {
            bean.osUsername = value;
        } else if ("is_binded".equals(name)) {
            bean.isBinded = toInt(value, bean.isBinded);
        } else if ("account_type".equals(name)) {
            bean.accountType = value;
        } else if ("first_login".equals(name)) {
            bean.firstLogin = value;
        } else {
            return false;
        }
        return true;
    }

    private static int toInt(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&amp;", "&");
    }
}
