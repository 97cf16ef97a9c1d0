package com.baidu.netdisk.io.model.filesystem;

import com.google.gson.annotations.SerializedName;

/**
 * One app of the tool box ("strengthen" apps that open the user's cloud files). Served alone as
 * the app detail answer (then errno is set) and as an entry of {@link StrengthenAppListResponse}.
 */
public class StrengthenAppInfo extends Response {

    @SerializedName("app_id")
    public int appId;

    public String title;

    public String desc;

    public String content;

    @SerializedName("download_url")
    public String downloadUrl;

    @SerializedName("icon_url")
    public String iconUrl;

    @SerializedName("package_name")
    public String packageName;

    @SerializedName("is_recommend")
    public int isRecommend;

    @SerializedName("is_new")
    public int isNew;

    /** 1 image, 2 document, 3 music */
    public int type;

    /** size in MB */
    public float size;

    /** picture shown on the detail page */
    @SerializedName("original_url")
    public String originalUrl;

    @Override
    public String toString() {
        return "{'app_id':" + appId + ", 'title':" + title + ", 'package_name':" + packageName + ", 'type':" + type
                + ", 'size':" + size + "}";
    }
}
