/*
 * Gives tests an in-memory phone contacts and SMS store, plus a view of what the test server keeps
 * for a user. install registers TableProvider under the contacts authority and under "sms". Each
 * registration creates its own provider, whose onCreate makes a fresh in-memory database, and
 * table() picks the table from the authority or the Uri's first path segment. The add, list and
 * wipe helpers all go through the application's ContentResolver, so they see the same rows as the
 * code under test. serverSection reads the server's saved state for a user, and
 * backupFromAnotherPhone posts a backup over HTTP as another device would.
 */
package com.baidu.netdisk.pimtestsupport;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import com.baidu.netdisk.testsupport.TestServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's contacts and SMS providers, which Robolectric lacks: one in-memory table per first
 * path segment (raw_contacts, data) or per authority (sms), plus a look at the server stand-in's
 * contact and SMS records of a user.
 */
public final class PhoneProviders {

    private PhoneProviders() {
    }

    /** A provider keeping rows of the tables raw_contacts, data and sms, as the phone's do. */
    public static class TableProvider extends ContentProvider {
        /**
         * One in-memory database per provider instance, made in onCreate; its rows last only as
         * long as that instance.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // SQLiteDatabase.create(null) opens a database with no file behind it, so every
            // installed provider starts with empty tables.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, deleted INTEGER DEFAULT 0,"
                    + " account_type TEXT, account_name TEXT)");
            // data1 to data10 have no declared type, so SQLite keeps each value as given, for
            // example the integer 2 that addContact puts in data2.
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
                    + " mimetype TEXT, data1, data2, data3, data4, data5, data6, data7, data8, data9, data10)");
            db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT, body TEXT,"
                    + " date INTEGER, type INTEGER, read INTEGER)");
            return true;
        }

        /**
         * Any Uri with the "sms" authority maps to the sms table whatever its path. Otherwise the
         * first path segment names the table, so a Uri ending in /raw_contacts maps to
         * raw_contacts. A Uri with no path segment makes get(0) throw IndexOutOfBoundsException.
         */
        private static String table(Uri uri) {
            return "sms".equals(uri.getAuthority()) ? "sms" : uri.getPathSegments().get(0);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query(table(uri), projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The "_id" null-column hack lets an insert with empty ContentValues succeed, as
            // addContact does for a raw contact; SQLite rejects an INSERT that names no columns.
            long id = db.insert(table(uri), "_id", values);
            notifyChange(uri);
            // SQLiteDatabase.insert returns -1 on failure, which gives null here. Otherwise the
            // new row id is appended, for example .../raw_contacts/1, and addContact parses that
            // last segment.
            return id < 0 ? null : Uri.withAppendedPath(uri, String.valueOf(id));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // A null selection deletes every row of the table, which the wipe helpers rely on; the
            // count of removed rows is returned.
            int n = db.delete(table(uri), selection, args);
            notifyChange(uri);
            return n;
        }

        /** A change of contact data also reaches the observers of the phone numbers, as on a phone. */
        private void notifyChange(Uri uri) {
            getContext().getContentResolver().notifyChange(uri, null);
            if ("data".equals(table(uri))) {
                getContext().getContentResolver().notifyChange(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null);
            }
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update(table(uri), values, selection, args);
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is given for any Uri.
            return null;
        }
    }

