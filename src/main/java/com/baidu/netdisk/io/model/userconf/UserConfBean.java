package com.baidu.netdisk.io.model.userconf;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A user setting kept on the server (userconf API): the album-backup record, a list of entries
 * "localPath,,lmtime,,state". On the server the list is one item (item_key "albumbackup") whose
 * item_value is a JSON array of the entries.
 * <ul>
 * <li>{@link #build(List)} turns local entries into {@link #serverMap} (item_key to item_value),
 * each pair being sent by one set request;</li>
 * <li>{@link #parse(JSONObject)} reads a get answer into {@link #localArray}.</li>
 * </ul>
 */
public class UserConfBean implements Parcelable {

    /** item_key of the album-backup record. */
    public static final String KEY_ALBUM_BACKUP = "albumbackup";

    /** Entries read from the server, in the server's order. */
    public ArrayList<String> localArray = new ArrayList<String>();

    /** item_key to item_value, as sent to the server. */
    public Map<String, String> serverMap = new LinkedHashMap<String, String>();

    public UserConfBean() {
    }

    /** Reads the fields in the order writeToParcel writes them. */
    public UserConfBean(Parcel in) {
        in.readStringList(localArray);
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            String value = in.readString();
            serverMap.put(key, value);
        }
    }

    /**
     * Puts the album-backup entries into serverMap under {@link #KEY_ALBUM_BACKUP}.
     *
     * @return this bean
     */
    public UserConfBean build(List<String> confs) {
        JSONArray array = new JSONArray();
        if (confs != null) {
            for (String conf : confs) {
                if (conf != null) {
                    array.put(conf);
                }
            }
        }
        serverMap.put(KEY_ALBUM_BACKUP, array.toString());
        return this;
    }

    /**
     * Reads the entries of a userconf get answer: item_value as a JSON array, or as a string that
     * holds one.
     *
     * @return this bean, or null when the answer has no readable item_value
     */
    public UserConfBean parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        localArray.clear();
        Object value = json.opt("item_value");
        JSONArray array = null;
        try {
            if (value instanceof JSONArray) {
                array = (JSONArray) value;
            } else if (value instanceof String) {
                String text = ((String) value).trim();
                if (text.length() == 0) {
                    return this;
                }
                array = new JSONArray(text);
            } else {
                return null;
            }
        } catch (JSONException e) {
            return null;
        }
        for (int i = 0; i < array.length(); i++) {
            String entry = array.optString(i, null);
            if (entry != null) {
                localArray.add(entry);
            }
        }
        return this;
    }

    @Override
    public String toString() {
        return "UserConfBean [localArray=" + localArray.size() + " entries, serverMap keys=" + serverMap.keySet() + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(localArray);
        dest.writeInt(serverMap.size());
        for (Map.Entry<String, String> entry : serverMap.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    public static final Parcelable.Creator<UserConfBean> CREATOR = new Parcelable.Creator<UserConfBean>() {
        public UserConfBean createFromParcel(Parcel in) {
            return new UserConfBean(in);
        }

        public UserConfBean[] newArray(int size) {
            return new UserConfBean[size];
        }
    };
}
