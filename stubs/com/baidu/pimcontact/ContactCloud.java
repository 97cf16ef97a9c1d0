/* Stand-in for the Baidu contact cloud SDK (com.baidu.pimcontact), which can't be had here: the
 * server side of the contact sync, as JSON sent by HTTP POST through the project's
 * HttpClientHttpProcessor. */
package com.baidu.pimcontact;

import com.baidu.commoncontact.net.impl.HttpClientHttpProcessor;
import com.baidu.commoncontact.net.impl.NetTask;
import com.baidu.commoncontact.net.impl.NetTaskResponse;
import com.baidu.netdisk.util.ApiUrls;
import com.baidu.pimcontact.contact.bean.contacts.Contact;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Talks to the contact store of the cloud: POST {PCS host}/rest/2.0/pcs/contact?method=NAME with
 * a JSON body and the Cookie BDUSS=..., answered by JSON with "error_code" (0 for success) and
 * "error_msg". Methods:
 * <ul>
 * <li>download {"uid"} -&gt; {"error_code":0, "md5":"hex of the stored list or empty",
 * "contacts":[contact...]}</li>
 * <li>upload {"uid", "md5", "contacts":[contact...]} -&gt; {"error_code":0}; the list replaces
 * the stored one.</li>
 * </ul>
 * A contact is {"luid", "display_name", "email", "phone", "im", "event", "organization",
 * "relation", "postal", "website": [{"data1":..}...], "nickname", "note": [text...]}.
 */
class ContactCloud {

    /**
     * The request did not go through (no network, server not reachable).
     */
    static final int ERROR_NETWORK = 39304;

    /**
     * The reply could not be read as JSON.
     */
    static final int ERROR_BAD_REPLY = 39306;

    private final String bduss;

    private volatile NetTask current;

    ContactCloud(String bduss) {
        this.bduss = bduss;
    }

    /**
     * The outcome of one request: errorCode 0 with the reply in json, or the error.
     */
    static class Reply {
        int errorCode;
        String errorMsg;
        JSONObject json;
    }

    /**
     * Sends the body to the method and waits for the reply.
     */
    Reply post(String method, JSONObject body) {
        JsonTask task = new JsonTask(ApiUrls.getPcsHost() + "/rest/2.0/pcs/contact?method=" + method,
                bduss, body.toString());
        current = task;
        NetTaskResponse response = new HttpClientHttpProcessor(true).exectNetTask(task, null);
        current = null;
        Reply reply = new Reply();
        if (response.getErrorCode() != 0) {
            reply.errorCode = response.getErrorCode() == 39303 ? 39303 : ERROR_NETWORK;
            reply.errorMsg = response.getErrorMsg();
            return reply;
        }
        try {
            reply.json = new JSONObject(response.getBody() == null ? "" : response.getBody());
            reply.errorCode = reply.json.optInt("error_code", 0);
            reply.errorMsg = reply.json.optString("error_msg", null);
        } catch (JSONException e) {
            boolean httpOk = response.getHttpCode() >= 200 && response.getHttpCode() < 300;
            reply.errorCode = httpOk ? ERROR_BAD_REPLY : response.getHttpCode();
            reply.errorMsg = "bad reply: HTTP " + response.getHttpCode() + " " + response.getReasonPhrase();
            reply.json = null;
        }
        return reply;
    }

    /**
     * Cancels the request in flight, if any.
     */
    void cancel() {
        NetTask task = current;
        if (task != null) {
            task.cancel();
        }
    }

    static JSONObject toJson(Contact contact) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("luid", contact.luid);
        if (contact.displayName != null) {
            json.put("display_name", contact.displayName);
        }
        json.put("email", rowsToJson(contact.mapEmailList));
        json.put("phone", rowsToJson(contact.mapPhoneList));
        json.put("im", rowsToJson(contact.mapImList));
        json.put("event", rowsToJson(contact.mapEventList));
        json.put("organization", rowsToJson(contact.mapOrganizationList));
        json.put("relation", rowsToJson(contact.mapRelationList));
        json.put("postal", rowsToJson(contact.mapStructuredPostalList));
        json.put("website", rowsToJson(contact.mapWebSiteList));
        json.put("nickname", new JSONArray(contact.mapNickNameList));
        json.put("note", new JSONArray(contact.mapNoteList));
        return json;
    }

    static Contact fromJson(JSONObject json) {
        Contact contact = new Contact();
        contact.luid = json.optString("luid", null);
        contact.displayName = json.has("display_name") ? json.optString("display_name") : null;
        rowsFromJson(json.optJSONArray("email"), contact.mapEmailList);
        rowsFromJson(json.optJSONArray("phone"), contact.mapPhoneList);
        rowsFromJson(json.optJSONArray("im"), contact.mapImList);
        rowsFromJson(json.optJSONArray("event"), contact.mapEventList);
        rowsFromJson(json.optJSONArray("organization"), contact.mapOrganizationList);
        rowsFromJson(json.optJSONArray("relation"), contact.mapRelationList);
        rowsFromJson(json.optJSONArray("postal"), contact.mapStructuredPostalList);
        rowsFromJson(json.optJSONArray("website"), contact.mapWebSiteList);
        textsFromJson(json.optJSONArray("nickname"), contact.mapNickNameList);
        textsFromJson(json.optJSONArray("note"), contact.mapNoteList);
        return contact;
    }

    static JSONArray toJson(List<Contact> contacts) throws JSONException {
        JSONArray array = new JSONArray();
        for (Contact contact : contacts) {
            array.put(toJson(contact));
        }
        return array;
    }

    static List<Contact> fromJson(JSONArray array) {
        List<Contact> contacts = new ArrayList<Contact>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                if (json != null) {
                    contacts.add(fromJson(json));
                }
            }
        }
        return contacts;
    }

    private static JSONArray rowsToJson(List<HashMap<String, String>> rows) {
        JSONArray array = new JSONArray();
        for (HashMap<String, String> row : rows) {
            array.put(new JSONObject(row));
        }
        return array;
    }

    private static void rowsFromJson(JSONArray array, List<HashMap<String, String>> rows) {
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json == null) {
                continue;
            }
            HashMap<String, String> row = new HashMap<String, String>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (!json.isNull(key)) {
                    row.put(key, json.optString(key));
                }
            }
            rows.add(row);
        }
    }

    private static void textsFromJson(JSONArray array, List<String> texts) {
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            if (!array.isNull(i)) {
                texts.add(array.optString(i));
            }
        }
    }

    /**
     * One JSON POST.
     */
    static class JsonTask extends NetTask {
        private final String url;
        private final String bduss;
        private final String body;

        JsonTask(String url, String bduss, String body) {
            this.url = url;
            this.bduss = bduss;
            this.body = body;
        }

        @Override
        public void init() {
            addHeader("Content-Type", "application/json; charset=UTF-8");
            addHeader("Cookie", "BDUSS=" + bduss);
        }

        @Override
        public String getFullRequestURL() {
            return url;
        }

        @Override
        public HttpEntity getBodyEntity() {
            try {
                return new ByteArrayEntity(body.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                return null;
            }
        }
    }
}
