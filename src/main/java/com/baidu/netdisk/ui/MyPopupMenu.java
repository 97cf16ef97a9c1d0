/*
 * Wraps a PopupWindow around an inflated layout whose ListView lists either the seven file-type
 * filters (menu type 1) or four share targets (menu type 3); any other menu type gets no items.
 * The constructor builds the window and the items once through init, and each show call acts as a
 * toggle: it dismisses the window if it is showing, and otherwise refreshes the adapter and shows
 * it. For file-type menus, itemValues runs in step with items, so selectedValue, a filter ordinal,
 * converts to the adapter position marked as selected. Touch, key, dismiss and item-click
 * listeners all receive this instance.
 */
package com.baidu.netdisk.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.baidu.netdisk.pickfile.FileBrowser;
import com.baidu.netdisk_ss.R;

import java.util.ArrayList;

public class MyPopupMenu {

    private ArrayList<TypeItem> items;
    /** Type Adapter */
    TypeAdapter adapter;

    /**
     * Stays null until init runs, and init returns early once the window exists.
     */
    private PopupWindow popupWindow = null;
    IPopupwindowItemClickListener itemClickListener;

    /**
     * 1 selects file-type items and 3 selects share items; the constructor overwrites the -1
     * before init reads it.
     */
    private int menuType = -1;

    private ViewGroup contentView;

    private ListView listView;

    private Context context;

    PopupWindowDismissListener dismissListener;
    
    /**
     * Created only for menu type 1, and addItem only appends to it for that type, so share menus
     * leave it null.
     */
    private ArrayList<Integer> itemValues;
    private int selectedValue = 0;

    /**
     * 初始化
     *
     * @param context
     */
    public MyPopupMenu(Context context, int layout, int menutype) {
        // context and menuType must be assigned before init, because init reads both of them.
        this.context = context;
        this.menuType = menutype;
        this.init(layout);
    }

    /**
     * Item点击事件监听器
     *
     * @param itemClickListener
     */
    public void setItemClickListener(IPopupwindowItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * 创建PopupWindow，生成ListView
     *
     * @param layout
     */
    private void init(int layout) {

        if (popupWindow != null) {
            return;
        }

        this.items = new ArrayList<TypeItem>();
        if (menuType == 1) {
            this.addFileTypeItems();
        } else if (menuType == 3) {
            this.addShareItems();
        }

        // 载入布局文件
        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null root drops the root's XML layout params, which is why wrap-content
        // params are set explicitly just after.
        contentView = (ViewGroup) layoutInflater.inflate(layout, null);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Outside touches are delivered and the window takes focus, while no soft keyboard is
        // requested.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);

        // The content view can take focus in touch mode, so the key listener attached below can
        // receive key events.
        contentView.setFocusableInTouchMode(true);
        popupWindow.setOnDismissListener(new PopupMenuDismissListener(this));
        contentView.setOnTouchListener(new PopupMenuTouchListener(this));
        contentView.setOnKeyListener(new PopupMenuKeyListener(this));
        // 设置ListView的Item点击事件
        View type_listview = contentView.findViewById(R.id.type_listview);
        // The layout must contain type_listview, because listView is used right after this check
        // and again in refreshAdapter.
        if (type_listview != null) {
            listView = (ListView)type_listview;
            listView.setOnItemClickListener(new PopupMenuItemListener(this));
        }
        listView.setVisibility(View.VISIBLE);
    }
    
    public void setSelectedValue(int selected) {
        selectedValue = selected;
    }

    private void addItem(int titleId, int icon, int value) {
        PopupMenuItem item = new PopupMenuItem(this.context.getResources().getString(titleId),
                icon, value);
        if (menuType == 1) {
            // Values are appended in the same order as items, so a value's index in itemValues
            // equals its row position in the list.
            itemValues.add(value);
        }
        items.add(item);
    }

    private void addFileTypeItems() {
        itemValues = new ArrayList<Integer>();
        // These seven calls give file-type rows at positions 0 to 6, each carrying its filter's
        // ordinal.
        this.addItem(R.string.type_all, R.drawable.category_all, FileBrowser.FilterType.EAllFiles.ordinal());
        this.addItem(R.string.type_pic, R.drawable.category_image, FileBrowser.FilterType.EImage.ordinal());
        this.addItem(R.string.type_document, R.drawable.category_document, 
                FileBrowser.FilterType.EDocument.ordinal());
        this.addItem(R.string.type_video, R.drawable.category_video, FileBrowser.FilterType.EVideo.ordinal());
        this.addItem(R.string.type_audio, R.drawable.category_audio, FileBrowser.FilterType.EAudio.ordinal());
        this.addItem(R.string.type_app, R.drawable.category_apk, FileBrowser.FilterType.EApp.ordinal());
        this.addItem(R.string.type_other, R.drawable.category_other, FileBrowser.FilterType.EOther.ordinal());
    }

    private void addShareItems() {
        // Share rows carry values 0 to 3, which match their positions.
        this.addItem(R.string.share_mms, R.drawable.sms_share_icon, 0);
        this.addItem(R.string.share_email, R.drawable.mail_share_icon, 1);
        this.addItem(R.string.share_link, R.drawable.link_share_icon, 2);
        this.addItem(R.string.share_other, R.drawable.other_share_icon, 3);
    }

    /**
     * PopupWindow消失监听器
     *
     * @param listener
     */
    public void setDismissListener(PopupWindowDismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * 在指定位置显示PopupWindow
     *
     * @param parent
     * @param gravity
     * @param x
     * @param y
     */
    public void showAtLocation(View parent, int gravity, int x, int y) {

        // When the window is already showing, a second call only closes it.
        if (popupWindow.isShowing()) {
            dismiss();
        } else {
            refreshAdapter();
            popupWindow.showAtLocation(parent, gravity, x, y);
        }
    }

    /**
     * 在指定View下方位置显示PopupWindow
     *
     * @param parent
     * @param x
     * @param y
     */
    public void showAsDropDown(View parent, int x, int y) {

        if (popupWindow.isShowing()) {
            dismiss();
        } else {
            refreshAdapter();
            popupWindow.showAsDropDown(parent, x, y);
        }
    }

    private void refreshAdapter() {
        // The adapter is only refreshed while the window exists and is hidden, so a list that is
        // on screen is never replaced.
        if (popupWindow == null || popupWindow.isShowing()) {
            return;
        }

        // The adapter is created once, using a row layout that depends on the menu type; for any
        // type other than 1 or 3 it stays null and the list gets a null adapter.
        if (adapter == null) {
            if (this.menuType == 1) {
                adapter = new TypeAdapter(this.context, this.items, R.layout.list_type_item,
                        menuType);
            } else if (this.menuType == 3) {
                adapter = new TypeAdapter(this.context, this.items,
                        R.layout.imagepager_share_list_item, menuType);
            }
            listView.setAdapter(adapter);
        } else {
            // 刷新适配器
            adapter.updateItems(this.items);
            listView.setAdapter(adapter);
        }
        
        if (menuType == 1) {
            // indexOf turns the filter ordinal into a row position, for example EImage's ordinal
            // gives 1; a value that is not in the list gives -1.
            adapter.setSelected(itemValues.indexOf(selectedValue));
        }
    }

    public boolean isShowing() {
        // Reports false rather than failing when no window has been built.
        if (popupWindow != null) {
            return popupWindow.isShowing();
        }
        return false;
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

}
