/*
 * List row with a title and an image-button checkbox. A click on either the row area or the button
 * flips the checked flag, reports it to the listener together with the row's id, and announces the
 * new state for accessibility. The button image is chosen from a caller-supplied resource array
 * according to the checked and enabled state. It changes only when setCheckedAndEnable is called.
 */
package com.baidu.netdisk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk_ss.R;
import com.baidu.xcloud.netdisk.dialog.DialogHelper;

public class ListItemCheckLayout extends RelativeLayout implements View.OnClickListener {
    
    private ItemCheckListener listener;
    
    private int myId;
    
    /**
     * Ordered as [checked, unchecked enabled, unchecked disabled]. With only two entries, the
     * unchecked disabled state reuses entry 1.
     */
    private int[] resources;
    
    private RelativeLayout textCheckLayout;
    
    private boolean isChecked = false;
    
    private boolean isClickable = false;
    
    private LayoutInflater viewInflater;
    
    private TextView title;
    
    private ImageButton controller;
    
    public ListItemCheckLayout(Context context) {
        super(context);
        viewInflater = LayoutInflater.from(context);
        setupUi();
    }
    
    public ListItemCheckLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewInflater = LayoutInflater.from(context);
        setupUi();
    }
    
    public ListItemCheckLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        viewInflater = LayoutInflater.from(context);
        setupUi();
    }
    
    private void setupUi() {
        if (viewInflater != null) {
            View view = viewInflater.inflate(R.layout.text_checkbox_layout, this);
            textCheckLayout = (RelativeLayout) view.findViewById(R.id.text_check_layout);
            // Both the whole row and the button share this click handler, so tapping either one
            // toggles the check.
            textCheckLayout.setOnClickListener(this);
            title = (TextView) view.findViewById(R.id.list_item_text);
            controller = (ImageButton) view.findViewById(R.id.list_item_controller);
            controller.setOnClickListener(this);
        }
    }
    
    public void setResourcesCheckedFirst(int[] checkResource) {
        resources = checkResource;
    }
    
    /**
     * The resources array must be set first, because it is read without a null check. For example,
     * with two entries, an unchecked disabled row fails the length > 2 test and falls back to
     * entry 1. A checked row with an empty array gets -1.
     */
    private int getDrawable() {
        if (isChecked && resources.length > 0) {
            return resources[0];
        } else if (!isChecked && isClickable && resources.length > 1) {
            return resources[1];
        } else if (!isChecked && !isClickable && resources.length > 2) {
            return resources[2];
        } else if (!isChecked && !isClickable && resources.length > 1) {
            return resources[1];
        } else {
            return -1;
        }
    }
    
    public void setListener(ItemCheckListener listener, int i) {
        this.listener = listener;
        myId = i;
    }
    
    public void setTitle(String str) {
        if (title != null) {
            title.setText(str);
        }
    }
    
    private void setCheckable() {
        // When getDrawable returns -1, the image is left unchanged. The background is cleared so
        // that only the state image is shown.
        if (controller != null && getDrawable() != -1) {
            controller.setBackgroundDrawable(null);
            controller.setImageResource(getDrawable());
        }
    }
    
    private void setEnable(boolean enable) {
        controller.setEnabled(enable);
        textCheckLayout.setEnabled(enable);
    }
    
    public boolean isChecked() {
        return isChecked;
    }
    
    /**
     * Stores both flags before choosing the image, because getDrawable reads them.
     */
    public void setCheckedAndEnable(boolean check, boolean enable) {
        isChecked = check;
        isClickable = enable;
        setEnable(enable);
        setCheckable();
    }
    
    @Override
    public void onClick(View v) {
        // Only the flag and the listener are updated here. The button image keeps its old state
        // until setCheckedAndEnable runs.
        isChecked = !isChecked;
        if (listener != null) {
            listener.onItemCheckBack(isChecked, myId);
        }
        
        // Reads out the localized selected or not-selected text, so screen-reader users hear the
        // new state.
        DialogHelper.announceAccessibilityText(NetDiskApplication.getInstance(), this, isChecked?
                NetDiskApplication.getInstance().getString(R.string.accessibility_selected):
                    NetDiskApplication.getInstance().getString(R.string.accessibility_not_selected));
    }
    
    public static interface ItemCheckListener {
        /**
         * Receives the new checked state and the id that was passed to setListener.
         */
        public void onItemCheckBack(boolean isChecked, int id);
    }

    public void setControllerContentDescription(String description) {
        // Safe to call after any constructor, because each one inflates the layout that sets up
        // the controller.
        controller.setContentDescription(description);
    }
}
