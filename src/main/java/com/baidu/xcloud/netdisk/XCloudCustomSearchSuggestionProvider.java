/*
 * Answers search-suggestion queries for a logged-in account by calling the netdisk suggestion
 * search and returning matching file names as MatrixCursor rows in the SearchManager suggestion
 * columns. query accepts only the suggestion path registered under the provider's authority and
 * takes the search text from the first selection argument. When no account is logged in it only
 * logs and returns null. The provider is read-only: insert, delete, update and getType change
 * nothing and return null or zero.
 */
package com.baidu.xcloud.netdisk;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.io.FileSystemApi;
import com.baidu.netdisk.io.exception.RemoteException;
import com.baidu.netdisk.io.model.filesystem.File;
import com.baidu.netdisk.io.model.filesystem.GetDirectoryFileListResponse;
import com.baidu.netdisk.util.NetdiskLog;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class XCloudCustomSearchSuggestionProvider extends ContentProvider {
	private static final UriMatcher uriMatcher = buildUriMatcher();

	private static UriMatcher buildUriMatcher() {  
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);  
        // Registers only the exact suggestion path with no wildcard segment, so the query text is
        // expected in selectionArgs rather than in the Uri.
        matcher.addURI("com.baidu.xcloud.netdisk.XCloudSearchSuggestionProvider", SearchManager.SUGGEST_URI_PATH_QUERY, 0);  
        return matcher;  
    }
    

	@Override  
    public boolean onCreate() {  
        return false;  
    }  
    
    @Override  
    public Cursor query(Uri uri, String[] projection, String selection,  
            String[] selectionArgs, String sortOrder) {  
    	Cursor c = null;
        switch (uriMatcher.match(uri)) {  
            case 0:  
               // Only null is checked here; the first element is taken as the search text.
               if (selectionArgs == null) {  
                    throw new IllegalArgumentException(  
                            "selectionArgs must be provided for the Uri: " + uri);  
                }
               if (!AccountUtils.getInstance().isLogin()) {
					NetdiskLog.info("XCloudCustomSearchSuggestionProvider",
							"account not log in");
               }
               else {
            	   // May still be null when the search text is empty.
            	   c = querySuggestions(selectionArgs[0]);
               }
               return c;
            default:  
                throw new IllegalArgumentException(  
                        "Unknown Uri: " + uri);  
        }  
    }
    
    @Override  
    public String getType(Uri uri) {  
        return null;  
    }  
    
    @Override  
    public Uri insert(Uri uri, ContentValues values) {  
        return null;  
    }  
    
    @Override  
    public int delete(Uri uri, String selection, String[] selectionArgs) {  
        return 0;  
    }  
    
    @Override  
    public int update(Uri uri, ContentValues values, String selection,  
            String[] selectionArgs) {  
        return 0;  
    }
    
    /**
     * Returns null for null or empty text; otherwise always returns a cursor, which stays empty
     * when the search throws one of the caught exceptions or returns no usable files.
     */
    private Cursor querySuggestions(String query) {
		MatrixCursor cursor;
		if (TextUtils.isEmpty(query)) {
			cursor = null;
		} else {
			String[] columnNames = { BaseColumns._ID,
					SearchManager.SUGGEST_COLUMN_TEXT_1,
					SearchManager.SUGGEST_COLUMN_INTENT_DATA,
					SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA };
			
			GetDirectoryFileListResponse response = null; 
			try {
				// A new API object is built for every query from the current account's BDUSS.
				FileSystemApi fs = new FileSystemApi(AccountUtils.getInstance().getBduss());
				response = fs.suggestionSearch(query, "", true);
				NetdiskLog.info("XCloudCustomSearchSuggestionProvider",
						response.toString());
			} catch (KeyManagementException e) {
				e.printStackTrace();
			} catch (UnrecoverableKeyException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (KeyStoreException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			// Created after the try block so a failed search still yields an empty cursor instead
			// of null.
			cursor = new MatrixCursor(columnNames);

			JSONObject conditionJson = new JSONObject();
			// Counts only rows actually added, so ids stay consecutive: three files with the
			// second invalid give rows 0 and 1.
			int key = 0;
			if (response != null) {
				for (File file : response.list) {
					// Files without a positive id or a path are skipped and use no row id.
					if (file.id <= 0 || TextUtils.isEmpty(file.path)) {
						NetdiskLog.info("XCloudCustomSearchSuggestionProvider",
								"parse fid or path is invalid");
						continue;
					}
					try {
						conditionJson.put("fid", file.id);
						conditionJson.put("file_md5", file.md5);
						conditionJson.put("file_name", file.filename);
						conditionJson.put("server_path", file.path);
						conditionJson.put("file_category", file.category);
						conditionJson.put("file_size", file.size);
						conditionJson.put("server_ctime", file.serverCTime);
						conditionJson.put("server_mtime", file.serverMTime);
						conditionJson.put("client_ctime", file.localCTime);
						conditionJson.put("client_mtime", file.localMTime);
						conditionJson.put("isdir", file.isDir);
						conditionJson.put("s3_handle", file.s3Handle);
						conditionJson.put("file_property", file.property);
						conditionJson.put("state", file.isDelete);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The file name fills the display text, the intent data and the extra data, so
					// picking a suggestion hands the file name on.
					String[] temp = { Integer.toString(key++), file.filename,
							file.filename, file.filename };
					cursor.addRow(temp);
				}
			}
		}
		return cursor;
	}
}
