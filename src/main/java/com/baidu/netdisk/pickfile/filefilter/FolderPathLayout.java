package com.baidu.netdisk.pickfile.filefilter;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.netdisk_ss.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The path bar above a folder list: the root entry followed by one entry per folder of the current
 * path, e.g. "Netdisk > docs > 2013". Tapping an entry reports that folder's path to the
 * {@link FolderItemClickListener}. The bar scrolls so the last folder stays in sight.
 */
public class FolderPathLayout extends HorizontalScrollView implements View.OnClickListener {

    private static final String SEPARATOR = " > ";

    private final LinearLayout mItems;

    private CharSequence mFirstItemText;

    private FolderItemClickListener mListener;

    private String mCurrentPath = "/";

    public FolderPathLayout(Context context) {
        this(context, null);
    }

    public FolderPathLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mItems = new LinearLayout(context);
        mItems.setOrientation(LinearLayout.HORIZONTAL);
        mItems.setGravity(Gravity.CENTER_VERTICAL);
        addView(mItems, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        mFirstItemText = context.getString(R.string.category_netdisk);
    }

    /**
     * The text of the root entry (the netdisk's name unless set).
     */
    public void setFirstItemText(int resId) {
        setFirstItemText(getContext().getString(resId));
    }

    public void setFirstItemText(CharSequence text) {
        mFirstItemText = text;
        refreshViews(mCurrentPath);
    }

    public void setFolderItemClickListener(FolderItemClickListener listener) {
        mListener = listener;
    }

    /**
     * @return the path the bar shows
     */
    public String getCurrentPath() {
        return mCurrentPath;
    }

    /**
     * Shows the folders of a path; null or "" shows the root alone.
     */
    public void refreshViews(String path) {
        mCurrentPath = TextUtils.isEmpty(path) ? "/" : path;
        mItems.removeAllViews();

        addEntry(mFirstItemText, "/", false);
        final StringBuilder folderPath = new StringBuilder();
        for (String segment : splitPath(mCurrentPath)) {
            folderPath.append('/').append(segment);
            addEntry(segment, folderPath.toString(), true);
        }
        // Scrolls once the new entries have been laid out.
        post(new Runnable() {
            @Override
            public void run() {
                fullScroll(View.FOCUS_RIGHT);
            }
        });
    }

    private void addEntry(CharSequence text, String path, boolean withSeparator) {
        if (withSeparator) {
            TextView separator = new TextView(getContext());
            separator.setText(SEPARATOR);
            mItems.addView(separator);
        }
        TextView item = new TextView(getContext());
        item.setText(text);
        item.setTag(path);
        item.setSingleLine(true);
        item.setClickable(true);
        item.setOnClickListener(this);
        mItems.addView(item);
    }

    private static List<String> splitPath(String path) {
        List<String> segments = new ArrayList<String>();
        for (String segment : path.split("/")) {
            if (segment.length() > 0) {
                segments.add(segment);
            }
        }
        return segments;
    }

    @Override
    public void onClick(View v) {
        final Object path = v.getTag();
        if (mListener != null && path instanceof String) {
            mListener.onFolderItemClicked(v, (String) path);
        }
    }
}
