/* Stand-in for the Baidu CyberPlayer video SDK's display surface (com.baidu.video.CyberPlayerSurface),
 * whose native player library can't be had here: a plain SurfaceView that the player stand-in is
 * bound to. */
package com.baidu.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The view a {@link CyberPlayer} renders into.
 */
public class CyberPlayerSurface extends SurfaceView {

    public CyberPlayerSurface(Context context) {
        super(context);
    }

    public CyberPlayerSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CyberPlayerSurface(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
