package com.baidu.netdisk.ui.animation;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * The 3D rotation of a view behind one small object, so animation code can keep a proxy per
 * view. {@link #wrap(View)} returns the same proxy for the
 * same view while the view lives; the values are the view's own properties.
 */
public final class AnimatorProxy {

    private static final WeakHashMap<View, AnimatorProxy> PROXIES = new WeakHashMap<View, AnimatorProxy>();

    private final WeakReference<View> viewRef;

    private AnimatorProxy(View view) {
        viewRef = new WeakReference<View>(view);
    }

    /**
     * @return the proxy of the view, created on first use
     */
    public static AnimatorProxy wrap(View view) {
        synchronized (PROXIES) {
            AnimatorProxy proxy = PROXIES.get(view);
            if (proxy == null) {
                proxy = new AnimatorProxy(view);
                PROXIES.put(view, proxy);
            }
            return proxy;
        }
    }

    public float getRotationY() {
        View view = viewRef.get();
        return view == null ? 0f : view.getRotationY();
    }

    public void setRotationY(float rotationY) {
        View view = viewRef.get();
        if (view != null) {
            view.setRotationY(rotationY);
        }
    }
}
