package com.baidu.netdisk.io;

import com.baidu.netdisk.io.parser.IApiResultParseable;
import com.baidu.netdisk.util.NetdiskLog;

import java.security.KeyStore;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * Sends one request built by an {@link Api} subclass on the calling thread and hands the answer to
 * a parser. Each send uses its own client, which is shut down once the parser has read the body.
 * https goes through {@link SSLSocketWithoutCertFactory} with the platform's default trust.
 * <p>
 * Checked exceptions of the transport (IOException, the key-store exceptions of the SSL set-up)
 * and of the parser (JSONException, RemoteException) reach the caller unchanged without being
 * declared here; the public Api methods declare the ones their callers handle.
 *
 * @param <T> the parser's result
 */
public class NetworkTask<T> {
    private static final String TAG = "NetworkTask";

    /** Connect timeout in ms. */
    private static final int CONNECTION_TIMEOUT = 30 * 1000;

    /** Read timeout in ms. */
    private static final int SO_TIMEOUT = 60 * 1000;

    public NetworkTask() {
    }

    /**
     * Executes request and returns what parser makes of the answer.
     */
    @SuppressWarnings("deprecation")
    public T send(HttpUriRequest request, IApiResultParseable<T> parser) {
        HttpClient client = null;
        try {
            client = createHttpClient();
            // Only the path is logged: the query may carry an access token.
            NetdiskLog.debug(TAG, request.getMethod() + " " + request.getURI().getPath());
            long start = System.currentTimeMillis();
            HttpResponse response = client.execute(request);
            NetdiskLog.debug(TAG, "status " + response.getStatusLine().getStatusCode() + " in "
                    + (System.currentTimeMillis() - start) + " ms");
            return parser.parse(response);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        } finally {
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
    }

    @SuppressWarnings("deprecation")
    private static HttpClient createHttpClient() throws Exception {
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
        HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);

        // A null key store means the platform's default trust store.
        SSLSocketWithoutCertFactory sslFactory = new SSLSocketWithoutCertFactory((KeyStore) null);

        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", sslFactory, 443));

        ClientConnectionManager manager = new ThreadSafeClientConnManager(params, registry);
        return new DefaultHttpClient(manager, params);
    }

    /**
     * T is inferred as RuntimeException at the call site, so a checked exception passes without a
     * throws clause.
     */
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
