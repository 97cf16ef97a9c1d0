/*
 * An ImageView that paints a bitmap decoded from a resource at its top edge, shifted right by a
 * settable margin, beneath its normal image content.
 */
package com.baidu.netdisk.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import com.baidu.netdisk_ss.R;

/**
 * 传输动画
 */
public class TransmitAnimImageView extends ImageView {
	private Bitmap transmitAnim = null;
	private Context mContext;
	private Paint mPaint;
	private int leftMargin;
	private int mHeight;
	private int mWidth;

	public TransmitAnimImageView(Context context) {
		super(context);
		init(context);

	}

	public TransmitAnimImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TransmitAnimImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		mPaint = new Paint();

		if (transmitAnim == null) {
			InputStream is = mContext.getResources()
					.openRawResource(R.drawable.title_loading);
			// The raw stream is closed in finally whether or not decoding succeeds, and close
			// errors are ignored.
			try {
				transmitAnim = BitmapFactory.decodeStream(is);
			} finally {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			mHeight = transmitAnim.getHeight();
			mWidth = transmitAnim.getWidth();
		}
	}

	/**
	 * Only stored; the new offset shows when the view next draws.
	 */
	public void setLeftMargin(int l) {
		leftMargin = l;	
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		// Drawn before super so the view's own image paints over the bitmap.
		drawAnim(canvas);
		super.onDraw(canvas);
	}

	private void drawAnim(Canvas canvas) {
		canvas.drawBitmap(transmitAnim, leftMargin, 0, mPaint);
	}
}
