/*
 * Turns a NetworkResponse's raw JSON text into an error code and typed items. parseResponse reads
 * errno, or error_code when errno is absent, and stores it on the response. For all but two
 * account codes it hands the object to a parser chosen by the response's type id, which adds
 * FileInfo, RequestParams, DownloadLinkInfo or md5 string items. Any exception escaping
 * parseResponse sets ERROR_RESPONSE_PARSE. Three of the per-type parsers instead set success to
 * false, while parseCreateFile only logs JSON errors.
 */
package com.baidu.netdisk.network;

import com.baidu.netdisk.account.AccountErrorCode;
import com.baidu.netdisk.download.FileInfo;
import com.baidu.netdisk.io.NetdiskErrorCode;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.PathUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonResponseParser implements AccountErrorCode, NetdiskErrorCode {

    public static void parseResponse(NetworkResponse response) {
        try {
            JSONTokener buffer = new JSONTokener(response.getRawContent());
            NetdiskLog.info("JSONParser", "response type:" + response.getType());
            NetdiskLog.info("JSONParser", "response raw content:" + response.getRawContent());

            // Throws on text that is not a JSON object, and the catch below turns that into
            // ERROR_RESPONSE_PARSE.
            JSONObject valueMap = new JSONObject(response.getRawContent());

            boolean errnoKeyExist = valueMap.has("errno");
            // A body with neither key keeps the error code it already had (ERROR_NONE for a fresh
            // response) and gets no items.
            if (errnoKeyExist || valueMap.has("error_code")) {
                int errno;
                // errno wins when both keys are present.
                if (errnoKeyExist) {
                    errno = valueMap.getInt("errno");
                } else {
                    errno = valueMap.getInt("error_code");
                }

                NetdiskLog.info("JSONParser", "errro no " + errno);
                response.setErrorCode(errno);
                // Type parsers run for a success code and for most error codes alike. Only these
                // two account errors skip them, and NetworkResponse.fromBytes reacts to the
                // invalid-BDUSS one.
                if (errno != ERROR_NOT_TEST_USER && errno != ERROR_BDUSS_INVALID) {
                    // Type ids are the same numbers RequestFactory maps to request classes. 4 and
                    // 42 share the create-file parser, and ids with no case here, such as 13 and
                    // 24, add no items.
                    switch (response.getType()) {
                        case 4:
                            parseCreateFile(response, valueMap);
                            break;
                        case 15:
                            parseProperty(response, valueMap);
                            break;
                        case 23:
                            parseDownloadList(response, valueMap);
                            break;
                        case 34:
                            parseBlockList(response, valueMap);
                            break;
                        case 42:
                            parseCreateFile(response, valueMap);
                            break;
                    }
                } else {
                    NetdiskLog.debug("JSONParser", "errno:" + errno);
                }

            }
        } catch (Exception e) {
            response.setErrorCode(ERROR_RESPONSE_PARSE);
            NetdiskLog.warn("JSONParser", "", e);
        }

    }

    private static void parseDownloadList(NetworkResponse networkResponse,
            JSONObject response) {

        try {
            String key1 = null, key2 = null;
            // Any failure in this method sets success to false; items added before the failure
            // stay in the list.
            JSONArray infoList = response.getJSONArray("infolist");
            int numItems = infoList.length();

            for (int i = 0; i < numItems; i++) {
                JSONObject fileInfo = (JSONObject) infoList.opt(i);

                // Key names are fixed from the first entry that carries one and reused for every
                // later entry. For example, if the first entry has url9 and url2, all entries are
                // read with those keys, even one that also has url8.
                if (NetDiskUtils.isNullOrEmpty(key1)) {
                    if (fileInfo.has("url8")) {
                        key1 = "url8";
                    } else if (fileInfo.has("url9")) {
                        key1 = "url9";
                    } else if (fileInfo.has("url10")) {
                        key1 = "url10";
                    }

                    NetdiskLog.verbose("JSONParser", "key1 = " + key1);
                }

                if (NetDiskUtils.isNullOrEmpty(key2)) {
                    if (fileInfo.has("url1")) {
                        key2 = "url1";
                    } else if (fileInfo.has("url2")) {
                        key2 = "url2";
                    } else if (fileInfo.has("url3")) {
                        key2 = "url3";
                    }

                    NetdiskLog.verbose("JSONParser", " key2 = " + key2);
                }

                // A missing md5 or chosen url key throws and stops the loop at that entry.
                DownloadLinkInfo di = new DownloadLinkInfo(fileInfo.getString("md5"),
                        fileInfo.getString(key1),
                        fileInfo.getString(key2));

                networkResponse.addItem(di);
            }

        } catch (Exception e) {
            networkResponse.success = false;
            NetdiskLog.warn("JSONParser", "", e);
        }

    }

    private static void parseProperty(NetworkResponse response, JSONObject info) {
        try {

            RequestParams params = new RequestParams();
            // A missing property throws, so the response gets no item and success becomes false.
            params.property = info.getLong("property");

            response.addItem(params);

        } catch (Exception e) {
            NetdiskLog.info("json", e.getLocalizedMessage());
            response.success = false;
            NetdiskLog.warn("JSONParser", "", e);
        }

    }

    /***
     * Samples: "ctime":1376989318, "path":"/apps/appName/file1.txt",
     * "size":20403, "mtime":1376989351, "isdir":0, "fs_id":11111
     */
    private static void parseCreateFile(NetworkResponse networkResponse,
            JSONObject response) {
        try {
            NetdiskLog.verbose("JSONParser", "parseCreateFile: " + response.toString());
            FileInfo fileInfo = new FileInfo();

            // Every field is optional: absent keys leave the FileInfo default, and the item is
            // added even when none are present.
            if (response.has("fs_id")) {
                fileInfo.setFsId(response.getString("fs_id"));
            }

            if (response.has("path")) {
                // The full path is not stored; only the file name and parent path that PathUtils
                // derives from it are kept.
                fileInfo.setFileName(PathUtils.getFileName(response
                        .getString("path")));
                fileInfo.setParentPath(PathUtils.getParentPath(response
                        .getString("path")));
            }

            if (response.has("ctime")) {
                fileInfo.setCtime(response.getLong("ctime"));
            }

            if (response.has("mtime")) {
                fileInfo.setMtime(response.getLong("mtime"));
            }

            networkResponse.addItem(fileInfo);

        } catch (JSONException e) {
            NetdiskLog.warn("JSONParser", "", e);
        }

    }

    /*************** PRECREATE ***************/

    private static void parseBlockList(NetworkResponse response, JSONObject info) {
        try {
            JSONArray blockList = info.getJSONArray("block_list");
            if (blockList != null) {
                for (int i = 0; i < blockList.length(); i++) {
                    Object obj = blockList.opt(i);
                    // Non-string entries are skipped, so the item list can be shorter than
                    // block_list.
                    if (obj instanceof String) {
                        String md5 = (String) obj;
                        response.addItem(md5);
                    }
                }

            }

        } catch (Exception e) {
            response.success = false;
            NetdiskLog.warn("JSONParser", "", e);
        }
    }

}
