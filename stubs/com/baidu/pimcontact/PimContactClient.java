/* Stand-in for the Baidu contact cloud SDK's client (com.baidu.pimcontact.PimContactClient),
 * which can't be had here: syncs the phone's contacts with the cloud. It reads the contacts
 * through the content resolver (ContactsContract), keeps them on the server by JSON HTTP POST
 * (see ContactCloud) and restores cloud contacts to the phone through the content resolver. */
package com.baidu.pimcontact;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import com.baidu.commoncontact.tool.BaiduLogUtil;
import com.baidu.commoncontact.tool.MD5Util;
import com.baidu.pimcontact.contact.bean.contacts.Contact;
import com.baidu.pimcontact.contact.business.md5.contact.OverrallMD5Generator;
import com.baidu.pimcontact.contact.business.worker.SyncResults;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Contact sync for one account. startContactSync runs on the caller's thread:
 * <ol>
 * <li>reads the phone's contacts and downloads the cloud's list;</li>
 * <li>if both lists have the same digest, nothing is to do;</li>
 * <li>if the cloud list is still the one this phone uploaded last (the cursor), the phone is
 * newer: its list is uploaded, so contacts deleted on the phone go from the cloud too;</li>
 * <li>otherwise cloud contacts that the phone lacks are restored to it, and the union is
 * uploaded.</li>
 * </ol>
 * Contacts are matched by the digest of their content (without the phone's own id).
 */
public class PimContactClient {
    private static final String TAG = "PimContactClient";

    private static final String PREFS = "pim_contact_client";

    private final String uid;

    private final Context context;

    private final ContactCloud cloud;

    private volatile boolean canceled;

    /**
     * appId and versionCode identify the calling app; the stand-in's server does not need them.
     */
    public PimContactClient(String bduss, String appId, String versionCode, String uid, Context context) {
        this(bduss, uid, context);
    }

    public PimContactClient(String bduss, String uid, Context context) {
        this.uid = uid;
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.cloud = new ContactCloud(bduss);
    }

    /**
     * Runs one sync and reports it to the listener; onEnd always comes last, also after an
     * error or a cancel.
     */
    public void startContactSync(IPimTaskListener listener) {
        canceled = false;
        SyncResults results = new SyncResults();
        listener.onStart();
        try {
            sync(listener, results);
        } catch (JSONException e) {
            listener.onError(ContactCloud.ERROR_BAD_REPLY, e.toString());
        } catch (RuntimeException e) {
            BaiduLogUtil.printException(e);
            listener.onError(ContactCloud.ERROR_BAD_REPLY, e.toString());
        }
        listener.onEnd(results);
    }

    private void sync(IPimTaskListener listener, SyncResults results) throws JSONException {
        ContactStore store = new ContactStore(context.getContentResolver());
        List<Contact> local = store.readContacts();
        if (local == null) {
            listener.onError(ContactCloud.ERROR_BAD_REPLY, "contacts can't be read");
            return;
        }
        listener.onProgress(new PimProgressBean(10));
        if (stopIfCanceled(listener)) {
            return;
        }

        JSONObject request = new JSONObject();
        request.put("uid", uid);
        ContactCloud.Reply download = cloud.post("download", request);
        if (!succeeded(listener, download)) {
            return;
        }
        String serverMd5 = download.json.optString("md5", "");
        List<Contact> server = ContactCloud.fromJson(download.json.optJSONArray("contacts"));
        listener.onProgress(new PimProgressBean(30));

        String localMd5 = overallMd5(local);
        if (localMd5.equals(serverMd5)) {
            saveCursor(localMd5);
            listener.onProgress(new PimProgressBean(100));
            return;
        }

        Set<String> localDigests = digests(local);
        Set<String> serverDigests = digests(server);
        List<Contact> upload = new ArrayList<Contact>(local);
        // an empty phone list is never taken as newer, so a wiped phone gets its contacts back
        boolean phoneIsNewer = !local.isEmpty() && !serverMd5.isEmpty() && serverMd5.equals(loadCursor());
        if (phoneIsNewer) {
            for (String digest : serverDigests) {
                if (!localDigests.contains(digest)) {
                    results.Contact.server_delete++;
                }
            }
        } else {
            List<Contact> failed = new ArrayList<Contact>();
            int done = 0;
            for (Contact contact : server) {
                if (stopIfCanceled(listener)) {
                    return;
                }
                String digest = digest(contact);
                if (!localDigests.contains(digest)) {
                    if (store.insertContact(contact)) {
                        results.Contact.client_add++;
                    } else {
                        failed.add(contact);
                    }
                    localDigests.add(digest);
                }
                done++;
                listener.onProgress(new PimProgressBean(30 + 40 * done / server.size()));
            }
            if (results.Contact.client_add > 0) {
                List<Contact> reread = store.readContacts();
                if (reread != null) {
                    upload = reread;
                }
            }
            // cloud contacts that could not be written to the phone stay in the cloud
            upload.addAll(failed);
        }
        for (Contact contact : upload) {
            if (!serverDigests.contains(digest(contact))) {
                results.Contact.server_add++;
            }
        }
        listener.onProgress(new PimProgressBean(70));
        if (stopIfCanceled(listener)) {
            return;
        }

        String uploadMd5 = overallMd5(upload);
        if (!uploadMd5.equals(serverMd5)) {
            JSONObject body = new JSONObject();
            body.put("uid", uid);
            body.put("md5", uploadMd5);
            body.put("contacts", ContactCloud.toJson(upload));
            if (!succeeded(listener, cloud.post("upload", body))) {
                return;
            }
        }
        saveCursor(uploadMd5);
        results.active = results.Contact.client_add > 0 || results.Contact.server_add > 0
                || results.Contact.server_delete > 0;
        listener.onProgress(new PimProgressBean(100));
    }

    /**
     * Reports an error reply (a cancelled request as a cancel) and returns false for it.
     */
    private boolean succeeded(IPimTaskListener listener, ContactCloud.Reply reply) {
        if (reply.errorCode == 39303 || canceled) {
            listener.onCancel("canceled");
            return false;
        }
        if (reply.errorCode != 0 || reply.json == null) {
            listener.onError(reply.errorCode, reply.errorMsg);
            return false;
        }
        return true;
    }

    private boolean stopIfCanceled(IPimTaskListener listener) {
        if (canceled) {
            listener.onCancel("canceled");
        }
        return canceled;
    }

    /**
     * Digest of a contact's content, without its local id, so one contact has the same digest on
     * every phone.
     */
    private static String digest(Contact contact) {
        return MD5Util.toHex(MD5Util.digest(OverrallMD5Generator.parseRawContactData2Str(contact)));
    }

    private static Set<String> digests(List<Contact> contacts) {
        Set<String> set = new HashSet<String>();
        for (Contact contact : contacts) {
            set.add(digest(contact));
        }
        return set;
    }

    /**
     * Digest over a whole list in its order; "" for an empty list.
     */
    private static String overallMd5(List<Contact> contacts) {
        OverrallMD5Generator generator = new OverrallMD5Generator();
        for (Contact contact : contacts) {
            generator.addContent(contact);
        }
        Pair<String, byte[]> md5 = generator.generate();
        return md5 == null ? "" : MD5Util.toHex(md5.second);
    }

    private String loadCursor() {
        return prefs().getString("cursor_" + uid, null);
    }

    private void saveCursor(String md5) {
        prefs().edit().putString("cursor_" + uid, md5).commit();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Stops the running sync at its next step; the sync then reports onCancel and onEnd.
     */
    public void cancelContactSync() {
        canceled = true;
        cloud.cancel();
    }

    /**
     * Forgets which cloud list this phone uploaded last, so the next sync restores every cloud
     * contact the phone lacks instead of taking the phone's deletions to the cloud.
     */
    public void clearCursor() {
        prefs().edit().remove("cursor_" + uid).commit();
    }
}
