/* Stand-in for the Baidu feedback SDK (com.baidu.feedback.sdk.android), which can't be had here:
 * backgrounds of the feedback screens, by image name. */
package com.baidu.feedback.sdk.android.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.baidu.feedback.sdk.android.util.FeBaUtils;

/**
 * Gives the background drawn for an SDK image name: the host app's drawable of that name when it
 * has one, else a plain shape in the SDK's colours ("lan_sekuang" blue frame, "kuang_zi_*" input
 * frames, blue when the name ends in "h", "tijiao*" submit button, "disable" greyed button).
 */
public class BackGroundSelector {

    private static String sPix = "";

    private final Context mContext;

    public BackGroundSelector(Context context) {
        mContext = context;
    }

    /** Screen size "widthxheight", for picking image sizes. */
    public static void setPix(String pix) {
        sPix = pix == null ? "" : pix;
    }

    public static String getPix() {
        return sPix;
    }

    /** Background for name. */
    public Drawable getdrawble(String name, Activity activity) {
        Context context = activity != null ? activity : mContext;
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        if (id != 0) {
            return context.getResources().getDrawable(id);
        }
        return shapeFor(name, context);
    }

    /** Pressed-state background: ids[0] normally, ids[1] while pressed. */
    public Drawable createBgByImageIds(String[] ids) {
        StateListDrawable states = new StateListDrawable();
        if (ids.length > 1) {
            states.addState(new int[] {android.R.attr.state_pressed}, getdrawble(ids[1], null));
        }
        states.addState(new int[] {}, getdrawble(ids[0], null));
        return states;
    }

    private static Drawable shapeFor(String name, Context context) {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(FeBaUtils.dip2px(context, 3));
        int stroke = FeBaUtils.dip2px(context, 1);
        if (name.startsWith("lan_sekuang")) {
            shape.setColor(Color.WHITE);
            shape.setStroke(stroke, Color.parseColor("#2773dc"));
        } else if (name.startsWith("kuang_zi")) {
            shape.setColor(Color.WHITE);
            shape.setStroke(stroke, name.endsWith("h") ? Color.parseColor("#2773dc") : Color.parseColor("#cccccc"));
        } else if (name.startsWith("tijiao")) {
            shape.setColor(name.endsWith("dianji") ? Color.parseColor("#1a5cb8") : Color.parseColor("#2773dc"));
        } else if (name.startsWith("disable")) {
            shape.setColor(Color.parseColor("#9fb9de"));
        } else {
            shape.setColor(Color.TRANSPARENT);
        }
        return shape;
    }
}
