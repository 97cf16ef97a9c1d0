/*
 * An Apache SSLSocketFactory that creates sockets from its own SSLContext instead of the parent's.
 * The KeyStore constructor builds a TLS context whose trust manager forwards every check to the
 * platform default X509 trust manager, initialized with the given store. The SSLContext
 * constructor uses the caller's context unchanged. Layered sockets are checked against the host
 * with the factory's hostname verifier before being returned, and IOExceptions escape unchecked.
 */
package com.baidu.netdisk.io;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

class SSLSocketWithoutCertFactory extends SSLSocketFactory {
    /**
     * This initializer runs before either constructor body, and the SSLContext constructor then
     * replaces it.
     */
    private SSLContext sslContext = SSLContext.getInstance("TLS");

    public SSLSocketWithoutCertFactory(KeyStore truststore) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        super(truststore);
        // 证书校验交给系统默认的信任管理器
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(truststore);
        // Only the first returned trust manager is used, cast to X509TrustManager.
        final X509TrustManager defaultTrustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
        X509TrustManager trustManager = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate chain[], String authType) throws CertificateException {
                defaultTrustManager.checkClientTrusted(chain, authType);
            }

            @Override
            public void checkServerTrusted(X509Certificate chain[], String authType) throws CertificateException {
                defaultTrustManager.checkServerTrusted(chain, authType);
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return defaultTrustManager.getAcceptedIssuers();
            }

        };
        // Null key managers and a null random source let the installed providers choose their
        // defaults.
        sslContext.init(null, new TrustManager[]{
                trustManager
        }, null);
    }

    public SSLSocketWithoutCertFactory(SSLContext sslcontext) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        // The parent gets a null KeyStore, but createSocket only ever uses this class's
        // sslContext.
        super((KeyStore) null);
        sslContext = sslcontext;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoclose) {
        try {
            SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoclose);
            // If the name does not match, verify throws and the socket is not returned; the
            // IOException passes through unchanged.
            getHostnameVerifier().verify(host, sslSocket);
            return sslSocket;
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public Socket createSocket() {
        try {
            return sslContext.getSocketFactory().createSocket();
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    // 不声明受检异常，原样抛给调用者
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to erased T rethrows the original exception object, so this method
        // never returns normally.
        throw (T) thrown;
    }
}
