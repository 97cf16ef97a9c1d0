/* Stand-in for the Baidu contact cloud SDK's sync result (com.baidu.pimcontact.contact.business
 * .worker), which can't be had here: the counts of one contact sync. */
package com.baidu.pimcontact.contact.business.worker;

/**
 * What one sync changed: client_* on the phone, server_* in the cloud, for contacts, groups and
 * memberships. The stand-in syncs contacts only, so Group and Member stay 0. active is true when
 * the sync moved any data.
 */
public class SyncResults {

    /**
     * Counts of one kind of item.
     */
    public static class Counts {
        public int client_add;
        public int client_delete;
        public int client_update;
        public int server_add;
        public int server_delete;
        public int server_update;
    }

    public final Counts Contact = new Counts();
    public final Counts Group = new Counts();
    public final Counts Member = new Counts();
    public boolean active;
}
