/*
 * Seeds the favorite-resource table once from a bundled JSON asset, then starts the favorites
 * loader. In the background it reads the asset's "list" array, maps each element to ResourceInfo
 * with Gson, inserts them all for the current account and sets a config flag so later runs skip
 * the import. onPostExecute then runs on the main thread and initialises loader 1 with
 * FavoriteLoaderCallbacks, whether or not the import succeeded.
 */
package com.baidu.netdisk.ui.presenter;

import android.os.AsyncTask;

import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.io.model.filesystem.ResourceInfo;
import com.baidu.netdisk.provider.resources.ResourcesProviderHelper;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.config.ConfigStore2;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

class FavoriteResourceInitTask extends AsyncTask<Void, Void, Void> {

    final FavoriteResourcePresenter presenter;

    FavoriteResourceInitTask(FavoriteResourcePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected Void doInBackground(Void... params) {

        // The flag is written only after a successful insert, so an import that fails is tried
        // again on the next run.
        if (!ConfigStore2.getBoolean("is_favorite_resource_data_inited")) {
            InputStream is = null;
            try {
                is = presenter.view.getContext().getAssets().open("favorite_resource");
                JsonReader reader = new JsonReader(new InputStreamReader(is, "UTF-8"));
                JsonParser parser = new JsonParser();
                JsonObject object = parser.parse(reader).getAsJsonObject();
                JsonArray array = object.getAsJsonArray("list");

                final Gson gson = new Gson();
                List<ResourceInfo> entries = new ArrayList<>();
                for (JsonElement jo : array) {
                    // Each element must be a JSON object; it is turned back into a string and
                    // parsed as a ResourceInfo.
                    entries.add(gson.fromJson(jo.getAsJsonObject().toString(), ResourceInfo.class));
                }
                ResourcesProviderHelper provider = new ResourcesProviderHelper(AccountUtils.getInstance().getBduss());
                provider.insertFavoriteResources(presenter.view.getContext(), entries);
                ConfigStore2.putBoolean("is_favorite_resource_data_inited", true);
            } catch (IOException e) {
                // Read and parse I/O errors are only logged, leaving the flag unset.
                NetdiskLog.d("FavoriteResourcePresenter", "", e);
            } finally {
                // The stream is closed in finally whether the import succeeded or not; an error
                // while closing is only logged.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        NetdiskLog.d("FavoriteResourcePresenter", "", e);
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Id 1 is the same loader that FavoriteResourcePresenter.stopLoading destroys.
        presenter.loaderManager.initLoader(1, null, new FavoriteLoaderCallbacks(this));
    }

}
