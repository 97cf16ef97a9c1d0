package com.baidu.netdisk.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.netdisk_ss.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Recipients box of the share-by-message screen: each recipient is a button, followed by a text
 * field for typing another one. Typing ';' or ',' or pressing Enter turns the typed text into a
 * button; Delete on an empty field removes the selected (or last) recipient. Recipients are phone
 * numbers (type 0) or mail addresses (type 1); invalid ones are kept but shown as wrong. Without
 * focus (state 1) the buttons fold into one line of recipient names.
 */
public class AddressBox extends ViewGroup {

    /** Recipients are phone numbers. */
    public static final int TYPE_PHONE = 0;
    /** Recipients are mail addresses. */
    public static final int TYPE_MAIL = 1;

    /** Buttons and text field shown. */
    public static final int STATE_EDIT = 0;
    /** Folded into a single line of names. */
    public static final int STATE_FOLDED = 1;

    private static final Pattern PHONE = Pattern.compile("^\\+?[0-9][0-9\\- ]{2,}$");

    final Context mContext;

    /** {@link #TYPE_PHONE} or {@link #TYPE_MAIL}. */
    int mType = TYPE_PHONE;

    /** Recipient buttons, in order; {@link #mIsAllAddressValid} and {@link #mAddresses} follow it. */
    final List<Button> mButtons = new ArrayList<Button>();
    final List<Boolean> mIsAllAddressValid = new ArrayList<Boolean>();
    private final List<String> mAddresses = new ArrayList<String>();

    /** Index of the selected button, -1 for none. */
    int mSelectedButton = -1;

    final EditText mInput;
    private final TextView mFolded;

    /** True while recipients are added in a batch; focus changes then don't fold the box. */
    boolean mInChange;

    /** Whether the next button added is a valid address. */
    boolean mIsCurrentAddressValid = true;

    /** When false, {@link #resetSelectedButton()} keeps the selection. */
    boolean shouldResetSelectedButton = true;

    /** Outer listener told of the text field's focus changes. */
    View.OnFocusChangeListener mListener;

    private int mState = STATE_EDIT;
    private final int mSpacing;

    public AddressBox(Context context) {
        this(context, null);
    }

    public AddressBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mSpacing = (int) (4 * context.getResources().getDisplayMetrics().density);

