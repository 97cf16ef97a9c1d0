/*
 * Draws up to four app icons in a two-by-two grid, looking each icon up by package name through
 * AppLauncher. setPackageNames fills the icon list, and onDraw squares the view and places each
 * icon in its cell. Each draw converts every icon into a fresh bitmap at its intrinsic size and
 * scales it into its cell rectangle.
 */
package com.baidu.netdisk.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.netdisk.util.AppLauncher;

import java.util.ArrayList;
import java.util.List;

public class IconFolderView extends View {

    private static final String TAG = "IconFolderView";

    private static final int HEIGHT_APSCING = 4;

    private static final int WIDTH_SPACING = 4;

    /**
     * Caps both the initial list capacity and how many icons setPackageNames keeps.
     */
    private static final int MAX_ICONS = 4;

    private static final int DEFAULT_WIDTH = 100;

    private static final int DEFAULT_HEIGHT = 100;

    private static final int DEFAULT_SPACING = 10;

    private int mIconWidth = DEFAULT_WIDTH;

    private int mIconHeight = DEFAULT_HEIGHT;

    private boolean mIsClickFlag = false;

    private List<Drawable> mIconList;

    public IconFolderView(Context context) {
        super(context);
        mIconList = new ArrayList<Drawable>(MAX_ICONS);
    }

    public IconFolderView(Context context, AttributeSet attrs) { // XML
                                                                 // 解析器调用的构造器
        super(context, attrs);
        mIconList = new ArrayList<Drawable>(MAX_ICONS);
    }

    /**
     * Packages without an icon are skipped, and collection stops at the fourth icon. If no icons
     * are found, the view becomes INVISIBLE but still takes up layout space. Nothing in this class
     * makes it visible again.
     */
    public int setPackageNames(List<String> packageList) {
        mIconList.clear();

        for (String packageName : packageList) {
            Drawable icon = AppLauncher.getAppIcon(packageName);
            if (icon == null) {
                continue;
            }
            mIconList.add(icon);

            if (mIconList.size() == MAX_ICONS) {
                break;
            }
        }

        if (mIconList.size() == 0) {

            setVisibility(View.INVISIBLE);
        }

        return mIconList.size();
    }

    public int getIconSize() {
        return mIconList.size();
    }

    private void doDraw(Canvas canvas) {

        int h = getHeight();
        int w = getWidth();
        ViewGroup.LayoutParams params = getLayoutParams();
        // The larger side is shrunk to the smaller one through the layout params. The change takes
        // effect on the next layout pass, so this draw still uses the current size.
        if (h > w)// 当高度大于宽度时，设置成正方形
        {
            params.height = w;
            setLayoutParams(params);
        }
        if (w > h)// 当宽度大于高度时，设置成正方形
        {
            params.width = h;
            setLayoutParams(params);
        }

        // icon 宽度 = (总宽度 - 左侧 - 右侧 - 中间间隔)/ 列数
        mIconWidth = (getWidth() - DEFAULT_SPACING * 2 - WIDTH_SPACING) / 2;
        // icon 高度 = (总高度 - 顶部 - 底部 - 中间间隔)/ 行数
        mIconHeight = (getHeight() - DEFAULT_SPACING * 2 - HEIGHT_APSCING) / 2;

        if (mIconList.size() == 0) {
            return;
        }

        for (int i = 0; i < mIconList.size(); i++) {

            Drawable drawable = mIconList.get(i);

            // Even indexes go in the left column, and i / 2 picks the row. For a 100x100 view,
            // index 3 lands at x = 38 + 10 + 4 = 52 and y = 52.
            int xPosition = i % 2 == 0 ? DEFAULT_SPACING : mIconWidth + DEFAULT_SPACING
                    + WIDTH_SPACING;
            int yPosition = i / 2 == 0 ? DEFAULT_SPACING : mIconHeight + DEFAULT_SPACING
                    + HEIGHT_APSCING;
            drawImage(canvas, drawableToBitmap(drawable), xPosition, yPosition, mIconWidth,
                    mIconHeight);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        doDraw(canvas);
    }

    private Bitmap drawableToBitmap(Drawable drawable) {
        // Uses ARGB_8888 when the drawable is not opaque, so transparency is kept, and the smaller
        // RGB_565 format otherwise.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    private void drawImage(Canvas canvas, Bitmap bitmap, int x, int y, int w, int h) {
        Rect rect = new Rect();
        rect.left = x;
        rect.top = y;
        rect.right = x + w;
        rect.bottom = y + h;

        Paint paint = null;
        // When the click flag is set, icons are drawn at alpha 90 out of 255. Otherwise a null
        // paint draws them fully opaque.
        if (mIsClickFlag) {
            paint = new Paint();
            paint.setAlpha(90);
        }
        // A null source rectangle means the whole bitmap is scaled into the destination cell.
        canvas.drawBitmap(bitmap, null, rect, paint);
    }
}
