/*
 * Turns message 0 into a recipient button in the activity's address box, after checking the
 * address against the current share kind.
 */
package com.baidu.netdisk.ui;

import android.os.Handler;
import android.os.Message;

class AddressResultHandler extends Handler {
    final ContactsPickActivity activity;

    AddressResultHandler(ContactsPickActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 0:
            int state = msg.arg1;
            // obj holds two strings. Index 0 is checked and passed second to addButtons, and index
            // 1 is passed first.
            String[] strings = (String[]) msg.obj;
            activity.checkAddress(activity.share_kind, strings[0]);
            // arg1 marks whether this recipient opens and/or closes a batch of additions
            switch (state) {
            // 0 wraps a single recipient in its own begin/end pair.
            case 0:
                activity.mAddressBox.beginAddRecipients();
                activity.mAddressBox.addButtons(strings[1], strings[0]);
                activity.mAddressBox.setState(0);
                activity.mAddressBox.endAddRecipients();
                break;
            // 1 opens a batch and leaves it open, 2 adds inside an open batch, and 3 adds and
            // closes it. For example, three recipients sent with arg1 1, 2, 3 share one begin/end
            // pair.
            case 1:
                activity.mAddressBox.beginAddRecipients();
                activity.mAddressBox.addButtons(strings[1], strings[0]);
                activity.mAddressBox.setState(0);
                break;
            case 2:
                activity.mAddressBox.addButtons(strings[1], strings[0]);
                activity.mAddressBox.setState(0);
                break;
            case 3:
                activity.mAddressBox.addButtons(strings[1], strings[0]);
                activity.mAddressBox.setState(0);
                activity.mAddressBox.endAddRecipients();
                break;
            // Any other arg1 adds nothing.
            default:

                break;
            }
            break;
        default:
            break;
        }
    }
}
