/*
 * Feeds the resource list adapter from a CursorLoader on a fixed URI. Each finished load swaps the
 * new cursor in, and a reset swaps in null so the adapter releases the old one.
 */
package com.baidu.netdisk.ui;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

class ResourceListLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
    
  final ResourceListActivity activity;
  final Uri uri;
  final String[] projection;
  ResourceListLoaderCallbacks(ResourceListActivity activity,Uri uri, String[] projection){
      this.activity = activity;
      this.uri = uri;
      this.projection = projection;
  }
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
      swapResourceCursor(loader, data);
  }

  public Loader<Cursor> onCreateLoader(int id, Bundle args) {        
      // The arguments map to projection null, selection null, selection args taken from the
      // projection field, and sort order null.
      return new CursorLoader(activity.getApplicationContext(), uri, null, null, projection, null);
  }

  public void swapResourceCursor(final Loader<Cursor> loader, final Cursor cursor) {
      // A null result is ignored, leaving the previous cursor in place.
      if(cursor != null) {
          activity.mResourceListAdapter.swapCursor(cursor);
      }
  }

  public void onLoaderReset(Loader<Cursor> arg0) {
      activity.mResourceListAdapter.swapCursor(null);
  }
}
