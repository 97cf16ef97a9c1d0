/*
 * Supplies one ViewPager page per instance: each createView call builds an ImageView that fills
 * its parent and uses the stored drawable resource as its background.
 */
package com.baidu.netdisk.ui.bean;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 创建ItemView对象，用于实现ViewPager的item
 *
 */
public class ResourceItemView implements ItemView
{

    private int backgroundResId;

    private Context context;

    public ResourceItemView(int id, Context context)
    {
        super();
        this.backgroundResId = id;
        this.context = context;
    }

    @Override
    public View createView()
    {
        // A new view is made on every call; nothing is cached.
        ImageView view = new ImageView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setBackgroundResource(backgroundResId);
        return view;
    }
}
