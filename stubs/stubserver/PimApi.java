/* Stands in for the cloud-disk server: the contact and SMS stores the PIM replacement talks to. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * POST /rest/2.0/pcs/contact?method=download|upload and /rest/2.0/pcs/sms?method=backup|devices|list,
 * JSON in and out, as described by ContactCloud and SmsCloud of the stubs: answers carry
 * "error_code" (0 success, 31041 not logged in, 31023 bad request). The contacts are one list
 * with its md5; messages are kept once per device (same address, body, date and type).
 */
final class PimApi implements CloudServer.Area {

    PimApi(CloudServer server) {
    }

    @Override
    public boolean handle(Call c) throws Exception {
        boolean contact = "/rest/2.0/pcs/contact".equals(c.path);
        if (!contact && !"/rest/2.0/pcs/sms".equals(c.path)) {
            return false;
        }
        String method = c.param("method", "");
        UserStore u = c.user();
        if (u == null) {
            c.error(403, 31041, "user not login");
            return true;
        }
        JSONObject in;
        try {
            in = c.jsonBody();
        } catch (JSONException e) {
            c.error(400, 31023, "body is not JSON");
            return true;
        }
        synchronized (u) {
            JSONObject store = u.section(contact ? "contacts" : "sms");
            JSONObject out = null;
            if (contact && "download".equals(method)) {
                out = Call.obj("md5", store.optString("md5", ""), "contacts", array(store, "contacts"));
            } else if (contact && "upload".equals(method)) {
                store.put("md5", in.optString("md5", "")).put("contacts", array(in, "contacts"));
                out = new JSONObject();
            } else if (!contact && "backup".equals(method)) {
                out = backup(store, in);
            } else if (!contact && "devices".equals(method)) {
                JSONArray devices = new JSONArray();
                Iterator<String> ids = store.keys();
                while (ids.hasNext()) {
                    String id = ids.next();
                    JSONObject device = store.getJSONObject(id);
                    devices.put(Call.obj("device", id, "device_alias", device.optString("alias"), "sms_total",
                            array(device, "messages").length()));
                }
                out = Call.obj("devices", devices);
            } else if (!contact && "list".equals(method)) {
                out = list(store, in);
            }
            if (out == null) {
                c.error(400, 31023, "unknown method " + method);
            } else {
                u.changed();
                c.json(200, out.put("error_code", 0));
            }
        }
        return true;
    }

    /** Adds the messages of the device it does not hold yet; "success" counts the messages taken. */
    private static JSONObject backup(JSONObject store, JSONObject in) throws JSONException {
        String id = in.optString("device", "");
        id = id.isEmpty() ? "unknown" : id;
        JSONObject device = store.optJSONObject(id);
        if (device == null) {
            device = Call.obj("messages", new JSONArray());
            store.put(id, device);
        }
        if (in.has("device_alias")) {
            device.put("alias", in.optString("device_alias"));
        }
        JSONArray messages = array(device, "messages");
        Set<String> held = new HashSet<String>();
        for (int i = 0; i < messages.length(); i++) {
            held.add(key(messages.getJSONObject(i)));
        }
        JSONArray given = array(in, "messages");
        int added = 0;
        for (int i = 0; i < given.length(); i++) {
            JSONObject m = given.optJSONObject(i);
            if (m != null && held.add(key(m))) {
                messages.put(Call.obj("address", m.opt("address"), "body", m.opt("body"), "date", m.optLong("date"),
                        "type", m.optInt("type", 1), "read", m.optInt("read", 1)));
                added++;
            }
        }
        device.put("messages", messages);
        return Call.obj("success", given.length(), "added", added);
    }

    /** The messages of one device (or all), oldest first, from start, at most limit. */
    private static JSONObject list(JSONObject store, JSONObject in) throws JSONException {
        List<JSONObject> all = new ArrayList<JSONObject>();
        String only = in.optString("device", "");
        Iterator<String> ids = store.keys();
        while (ids.hasNext()) {
            String id = ids.next();
            if (only.isEmpty() || only.equals(id)) {
                JSONArray messages = array(store.getJSONObject(id), "messages");
                for (int i = 0; i < messages.length(); i++) {
                    all.add(messages.getJSONObject(i));
                }
            }
        }
        Collections.sort(all, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(a.optLong("date"), b.optLong("date"));
            }
        });
        int start = Math.max(0, in.optInt("start", 0));
        int limit = in.optInt("limit", 100);
        JSONArray page = new JSONArray();
        for (int i = start; i < all.size() && page.length() < limit; i++) {
            page.put(all.get(i));
        }
        return Call.obj("total", all.size(), "messages", page);
    }

    private static String key(JSONObject m) {
        return m.optString("address") + "\u0000" + m.optString("body") + "\u0000" + m.optLong("date") + "\u0000"
                + m.optInt("type", 1);
    }

    private static JSONArray array(JSONObject json, String name) {
        JSONArray array = json.optJSONArray(name);
        return array == null ? new JSONArray() : array;
    }
}