    /** Registers empty contacts and SMS providers. */
    public static void install() {
        // One class serves both authorities. The contacts provider serves raw_contacts and data by
        // path, and the "sms" one serves only sms. Both must be registered before code under test
        // queries them.
        Robolectric.setupContentProvider(TableProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(TableProvider.class, "sms");
    }

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** Adds a contact with a name and a phone number. */
    public static void addContact(String name, String phone) {
        // Empty values create a raw contact with the column defaults (deleted 0, no account); its
        // id comes back as the Uri's last segment.
        Uri raw = resolver().insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues());
        long id = Long.parseLong(raw.getLastPathSegment());
        ContentValues v = new ContentValues();
        v.put("raw_contact_id", id);
        v.put("mimetype", ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        v.put("data1", name);
        resolver().insert(ContactsContract.Data.CONTENT_URI, v);
        // The same ContentValues is reused: raw_contact_id stays, while mimetype and data1 are
        // overwritten for the phone row. data2 = 2 is the platform's Phone.TYPE_MOBILE.
        v.put("mimetype", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        v.put("data1", phone);
        v.put("data2", 2);
        resolver().insert(ContactsContract.Data.CONTENT_URI, v);
    }

    /** "name:phone" of each contact on the phone, in the order added. */
    public static List<String> contacts() {
        List<String> out = new ArrayList<String>();
        // Name rows are ordered by raw_contact_id, which AUTOINCREMENT gives out in insertion
        // order; this is what makes the result follow the order added.
        Cursor names = resolver().query(ContactsContract.Data.CONTENT_URI, new String[] {"raw_contact_id", "data1"},
                "mimetype = ?", new String[] {ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE},
                "raw_contact_id");
        while (names.moveToNext()) {
            // Looks up the phone row of the same raw contact; the raw id read as a string serves
            // as the selection argument.
            Cursor phone = resolver().query(ContactsContract.Data.CONTENT_URI, new String[] {"data1"},
                    "raw_contact_id = ? AND mimetype = ?", new String[] {names.getString(0),
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE}, null);
            // Only the first phone row is used, and a contact without one gives "name:" with
            // nothing after the colon. For example, a contact x with phone 123 gives "x:123".
            out.add(names.getString(1) + ":" + (phone.moveToFirst() ? phone.getString(0) : ""));
            phone.close();
        }
        names.close();
        return out;
    }

    public static void wipeContacts() {
        // Removes every row of both tables. AUTOINCREMENT does not reuse ids, so contacts added
        // later get higher ids than any wiped one.
        resolver().delete(ContactsContract.Data.CONTENT_URI, null, null);
        resolver().delete(ContactsContract.RawContacts.CONTENT_URI, null, null);
    }

    /** Adds a received (type 1) or sent (type 2) message. */
    public static void addSms(String address, String body, long date, int type) {
        ContentValues v = new ContentValues();
        v.put("address", address);
        v.put("body", body);
        v.put("date", date);
        v.put("type", type);
        v.put("read", 1);
        resolver().insert(Uri.parse("content://sms"), v);
    }

    /** "address:body" of each message on the phone, oldest first. */
    public static List<String> messages() {
        List<String> out = new ArrayList<String>();
        // Sorted by date ascending; messages with equal dates come back in no defined order.
        Cursor c = resolver().query(Uri.parse("content://sms"), new String[] {"address", "body"}, null, null,
                "date");
        while (c.moveToNext()) {
            out.add(c.getString(0) + ":" + c.getString(1));
        }
        c.close();
        return out;
    }

    public static void wipeSms() {
        resolver().delete(Uri.parse("content://sms"), null, null);
    }

    /** The named record section (contacts, sms) the server stand-in keeps for the user. */
    public static JSONObject serverSection(String bduss, String name) throws Exception {
        // A missing state file and a missing section both give an empty object rather than null.
        File state = new File(TestServer.userDir(bduss), "state.json");
        if (!state.isFile()) {
            return new JSONObject();
        }
        // Decoded as UTF-8; content that is not a JSON object throws JSONException.
        JSONObject json = new JSONObject(new String(Files.readAllBytes(state.toPath()), StandardCharsets.UTF_8));
        JSONObject section = json.optJSONObject(name);
        return section == null ? new JSONObject() : section;
    }

    /** A backup that another phone of the user made: count messages sent to the SMS store. */
    public static void backupFromAnotherPhone(String bduss, String device, String alias, int count)
            throws Exception {
        JSONArray messages = new JSONArray();
        // Message i gets a fixed address, body "message i", date 500 + i and type 1, so count 3
        // gives dates 500, 501 and 502.
        for (int i = 0; i < count; i++) {
            messages.put(new JSONObject().put("address", "10086").put("body", "message " + i).put("date", 500L + i)
                    .put("type", 1).put("read", 1));
        }
        byte[] json = new JSONObject().put("device", device).put("device_alias", alias).put("messages", messages)
                .toString().getBytes(StandardCharsets.UTF_8);
        // POSTs to the test server's sms backup method; the user is identified only by the BDUSS
        // cookie.
        HttpURLConnection http = (HttpURLConnection) new URL(TestServer.baseUrl()
                + "/rest/2.0/pcs/sms?method=backup").openConnection();
        http.setRequestMethod("POST");
        http.setRequestProperty("Cookie", "BDUSS=" + bduss);
        http.setDoOutput(true);
        http.getOutputStream().write(json);
        // getResponseCode completes the exchange, so the body written above has been sent by now.
        // Any status other than 200 throws with the code.
        if (http.getResponseCode() != 200) {
            throw new IllegalStateException("backup refused: HTTP " + http.getResponseCode());
        }
        http.disconnect();
    }
}
