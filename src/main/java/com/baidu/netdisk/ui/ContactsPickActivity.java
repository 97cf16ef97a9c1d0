/*
 * Collects recipients and hands them, with the file paths, to FileSystemServiceHelper. initView
 * reads the extras and builds the whole view tree in code. initParam creates three handlers, and
 * the activity only posts numbered messages to them. A contact pick arrives in onActivityResult
 * and goes to mAddressResultHandler as message 0. Leaving the box posts message 6 to
 * mEditDialogHandler, and a long press posts message 5. Send commits any typed text and validates
 * it. It then starts one request, whose ResultReceiver clears mSending and posts the outcome to
 * mContactPickHandler.
 */
package com.baidu.netdisk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.service.FileSystemServiceHelper;
import com.baidu.netdisk.ui.widget.PopupMenu;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk_ss.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shares cloud files with people by text message or mail: the user types recipients into an
 * {@link AddressBox} or picks them from the contacts, and Send asks the server to share the files
 * with them (the server sends the link). Extras: {@link #EXTRA_PATHS} (the server paths) and
 * {@link #EXTRA_SHARE_KIND} (AddressBox.TYPE_PHONE or AddressBox.TYPE_MAIL).
 */
public class ContactsPickActivity extends BaseActivity {

    private static final String TAG = "ContactsPickActivity";

    /** The server paths of the files to share (ArrayList of String). */
    public static final String EXTRA_PATHS = "com.baidu.netdisk.EXTRA_PATH";

    /** AddressBox.TYPE_PHONE (text message, the default) or AddressBox.TYPE_MAIL. */
    public static final String EXTRA_SHARE_KIND = "share_kind";

    /**
     * Request code that onActivityResult matches, so results of other requests are ignored.
     */
    private static final int REQUEST_PICK_CONTACT = 1;

    /** Message of {@link ContactPickHandler}: the share was sent. */
    static final int MSG_SHARE_SENT = 200;

    /** Message of {@link ContactPickHandler}: the share failed. */
    static final int MSG_SHARE_FAILED = 201;

    /** AddressBox.TYPE_PHONE or AddressBox.TYPE_MAIL. */
    int share_kind = AddressBox.TYPE_PHONE;

    /**
     * Holds the recipients that are sent. Its type is set from share_kind in initView, so
     * validation follows the chosen channel.
     */
    AddressBox mAddressBox;

    /** The edit menu of the selected recipient while it is shown. */
    PopupMenu mEditPopupMenu;

    /**
     * Red line listing invalid recipients. It stays hidden until showWrongAddressTips(true) finds
     * at least one.
     */
    private TextView mWrongAddressTips;

    /**
     * Taken from EXTRA_PATHS. It is null when the extra is absent; onButtonSend then shows a toast
     * instead of sending.
     */
    private ArrayList<String> mPaths;

    /**
     * Receives MSG_SHARE_SENT or MSG_SHARE_FAILED from the send request's ResultReceiver.
     */
    private Handler mContactPickHandler;

    /**
     * Receives message 0 carrying {address, shown name} for each contact picked.
     */
    private Handler mAddressResultHandler;

    /**
     * Receives message 5 on a long press and message 6 on focus loss.
     */
    private Handler mEditDialogHandler;

    /**
     * Set while a share request is in flight, so repeated taps on Send start only one request. The
     * ResultReceiver clears it whichever result arrives.
     */
    private boolean mSending = false;

    /** Starts the screen for the files. */
    public static void startActivity(Context context, ArrayList<String> paths, int shareKind) {
        // A context that is not an Activity has no task to start into, so Android requires
        // FLAG_ACTIVITY_NEW_TASK there.
        Intent intent = new Intent(context, ContactsPickActivity.class)
                .putStringArrayListExtra(EXTRA_PATHS, paths).putExtra(EXTRA_SHARE_KIND, shareKind);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        // No layout resource is used; initView builds the views and calls setContentView itself.
        return 0;
    }

    @Override
    protected void initParam(Context context) {
        mContactPickHandler = new ContactPickHandler(this);
        mAddressResultHandler = new AddressResultHandler(this);
        mEditDialogHandler = new EditDialogHandler(this);
    }

    /** Runs before initParam (see BaseActivity.onCreate), so it reads the extras itself. */
    @Override
    protected void initView(Context context) {
        Intent intent = getIntent();
        mPaths = intent.getStringArrayListExtra(EXTRA_PATHS);
        share_kind = intent.getIntExtra(EXTRA_SHARE_KIND, AddressBox.TYPE_PHONE);
        // The padding is 12dp converted to pixels, for example 24 px at density 2.0.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setText(share_kind == AddressBox.TYPE_MAIL ? R.string.share_email : R.string.share_mms);
        root.addView(title);

        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        mAddressBox = new AddressBox(this);
        mAddressBox.setType(share_kind);
        // Width 0 with weight 1 gives the box all the row width that the "+" button leaves free.
        row.addView(mAddressBox, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button pick = new Button(this);
        pick.setText("+");
        pick.setOnClickListener(new PickContactsClickListener(this));
        row.addView(pick);
        root.addView(row);

        mWrongAddressTips = new TextView(this);
        mWrongAddressTips.setTextColor(Color.RED);
        mWrongAddressTips.setVisibility(View.GONE);
        root.addView(mWrongAddressTips);

        Button send = new Button(this);
        send.setText(share_kind == AddressBox.TYPE_MAIL ? R.string.share_email : R.string.share_mms);
        send.setOnClickListener(new SendClickListener(this));
        root.addView(send);

        setContentView(root);
    }

    @Override
    protected void initListener(Context context) {
        // Leaving the box checks the recipients; a long press edits the selected one.
        mAddressBox.setOnInputFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Message 6 carries arg1 = 1 when every recipient is valid and 0 otherwise. It
                    // is sent only when focus is lost.
                    mEditDialogHandler.obtainMessage(6, mAddressBox.isAllAddressValid() ? 1 : 0, 0)
                            .sendToTarget();
                }
            }
        });
        mAddressBox.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // With no recipient selected, returning false leaves the long press unconsumed,
                // and no edit menu is asked for.
                if (mAddressBox.mSelectedButton < 0) {
                    return false;
                }
                mEditDialogHandler.sendEmptyMessage(5);
                return true;
            }
        });
    }

    @Override
    protected Handler initHandler() {
        // No handler of its own is returned; the three handlers created in initParam take its
        // place.
        return null;
    }

    /**
     * Checks a recipient just added and shows the wrong-address tips when it is not an address of
     * the kind.
     */
    final void checkAddress(int kind, String address) {
        // This can only show the tips, never hide them. Also, the tips are rebuilt from every
        // address under share_kind, not only the one just checked.
        if (!AddressBox.isValidAddress(kind, address)) {
            NetdiskLog.d(TAG, "not a valid address: " + address);
            showWrongAddressTips(true);
        }
    }

    /** Shows (or hides) the list of recipients that are not valid addresses. */
    final void showWrongAddressTips(boolean show) {
        // Guards calls made before initView has created the tips view.
        if (mWrongAddressTips == null) {
            return;
        }
        if (!show) {
            mWrongAddressTips.setVisibility(View.GONE);
            return;
        }
        List<String> wrong = new ArrayList<String>();
        // The list is rebuilt from all addresses each time. For example, with phone kind and
        // recipients "12" and "13812345678", the tips read "✗ 12".
        for (String address : mAddressBox.getAddresses()) {
            if (!AddressBox.isValidAddress(share_kind, address)) {
                wrong.add(address);
            }
        }
        if (wrong.isEmpty()) {
            mWrongAddressTips.setVisibility(View.GONE);
        } else {
            mWrongAddressTips.setText("\u2717 " + TextUtils.join(", ", wrong));
            mWrongAddressTips.setVisibility(View.VISIBLE);
        }
    }

    /** Shows the edit menu of the selected recipient: item 1 removes it. */
    final void showEditDialog() {
        // Dismisses an earlier menu first, so repeated long presses never leave two menus open.
        if (mEditPopupMenu != null) {
            mEditPopupMenu.dismiss();
        }
        mEditPopupMenu = new PopupMenu(this);
        mEditPopupMenu.add(android.R.string.cancel);
        mEditPopupMenu.add(R.string.my_netdisk_edit_delete);
        mEditPopupMenu.setOnItemClickListener(new PopupMenuItemClickListener(this));
        mEditPopupMenu.show(mAddressBox);
    }

    /** Opens the contacts to pick a phone number or mail address. */
    final void onButtonPickContacts() {
        // Picks from phone-number or mail-address data rows, so the returned URI points at a row
        // with the address column queried below.
        Uri contentUri = share_kind == AddressBox.TYPE_MAIL ? ContactsContract.CommonDataKinds.Email.CONTENT_URI
                : ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        try {
            startActivityForResult(new Intent(Intent.ACTION_PICK, contentUri), REQUEST_PICK_CONTACT);
        } catch (android.content.ActivityNotFoundException e) {
            // Thrown when no app handles ACTION_PICK for that URI. It is only logged and the
            // screen stays as it is.
            NetdiskLog.w(TAG, "no contacts app", e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, cancelled picks and results without a data URI.
        if (requestCode != REQUEST_PICK_CONTACT || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        String addressColumn = share_kind == AddressBox.TYPE_MAIL ? ContactsContract.CommonDataKinds.Email.ADDRESS
                : ContactsContract.CommonDataKinds.Phone.NUMBER;
        // Projection order matters: getString(0) below reads the address and getString(1) reads
        // the display name.
        Cursor cursor = getContentResolver().query(data.getData(),
                new String[] {addressColumn, ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
        if (cursor == null) {
            return;
        }
        try {
            if (cursor.moveToFirst()) {
                String address = cursor.getString(0);
                String name = cursor.getString(1);
                if (!TextUtils.isEmpty(address)) {
                    // One recipient: it opens and closes its batch (state 0).
                    Message message = mAddressResultHandler.obtainMessage(0, 0, 0,
                            new String[] {address, TextUtils.isEmpty(name) ? address : name});
                    message.sendToTarget();
                }
            }
        } finally {
            // Closing in finally releases the cursor even if reading a column throws.
            cursor.close();
        }
    }

    /** Shares the files with the recipients. */
    final void onButtonSend(View view) {
        if (mSending) {
            return;
        }
        // Commits text typed without a trailing ';' or ',' so it is also sent and validated.
        mAddressBox.addInput2Button();
        List<String> addresses = mAddressBox.getAddresses();
        if (addresses.isEmpty()) {
            return;
        }
        // Any invalid recipient stops the send; the user sees the list of wrong ones instead.
        if (!mAddressBox.isAllAddressValid()) {
            showWrongAddressTips(true);
            return;
        }
        if (mPaths == null || mPaths.isEmpty()) {
            ToastUtils.showToast(this, R.string.share_file_not_exist);
            return;
        }
        mSending = true;
        // Hands the service its own list rather than the box's one.
        ArrayList<String> receivers = new ArrayList<String>(addresses);
        // new Handler() binds to the looper of the thread calling onButtonSend, so the result is
        // delivered on that thread.
        ResultReceiver receiver = new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                mSending = false;
                // Result code 1 means success; any other code shows a network error toast before
                // the failure message.
                if (resultCode != 1) {
                    ToastUtils.showToast(getApplicationContext(), R.string.network_exception_message);
                }
                mContactPickHandler.sendEmptyMessage(resultCode == 1 ? MSG_SHARE_SENT : MSG_SHARE_FAILED);
            }
        };
        // Mail shares go through shareFilesWithPasswordAlt and text-message shares through
        // shareFilesWithPassword. Both get the same receiver, paths and recipients.
        if (share_kind == AddressBox.TYPE_MAIL) {
            FileSystemServiceHelper.shareFilesWithPasswordAlt(getApplicationContext(), receiver, mPaths, receivers,
                    null);
        } else {
            FileSystemServiceHelper.shareFilesWithPassword(getApplicationContext(), receiver, mPaths, receivers, null);
        }
    }
}
