package com.baidu.netdisk.io.parser;

import com.baidu.netdisk.io.exception.RemoteException;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.json.JSONException;

/**
 * Turns one HTTP answer of the cloud API into a result of type T. A parser reads the body itself
 * (JSON in most cases) and reports a server-side error code as a RemoteException.
 *
 * @param <T> the parsed result
 */
public interface IApiResultParseable<T> {

    /**
     * @param response the answer as received; its entity may be read only once
     * @return the parsed result
     */
    T parse(HttpResponse response) throws JSONException, IOException, RemoteException;
}
