/* Stand-in for the Baidu contact cloud SDK (com.baidu.pimcontact), which can't be had here: reads
 * the phone's contacts and writes restored ones back, through the content resolver. */
package com.baidu.pimcontact;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Relation;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.baidu.commoncontact.tool.BaiduLogUtil;
import com.baidu.pimcontact.contact.bean.contacts.Contact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone side of the contact sync. A contact is one raw contact that is not deleted; its data
 * rows keep their columns data1 to data10 (the photo column data15 is left out).
 */
class ContactStore {
    private static final String TAG = "ContactStore";

    static final String[] DATA_COLUMNS = {
            "data1", "data2", "data3", "data4", "data5", "data6", "data7", "data8", "data9", "data10"
    };

    private final ContentResolver resolver;

    ContactStore(ContentResolver resolver) {
        this.resolver = resolver;
    }

    /**
     * All contacts of the phone in raw contact id order; raw contacts without any data are left
     * out. Returns null if the contacts could not be read (e.g. no permission).
     */
    List<Contact> readContacts() {
        Map<Long, Contact> byId = new LinkedHashMap<Long, Contact>();
        Cursor raw = null;
        Cursor data = null;
        try {
            raw = resolver.query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID },
                    RawContacts.DELETED + "=?", new String[] { "0" }, RawContacts._ID + " ASC");
            if (raw == null) {
                return null;
            }
            while (raw.moveToNext()) {
                Contact contact = new Contact();
                long id = raw.getLong(0);
                contact.luid = String.valueOf(id);
                byId.put(id, contact);
            }
            String[] projection = new String[DATA_COLUMNS.length + 2];
            projection[0] = Data.RAW_CONTACT_ID;
            projection[1] = Data.MIMETYPE;
            System.arraycopy(DATA_COLUMNS, 0, projection, 2, DATA_COLUMNS.length);
            data = resolver.query(Data.CONTENT_URI, projection, null, null, Data.RAW_CONTACT_ID + " ASC, "
                    + Data._ID + " ASC");
            if (data == null) {
                return null;
            }
            while (data.moveToNext()) {
                Contact contact = byId.get(data.getLong(0));
                if (contact != null) {
                    addRow(contact, data.getString(1), readRow(data));
                }
            }
        } catch (RuntimeException e) {
            // SecurityException without READ_CONTACTS, or a provider failure
            BaiduLogUtil.printException(e);
            return null;
        } finally {
            if (raw != null) {
                raw.close();
            }
            if (data != null) {
                data.close();
            }
        }
        List<Contact> contacts = new ArrayList<Contact>();
        for (Contact contact : byId.values()) {
            if (!isEmpty(contact)) {
                contacts.add(contact);
            }
        }
        return contacts;
    }

    private static HashMap<String, String> readRow(Cursor data) {
        HashMap<String, String> row = new HashMap<String, String>();
        for (int i = 0; i < DATA_COLUMNS.length; i++) {
            if (!data.isNull(i + 2)) {
                row.put(DATA_COLUMNS[i], data.getString(i + 2));
            }
        }
        return row;
    }

    private static void addRow(Contact contact, String mimeType, HashMap<String, String> row) {
        if (mimeType == null || row.isEmpty()) {
            return;
        }
        if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
            contact.displayName = row.get(StructuredName.DISPLAY_NAME);
        } else if (Nickname.CONTENT_ITEM_TYPE.equals(mimeType)) {
            addText(contact.mapNickNameList, row.get(Nickname.NAME));
        } else if (Note.CONTENT_ITEM_TYPE.equals(mimeType)) {
            addText(contact.mapNoteList, row.get(Note.NOTE));
        } else {
            ArrayList<HashMap<String, String>> list = listOf(contact, mimeType);
            if (list != null) {
                list.add(row);
            }
        }
    }

    private static void addText(List<String> list, String text) {
        if (text != null) {
            list.add(text);
        }
    }

    /**
     * The contact's list for a mime type kept as data rows, or null for a type not carried.
     */
    private static ArrayList<HashMap<String, String>> listOf(Contact contact, String mimeType) {
        if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
            return contact.mapEmailList;
        } else if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
            return contact.mapPhoneList;
        } else if (Im.CONTENT_ITEM_TYPE.equals(mimeType)) {
            return contact.mapImList;
        } else if (Event.CONTENT_ITEM_TYPE.equals(mimeType)) {
            return contact.mapEventList;
        } else if (Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
            return contact.mapOrganizationList;
        } else if (Relation.CONTENT_ITEM_TYPE.equals(mimeType)) {
            return contact.mapRelationList;
        } else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) {
            return contact.mapStructuredPostalList;
        } else if (Website.CONTENT_ITEM_TYPE.equals(mimeType)) {
            return contact.mapWebSiteList;
        }
        return null;
    }

    private static boolean isEmpty(Contact c) {
        return c.displayName == null && c.mapEmailList.isEmpty() && c.mapPhoneList.isEmpty()
                && c.mapImList.isEmpty() && c.mapEventList.isEmpty() && c.mapOrganizationList.isEmpty()
                && c.mapRelationList.isEmpty() && c.mapStructuredPostalList.isEmpty()
                && c.mapWebSiteList.isEmpty() && c.mapNickNameList.isEmpty() && c.mapNoteList.isEmpty();
    }

    /**
     * Writes the contact as a new raw contact of the phone (no account), with all its data rows,
     * in one batch. Returns false if the provider refused it.
     */
    boolean insertContact(Contact contact) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, null)
                .withValue(RawContacts.ACCOUNT_NAME, null)
                .build());
        if (contact.displayName != null) {
            ops.add(dataInsert(StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(StructuredName.DISPLAY_NAME, contact.displayName).build());
        }
        addRows(ops, Email.CONTENT_ITEM_TYPE, contact.mapEmailList);
        addRows(ops, Phone.CONTENT_ITEM_TYPE, contact.mapPhoneList);
        addRows(ops, Im.CONTENT_ITEM_TYPE, contact.mapImList);
        addRows(ops, Event.CONTENT_ITEM_TYPE, contact.mapEventList);
        addRows(ops, Organization.CONTENT_ITEM_TYPE, contact.mapOrganizationList);
        addRows(ops, Relation.CONTENT_ITEM_TYPE, contact.mapRelationList);
        addRows(ops, StructuredPostal.CONTENT_ITEM_TYPE, contact.mapStructuredPostalList);
        addRows(ops, Website.CONTENT_ITEM_TYPE, contact.mapWebSiteList);
        for (String name : contact.mapNickNameList) {
            ops.add(dataInsert(Nickname.CONTENT_ITEM_TYPE).withValue(Nickname.NAME, name).build());
        }
        for (String note : contact.mapNoteList) {
            ops.add(dataInsert(Note.CONTENT_ITEM_TYPE).withValue(Note.NOTE, note).build());
        }
        try {
            resolver.applyBatch(ContactsContract.AUTHORITY, ops);
            return true;
        } catch (Exception e) {
            BaiduLogUtil.d(TAG, "insert contact failed: " + e);
            return false;
        }
    }

    private static ContentProviderOperation.Builder dataInsert(String mimeType) {
        return ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, mimeType);
    }

    /**
     * Only the columns data1 to data10 of a row are written, whatever else it holds.
     */
    private static void addRows(ArrayList<ContentProviderOperation> ops, String mimeType,
            List<HashMap<String, String>> rows) {
        for (HashMap<String, String> row : rows) {
            ContentProviderOperation.Builder builder = dataInsert(mimeType);
            boolean hasValue = false;
            for (String column : DATA_COLUMNS) {
                String value = row.get(column);
                if (value != null) {
                    builder.withValue(column, value);
                    hasValue = true;
                }
            }
            if (hasValue) {
                ops.add(builder.build());
            }
        }
    }
}
