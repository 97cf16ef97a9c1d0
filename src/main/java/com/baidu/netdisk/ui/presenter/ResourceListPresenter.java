/*
 * Manages category resource data. On construction it seeds the resource provider once from a
 * bundled JSON asset. loadCategory asks the service to refresh one category, and results go to a
 * CategoryResourcesResultReceiver on a Handler for the calling thread's looper. A persisted flag
 * guards the seed and is set only after replaceResources succeeds, so a failed seed is tried again
 * on the next construction.
 */
package com.baidu.netdisk.ui.presenter;

import android.content.Context;
import android.os.Handler;

import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.io.model.filesystem.ResourceInfo;
import com.baidu.netdisk.model.resources.ResourceCategoryEnum;
import com.baidu.netdisk.provider.resources.ResourcesProviderHelper;
import com.baidu.netdisk.service.FileSystemServiceHelper;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.config.ConfigStore2;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 资源列表数据的加载
 */
public class ResourceListPresenter {

    private Context context;

    int pendingCount;

    public ResourceListPresenter(Context context) {
        this.context = context;

        // Runs synchronously, so on the first construction the calling thread reads and parses the
        // asset.
        loadCategoryData();
    }

    /**
     * 如果第一次使用，则读取Json配置文件。
     */
    private void loadCategoryData() {

        // Once the flag is stored as true, every later construction skips the asset entirely.
        if (ConfigStore2.getBoolean("is_category_resource_data_init")) { // 若非第一次给缓存数据赋值
            return;
        }

        JsonReader reader = null;
        try {
            // If opening the asset throws, reader stays null and the seed is skipped without
            // setting the flag.
            InputStream input = context.getAssets().open("category_resource");
            reader = new JsonReader(new InputStreamReader(input, "UTF-8"));

        } catch (IOException e) {
            NetdiskLog.error("ResourceListPresenter", "", e);
        }

        if (null != reader) {
            JsonArray jsonArray;
            try {
                // Expects a top-level object holding a "list" array. A parse error propagates, but
                // only after the finally block has closed the reader.
                jsonArray = new JsonParser().parse(reader).getAsJsonObject().getAsJsonArray("list");
            } finally {
                try {
                    reader.close();
                } catch (IOException e) {
                    NetdiskLog.error("ResourceListPresenter", "", e);
                }
            }
            Gson gson = new Gson();
            List<ResourceInfo> resourceInfos = new ArrayList<>();

            for (JsonElement jsonElement : jsonArray) {
                // Each element is serialized back to JSON text and mapped onto ResourceInfo by
                // field name.
                ResourceInfo resourceInfo = gson.fromJson(jsonElement.getAsJsonObject().toString(), ResourceInfo.class);
                resourceInfos.add(resourceInfo);
            }
            String bduss = AccountUtils.getInstance().getBduss();
            ResourcesProviderHelper resourcesProviderHelper = new ResourcesProviderHelper(bduss);
            // The flag is set and committed only on success, which makes the seed one-time across
            // app starts.
            if(resourcesProviderHelper.replaceResources(context, resourceInfos)) {
                ConfigStore2.putBoolean("is_category_resource_data_init", true);
                ConfigStore2.commit();
            }
        }

    }

    public void loadCategory(ResourceCategoryEnum category) {
        // category.getValue() is the id sent to the service, and the receiver is also given the
        // enum itself.
        FileSystemServiceHelper.updateCategoryResourceList(context, new CategoryResourcesResultReceiver(this, new Handler(), category),
                category.getValue());
    }

}
