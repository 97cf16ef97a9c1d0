package com.baidu.netdisk.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A small menu in a popup window: a column of text items. A click on an item opens the item's sub
 * menu when it has one and reports the item's index to the {@link OnItemClickListener}. The menu
 * drops down from the view given to {@link #show(View)}; {@link #show()} opens it again at that
 * view, or in the middle of the activity window when none was given.
 */
public class PopupMenu {

    /**
     * Told the index of the clicked item.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    protected final Context mContext;

    private final ArrayList<CharSequence> mItems = new ArrayList<CharSequence>();

    /**
     * Sub menus by the index of the item that opens them.
     */
    SparseArray<PopupSubMenu> subMenus;

    OnItemClickListener mOnItemClickListener;

    private PopupWindow mPopupWindow;

    View mAnchor;

    public PopupMenu(Context context) {
        mContext = context;
    }

    /**
     * The window animation style; 0 is the platform's default.
     */
    int getAnimationStyle() {
        return 0;
    }

    /**
     * Appends an item.
     *
     * @return the index of the new item
     */
    public int add(CharSequence title) {
        mItems.add(title);
        return mItems.size() - 1;
    }

    public int add(int titleResId) {
        return add(mContext.getText(titleResId));
    }

    public int size() {
        return mItems.size();
    }

    /**
     * Gives the item at index a sub menu, which opens when the item is clicked.
     *
     * @return the sub menu, to add its items to
     */
    public PopupMenu addSubMenu(int index) {
        if (subMenus == null) {
            subMenus = new SparseArray<PopupSubMenu>();
        }
        AnimatedPopupSubMenu subMenu = new AnimatedPopupSubMenu(mContext);
        subMenu.mAnchor = mAnchor;
        subMenus.put(index, subMenu);
        return subMenu;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Opens the menu below anchor.
     */
    public void show(View anchor) {
        mAnchor = anchor;
        if (subMenus != null) {
            for (int i = 0; i < subMenus.size(); i++) {
                ((PopupMenu) subMenus.valueAt(i)).mAnchor = anchor;
            }
        }
        PopupWindow window = buildWindow();
        if (window.isShowing()) {
            return;
        }
        if (anchor != null) {
            window.showAsDropDown(anchor);
        } else {
            showInWindow(window);
        }
    }

    public void show() {
        show(mAnchor);
    }

    public boolean isShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    /**
     * Closes the menu and any sub menu it opened.
     */
    public void dismiss() {
        if (subMenus != null) {
            for (int i = 0; i < subMenus.size(); i++) {
                PopupSubMenu sub = subMenus.valueAt(i);
                if (sub != null && sub.isShowing()) {
                    sub.dismiss();
                }
            }
        }
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    private void showInWindow(PopupWindow window) {
        if (mContext instanceof Activity) {
            View decor = ((Activity) mContext).getWindow().getDecorView();
            window.showAtLocation(decor, Gravity.CENTER, 0, 0);
        }
    }

    private PopupWindow buildWindow() {
        if (mPopupWindow != null) {
            return mPopupWindow;
        }
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                mContext.getResources().getDisplayMetrics());
        LinearLayout content = new LinearLayout(mContext);
        content.setOrientation(LinearLayout.VERTICAL);
        PopupMenuItemClickListener clickListener = new PopupMenuItemClickListener(this);
        for (int i = 0; i < mItems.size(); i++) {
            TextView item = new TextView(mContext);
            item.setText(mItems.get(i));
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            item.setPadding(padding * 2, padding, padding * 2, padding);
            item.setTag(i);
            item.setOnClickListener(clickListener);
            content.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        mPopupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0xF0FFFFFF));
        mPopupWindow.setOutsideTouchable(true);
        int style = getAnimationStyle();
        if (style != 0) {
            mPopupWindow.setAnimationStyle(style);
        }
        return mPopupWindow;
    }
}
