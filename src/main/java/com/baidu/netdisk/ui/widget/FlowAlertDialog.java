/*
 * A RelativeLayout with a title, a message and two buttons, to be added to a WindowManager as a
 * floating window. init inflates dialog_util, keeps its views in a DialogViewHolder and builds
 * WindowManager.LayoutParams that callers fetch through getWindowManagerParams. setupDialog fills
 * the texts from resource ids and routes each button click to FlowAlertOkListener or
 * FlowAlertCancelListener, which are given this dialog.
 */
package com.baidu.netdisk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.netdisk.ui.manager.DialogCtrListener;
import com.baidu.netdisk_ss.R;

/**
 * 自定义弹出框.
 *
 */
public class FlowAlertDialog extends RelativeLayout {
    
    /** LayoutParams. */
    private WindowManager.LayoutParams params = null;
    
    /** DialogViewHolder. */
    private DialogViewHolder viewHolder = null;
    
    /** 弹出框控制器监听器. */
    static DialogCtrListener mListener;
    
    /**
     * 引用WindowManager全局对象.
     */
    private WindowManager wm = null;

    public FlowAlertDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FlowAlertDialog(Context context) {
        super(context);
        init(context);
    }

    /**
     * Both constructors run this, so the views and the params exist as soon as the object is
     * built.
     */
    private void init(Context context) {

        View contentView = LayoutInflater.from(context).inflate(
                R.layout.dialog_util, null);

        this.addView(contentView);

        // viewHolder is always null on this first call, so a fresh holder is created for every
        // instance.
        if (viewHolder == null) {
            viewHolder = new DialogViewHolder();
        }

        viewHolder.titleView = (TextView) contentView
                .findViewById(R.id.txt_confirmdialog_title);
        viewHolder.messageView = (TextView) contentView
                .findViewById(R.id.text_content);

        viewHolder.positiveButton = (Button) contentView
                .findViewById(R.id.dialog_button_ok);
        viewHolder.negativeButton = (Button) contentView
                .findViewById(R.id.dialog_button_cancel);

        params = new WindowManager.LayoutParams();

        // TYPE_PHONE places the view above normal app windows, and FLAG_LAYOUT_IN_SCREEN lays it
        // out against the whole screen.
        params.type = WindowManager.LayoutParams.TYPE_PHONE;
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

        // With wrap-content size and centre gravity, the window fits its layout and sits in the
        // middle of the screen.
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        params.gravity = Gravity.CENTER;
        params.format = 1;

        if (null == wm) {

        }
    }

    /**
     * Returns the same params instance every time, so changes a caller makes carry over to later
     * calls.
     */
    public WindowManager.LayoutParams getWindowManagerParams() {

        return params;
    }

    /*
     * 设置弹框显示的内容
     */
    public void setupDialog(int titleId, int messageId, int positiveButtonId,
            int negativeButtonId, DialogCtrListener mlistener
            ) {
        
        // All four arguments are string resource ids. The listener goes into a static field, and
        // this dialog's buttons put their own listener back there before handling a click.
        this.viewHolder.titleView.setText(titleId);
        this.viewHolder.messageView.setText(messageId);

        this.viewHolder.positiveButton.setText(positiveButtonId);
        this.viewHolder.negativeButton.setText(negativeButtonId);

        // 传递回调接口
        FlowAlertDialog.mListener = mlistener;
        // Captured as a final local so that each button keeps this dialog's listener even after
        // another dialog replaces the static field.
        final DialogCtrListener ownListener = mlistener;

        // 添加监听
        this.viewHolder.positiveButton
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Restoring the field on every click means the value seen while the
                        // handler runs belongs to the dialog that was clicked.
                        FlowAlertDialog.mListener = ownListener;
                        new FlowAlertOkListener(FlowAlertDialog.this).onClick(v);
                    }
                });
        this.viewHolder.negativeButton
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FlowAlertDialog.mListener = ownListener;
                        new FlowAlertCancelListener(FlowAlertDialog.this).onClick(v);
                    }
                });
    }
}
