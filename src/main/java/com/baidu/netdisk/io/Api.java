/*
 * Base class for API clients: it holds one auth token and builds Apache HttpClient GET and POST
 * requests that carry it. AccountUtils.authType is read each time a request is built. For
 * AccessToken it appends the token as an access_token query parameter; for BDUSS it sends the
 * token as a BDUSS cookie. POST bodies are URL-encoded forms, or multipart when raw bytes are
 * supplied.
 */
package com.baidu.netdisk.io;

import android.net.Uri;

import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.account.AccountUtils.AuthType;
import com.baidu.netdisk.util.NetdiskLog;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;

@SuppressWarnings("deprecation")
public abstract class Api {
    private static final String TAG = "Api";

    /**
     * Fixed at construction. Whether it travels as an access token or as a cookie is decided per
     * request by the current authType.
     */
    protected final String TOKEN;

    protected Api(final String token) {
        this.TOKEN = token;
    }

    protected HttpUriRequest buildGetRequest(String url) {
        NetdiskLog.a(TAG, "buildPostRequest");
        if (AuthType.AccessToken == AccountUtils.authType) {
            // Separator handling: "h/p" becomes "h/p?access_token=…", "h/p?" gets no extra
            // separator, and "h/p?a=1" becomes "h/p?a=1&access_token=…".
            if (url.indexOf("?") == -1) {
                url += "?";
            }

            if (!url.endsWith("?")) {
                url += "&";
            }

            // Here the token is Uri.encode'd. The POST builder appends it unencoded.
            url += "access_token=" + Uri.encode(TOKEN);
        }

        HttpGet get = new HttpGet(url);
        // If authType is neither AccessToken nor BDUSS, the request carries no token at all.
        if (AuthType.BDUSS == AccountUtils.authType) {
            get.addHeader("Cookie", "BDUSS=" + TOKEN);
        }
        return get;
    }

    protected HttpUriRequest buildPostRequest(String url, List<NameValuePair> params) {
        return buildPostRequest(url, params, null);
    }

    protected HttpUriRequest buildPostRequest(String url, List<NameValuePair> params, byte[] bytes) {
        try {
            NetdiskLog.a(TAG, "buildPostRequest");

            if (AuthType.AccessToken == AccountUtils.authType) {
                if (url.indexOf("?") == -1) {
                    url += "?";
                }

                if (!url.endsWith("?")) {
                    url += "&";
                }

                url += "access_token=" + TOKEN;
            }

            final HttpPost post = new HttpPost(url);
            if (AuthType.BDUSS == AccountUtils.authType) {
                post.addHeader("Cookie", "BDUSS=" + TOKEN);
            }

            // Without bytes, params become a UTF-8 form-encoded body. With null params and no
            // bytes, the POST is sent with no entity.
            if (bytes == null) {
                if (params != null) {
                    for (NameValuePair nameValuePair : params) {
                        NetdiskLog.a(TAG, "post param:" + nameValuePair.getName() + "=" + nameValuePair.getValue());
                    }
                    post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                }
            } else {
                // With bytes, each param becomes a UTF-8 text part whose name is Uri.encode'd. The
                // bytes are then added last as a part named "file" with file name "file".
                final MultipartEntity entity = new MultipartEntity();
                if (params != null) {
                    for (NameValuePair nameValuePair : params) {
                        String key = Uri.encode(nameValuePair.getName());
                        String value = nameValuePair.getValue();

                        entity.addPart(key, new StringBody(value, Charset.forName("UTF-8")));
                        NetdiskLog.a(TAG, "post param:" + key + "=" + value);
                    }
                }
                entity.addPart("file", new ByteArrayBody(bytes, "file"));
                // Concatenating the array logs its type and identity hash, not its contents.
                NetdiskLog.a(TAG, "post param:file=" + bytes);
                post.setEntity(entity);
            }
            return post;
        } catch (UnsupportedEncodingException e) {
            // 编码异常不在方法签名中声明，原样抛给调用者
            throw sneakyThrow(e);
        }
    }

    /**
     * Because T is erased, the cast is unchecked and the original checked exception is rethrown
     * unchanged without being declared. The RuntimeException return type lets callers write "throw
     * sneakyThrow(e)" to satisfy flow analysis, though the method never returns normally.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
