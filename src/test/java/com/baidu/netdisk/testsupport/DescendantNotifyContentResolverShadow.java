package com.baidu.netdisk.testsupport;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Notifies a change of a uri also to the observers of the uris below it, as the platform's content
 * service does (Robolectric's own shadow only tells the observers of the uri and of its parents).
 * The file lists watch content://.../files/directory/... while the cache writes notify .../files.
 */
@Implements(ContentResolver.class)
public class DescendantNotifyContentResolverShadow extends ShadowContentResolver {

    @Override
    @Implementation
    protected void notifyChange(Uri uri, ContentObserver observer, int flags) {
        super.notifyChange(uri, observer, flags);
        List<?> entries = ReflectionHelpers.getStaticField(ShadowContentResolver.class, "contentObservers");
        String prefix = uri.getPath() == null || uri.getPath().endsWith("/") ? uri.getPath() : uri.getPath() + "/";
        for (Object e : entries) {
            Uri watched = ReflectionHelpers.getField(e, "uri");
            ContentObserver o = ReflectionHelpers.getField(e, "observer");
            if (o != observer && prefix != null && uri.getAuthority().equals(watched.getAuthority())
                    && watched.getPath() != null && watched.getPath().startsWith(prefix)) {
                o.dispatchChange(false, uri);
            }
        }
    }
}