        mFolded = new TextView(context);
        mFolded.setSingleLine(true);
        mFolded.setEllipsize(TextUtils.TruncateAt.END);
        mFolded.setVisibility(View.GONE);
        mFolded.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setState(STATE_EDIT);
                mInput.requestFocus();
            }
        });
        addView(mFolded, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mInput = new EditText(context);
        mInput.setBackgroundDrawable(null);
        mInput.setMinWidth((int) (80 * context.getResources().getDisplayMetrics().density));
        mInput.setSingleLine(true);
        mInput.addTextChangedListener(new AddressBoxTextWatcher(this));
        mInput.setOnKeyListener(new AddressBoxKeyListener(this));
        mInput.setOnFocusChangeListener(new AddressBoxFocusListener(this));
        addView(mInput, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * @param type {@link #TYPE_PHONE} or {@link #TYPE_MAIL}
     */
    public void setType(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    /** Sets the listener told of the text field's focus changes. */
    public void setOnInputFocusChangeListener(View.OnFocusChangeListener listener) {
        mListener = listener;
    }

    /**
     * @return whether the address is a phone number (type 0) or a mail address (type 1)
     */
    public static boolean isValidAddress(int type, String address) {
        if (TextUtils.isEmpty(address)) {
            return false;
        }
        String value = address.trim();
        if (type == TYPE_MAIL) {
            return Patterns.EMAIL_ADDRESS.matcher(value).matches();
        }
        return PHONE.matcher(value).matches();
    }

    /** @return the recipients' addresses, in order */
    public List<String> getAddresses() {
        return new ArrayList<String>(mAddresses);
    }

    /** @return whether every recipient is a valid address */
    public boolean isAllAddressValid() {
        return !mIsAllAddressValid.contains(Boolean.FALSE);
    }

    /** Starts adding a batch of recipients. */
    public void beginAddRecipients() {
        mInChange = true;
    }

    /** Ends a batch started with {@link #beginAddRecipients()}. */
    public void endAddRecipients() {
        mInChange = false;
        updateLeft();
    }

    /**
     * Adds a recipient picked from the contacts: its name shown, its address checked. An address
     * already in the box is not added twice.
     */
    public void addButtons(String name, String address) {
        if (TextUtils.isEmpty(address) || mAddresses.contains(address)) {
            return;
        }
        mIsCurrentAddressValid = isValidAddress(mType, address)
                && !(mType == TYPE_PHONE && address.length() > 17);
        addButton(TextUtils.isEmpty(name) ? address : name, address);
    }

    /**
     * Adds a recipient button; it is marked wrong when {@link #mIsCurrentAddressValid} was cleared,
     * which is then set again for the next one.
     */
    void addButton(String name, String address) {
        Button button = new Button(mContext);
        button.setText(name);
        button.setTag(address);
        button.setSingleLine(true);
        boolean valid = mIsCurrentAddressValid;
        button.setBackgroundDrawable(mContext.getResources().getDrawable(
                valid ? R.drawable.ic_mess_receiver_btn_normal : R.drawable.ic_mess_receiver_btn_wrong));
        button.setOnClickListener(new AddressButtonClickListener(this));
        mButtons.add(button);
        mIsAllAddressValid.add(valid);
        mAddresses.add(address);
        addView(button, indexOfChild(mInput), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mIsCurrentAddressValid = true;
    }

    /**
     * Turns the typed text, if any, into a recipient button.
     */
    void addInput2Button() {
        String text = mInput.getText().toString().trim();
        if (text.length() == 0) {
            return;
        }
        mIsCurrentAddressValid = isValidAddress(mType, text) && !(mType == TYPE_PHONE && text.length() > 17);
        mInput.setText("");
        addButton(text, text);
    }

    /**
     * Removes the selected recipient, or the last one when none is selected.
     */
    void removeButton() {
        int index = mSelectedButton != -1 ? mSelectedButton : mButtons.size() - 1;
        if (index < 0 || index >= mButtons.size()) {
            return;
        }
        removeView(mButtons.remove(index));
        mIsAllAddressValid.remove(index);
        mAddresses.remove(index);
        mSelectedButton = -1;
        setCursorVisible(true);
    }

    /** Removes the selected (or last) recipient, as the edit menu's delete does. */
    public void deleteRecipient() {
        removeButton();
        updateLeft();
    }

    /**
     * Drops the selection: the selected button returns to its normal or wrong look.
     */
    void resetSelectedButton() {
        if (!shouldResetSelectedButton || mSelectedButton == -1) {
            return;
        }
        if (mSelectedButton < mButtons.size()) {
            boolean valid = mIsAllAddressValid.get(mSelectedButton);
            mButtons.get(mSelectedButton).setBackgroundDrawable(mContext.getResources().getDrawable(
                    valid ? R.drawable.ic_mess_receiver_btn_normal : R.drawable.ic_mess_receiver_btn_wrong));
        }
        mSelectedButton = -1;
        setCursorVisible(true);
    }

    void setCursorVisible(boolean visible) {
        mInput.setCursorVisible(visible);
    }

    /**
     * @param state {@link #STATE_EDIT} shows the buttons and the text field, {@link #STATE_FOLDED}
     *            one line of names
     */
    void setState(int state) {
        mState = state;
        boolean folded = state == STATE_FOLDED && !mButtons.isEmpty();
        mFolded.setVisibility(folded ? View.VISIBLE : View.GONE);
        for (Button button : mButtons) {
            button.setVisibility(folded ? View.GONE : View.VISIBLE);
        }
        mInput.setVisibility(folded ? View.GONE : View.VISIBLE);
        if (state == STATE_EDIT) {
            resetSelectedButton();
        }
        requestLayout();
    }

    int getState() {
        return mState;
    }

    /**
     * Commits typed text and refreshes the folded line of recipient names.
     */
    void updateLeft() {
        addInput2Button();
        StringBuilder names = new StringBuilder();
        for (Button button : mButtons) {
            if (names.length() > 0) {
                names.append(", ");
            }
            names.append(button.getText());
        }
        mFolded.setText(names);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = Integer.MAX_VALUE;
        }
        int available = width - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            boolean fill = child == mFolded;
            child.measure(fill ? MeasureSpec.makeMeasureSpec(Math.max(0, available), MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(Math.max(0, available), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int w = child.getMeasuredWidth();
            if (x > 0 && x + w > available) {
                x = 0;
                y += lineHeight + mSpacing;
                lineHeight = 0;
            }
            x += w + mSpacing;
            widest = Math.max(widest, x);
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        int height = y + lineHeight + getPaddingTop() + getPaddingBottom();
        int measuredWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? widest + getPaddingLeft() + getPaddingRight() : width;
        setMeasuredDimension(measuredWidth, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int available = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > 0 && x + w > available) {
                x = 0;
                y += lineHeight + mSpacing;
                lineHeight = 0;
            }
            int left = getPaddingLeft() + x;
            int top = getPaddingTop() + y;
            child.layout(left, top, left + w, top + h);
            x += w + mSpacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
