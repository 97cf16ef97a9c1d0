/*
 * Vertical or horizontal container for guide cards, as the LinearLayout orientation decides, that
 * puts a freshly inflated divider between neighbouring items.
 */
package com.baidu.netdisk.ui.widget.quicksettings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.netdisk_ss.R;

import java.util.List;

/**
 * 每一项引导设置内容添加到此容器中。
 *
 */
public class QuickSettingsItemBoxView<T extends View> extends LinearLayout {
    
    private static final String TAG = "QuickSettingsItemBoxView";
    
    public QuickSettingsItemBoxView(Context context, AttributeSet attrs){
        super(context,attrs);
    }
    
    /**
     * For 3 items this adds item, divider, item, divider, item, which makes 5 children. An empty
     * list adds nothing, and a null list throws.
     */
    public void setItemList(List<T> itemList) {
        int size = itemList.size();
        for (int i = 0; i < size; i++) {
            T elem = itemList.get(i);
            addView(elem);
            if (i != size - 1) { // 不是最后一个添加分割线
                addView(getDivideView());
            }
        }
    }
    
    /**
     * Each call inflates a new, unattached view, because one view instance cannot be added to two
     * places.
     */
    private View getDivideView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.divider_view, null);
    }

    public void addView(T child, boolean addDivider) {
        addView(child);
        
        if(addDivider){
            addView(getDivideView());
        }
    }
}
