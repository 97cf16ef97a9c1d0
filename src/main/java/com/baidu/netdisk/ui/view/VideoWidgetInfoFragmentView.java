/*
 * Builds its layout entirely in code, with no layout resource. The result is a vertical
 * LinearLayout, centered horizontally, that holds two wrap-content text lines: the widget name and
 * the player version.
 */
package com.baidu.netdisk.ui.view;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.cyberplayer.Configuration;
import com.baidu.netdisk.ui.widget.BaseFragment;
import com.baidu.netdisk_ss.R;

/**
 * Upper part of the video widget screen: the widget's name and the version of the player SDK it
 * brings. The download part is {@link VideoWidgetDownLoadFragmentView}.
 */
public class VideoWidgetInfoFragmentView extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view returned by the superclass is ignored, because the layout built below replaces
        // it.
        super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView name = new TextView(inflater.getContext());
        name.setGravity(Gravity.CENTER);
        // With no unit given, TextView.setTextSize takes the value in scaled pixels, so the name
        // follows the user's font scale.
        name.setTextSize(18f);
        name.setText(R.string.video_widget_name);
        layout.addView(name, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView version = new TextView(inflater.getContext());
        version.setGravity(Gravity.CENTER);
        // Configuration.version is appended as it is after a literal "V", with no formatting.
        version.setText("V" + Configuration.version);
        layout.addView(version, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // The layout is stored in the inherited mLayoutView as well as returned, so the base
        // fragment holds the same view that the system attaches.
        mLayoutView = layout;
        return mLayoutView;
    }
}
