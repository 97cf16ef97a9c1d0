/*
 * Toolbox tile for one category of enhancement apps. It inflates view_toolbox_strengthen_item,
 * reads an empty-state icon, a category name and a category id from XML attributes, and shows
 * either the folder of package icons or the empty icon. Callers set the package list and then call
 * setIconFolderState to choose between the two. A pressed overlay appears on touch only while
 * icons exist, and a click opens StrengthenAppList for the category unless the id is missing.
 */
package com.baidu.netdisk.module.toolbox;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.netdisk.ui.widget.IconFolderView;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk_ss.R;

import java.util.List;

public class StrengthenItemView extends RelativeLayout implements View.OnClickListener{

    private static final String TAG = "StrengthenItemView";

    private IconFolderView mIcons;
    private TextView mName;
    private ImageView mEmptyIcon;
    private ImageView mTagOfNew;

    /**
     * -1 when the XML leaves the id out; onClick then does nothing.
     */
    private int mTypeId;
    private String mTypeName;
    private Drawable mTypeEmptyIcon;

    private ImageView mClickStyle;

    /**
     * Only the attribute constructor inflates the layout and looks up the child views; this one
     * only sets the click listener.
     */
    public StrengthenItemView(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public StrengthenItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_toolbox_strengthen_item, this);
        mIcons = (IconFolderView)findViewById(R.id.strengthen_icons);
        mName = (TextView)findViewById(R.id.strengthe_name);
        mEmptyIcon = (ImageView)findViewById(R.id.strengthen_icons_empty);
        mTagOfNew = (ImageView)findViewById(R.id.strengthen_tag_of_new);
        mClickStyle = (ImageView)findViewById(R.id.click_style);
        // The overlay starts hidden and appears only while a touch is down.
        mClickStyle.setVisibility(View.INVISIBLE);



        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.StrengthenItemView);
        // 0: empty icon, 1: type name, 2: type id
        mTypeEmptyIcon = arr.getDrawable(0);
        mTypeName = arr.getString(1);
        // The default of -1 marks a tile with no category.
        mTypeId = arr.getInteger(2, -1);
        NetdiskLog.info(TAG, "type id :" + mTypeId);
        // TypedArray objects are pooled, so they are recycled once all reads are done and must not
        // be read afterwards.
        arr.recycle();

        if (mTypeName != null){
            mName.setText(mTypeName);
        }
        if (mTypeEmptyIcon != null) {
            mEmptyIcon.setImageDrawable(mTypeEmptyIcon);
        }
        setOnClickListener(this);
    }

    public void setPackageList(List<String> names) {
        mIcons.setPackageNames(names);
    }

    public void setIconFolderState() {
        int size = mIcons.getIconSize();
        NetdiskLog.info(TAG, "真实获取到图标数：" + size);
        // With zero icons, the empty icon is shown instead; INVISIBLE rather than GONE keeps the
        // hidden view's space, so the tile does not change size.
        if (size == 0) {
            mIcons.setVisibility(View.INVISIBLE);
            mEmptyIcon.setVisibility(View.VISIBLE);
        } else {
            mIcons.setVisibility(View.VISIBLE);
            mEmptyIcon.setVisibility(View.INVISIBLE);
        }
    }

    public void setIsNew(boolean isNew) {
        mTagOfNew.setVisibility(isNew ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        NetdiskLog.info(TAG,"onTouchEvent :" +mTypeId);
        // With no icons, the overlay stays hidden for every action.
        if (mIcons.getIconSize() != 0) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mClickStyle.setVisibility(View.VISIBLE);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                mClickStyle.setVisibility(View.INVISIBLE);
            } else {
                // Any other action, moves and cancel included, also hides it, so the overlay shows
                // only until the first event after DOWN.
                mClickStyle.setVisibility(View.INVISIBLE);
            }
        }
        // Passing the event to super keeps the normal click detection that leads to onClick.
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        NetdiskLog.info(TAG,"onclick :" +mTypeId);
        // A tile without a category id ignores clicks.
        if (mTypeId != -1){
            Intent intent = new Intent(getContext(), StrengthenAppList.class);
            intent.putExtra("com.baidu.netdisk.EXTRA_STRENGTHEN_APP_TYPE", mTypeId);
            getContext().startActivity(intent);
        }
    }

}
