/*
 * Parses a file-metadata response with Gson into GetFileMetasResponse and splits its info entries
 * into two parallel lists, download links and durations, returned as a Pair. Index i of both lists
 * refers to the same entry, in the order the server listed them. Gson failures become
 * JSONException or IOException, and a null result or missing info array is a JSONException. An
 * empty info array yields two empty lists.
 */
package com.baidu.netdisk.io.parser.filesystem;

import android.util.Pair;

import com.baidu.netdisk.io.model.filesystem.GetFileMetasResponse;
import com.baidu.netdisk.io.model.filesystem.VideoFileMetas;
import com.baidu.netdisk.io.parser.IApiResultParseable;
import com.baidu.netdisk.util.NetdiskLog;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONException;

public class GetVideoFileMetaParser implements IApiResultParseable<Pair<ArrayList<String>, ArrayList<Integer>>> {

    private static final String TAG = "GetFileMetaParser";

    @Override
    public Pair<ArrayList<String>, ArrayList<Integer>> parse(HttpResponse response) throws JSONException, IOException {
        GetFileMetasResponse filemetas = null;
        try {
            Gson gson = new Gson();
            filemetas = gson.fromJson(new InputStreamReader(response.getEntity().getContent(), "UTF-8"),
                    GetFileMetasResponse.class);
        } catch (JsonSyntaxException e) {
            throw new JSONException(e.getMessage());
        } catch (JsonIOException e) {
            throw new IOException(e.getMessage());
        }
        if (filemetas == null || filemetas.info == null) {
            throw new JSONException("GetFileMetaParser JsonParser is null.");
        }

        // Both lists are presized to the entry count, since exactly one element is added to each
        // per entry.
        ArrayList<String> dLinks = new ArrayList<String>(filemetas.info.length);
        ArrayList<Integer> duration = new ArrayList<Integer>(filemetas.info.length);

        for (VideoFileMetas fileMeta : filemetas.info) {
            // Adding a link and a duration on every pass keeps the two lists the same length and
            // aligned by index; for three entries both lists hold three elements.
            dLinks.add(fileMeta.dlink);
            duration.add(fileMeta.duration);

            NetdiskLog.info(TAG, "fileMeta:" + fileMeta);
        }

        return new Pair<ArrayList<String>, ArrayList<Integer>>(dLinks, duration);
    }
}
