/*
 * Runs HttpClientHttpProcessor.exectNetTask against a JDK HttpServer on a free loopback port and
 * checks the response it builds. A reply with no body must keep its status. When the task
 * overrides parseNetTask, the object that method returns is the result, with the HTTP status
 * added. serve keeps the server in a field so tearDown can stop it after each test.
 */
package com.baidu.pim.smsmms.net.impl;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * The SMS cloud's request processor against a local server that answers every request with one
 * fixed reply.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpClientHttpProcessorTest {

    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Starts a server answering status with body (null: no body) and returns its address. */
    private String serve(final int status, final String body) throws IOException {
        // Port 0 lets the system choose a free port, which is read back through getAddress;
        // backlog 0 leaves the queue length to the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            if (body == null) {
                // A length of -1 sends the headers with no response body at all, which a 204
                // needs.
                exchange.sendResponseHeaders(status, -1);
            } else {
                byte[] data = body.getBytes("UTF-8");
                // The length given is the byte count of the UTF-8 encoding, which can differ from
                // the string's char count.
                exchange.sendResponseHeaders(status, data.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(data);
                }
            }
            exchange.close();
        });
        server.start();
        // The /sms path only shapes the URL; the single context "/" answers every path.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/sms";
    }

    /**
     * Only the URL is overridden, so reading the reply is left to NetTask's own parseNetTask.
     */
    private static NetTask task(final String url) {
        return new NetTask() {
            @Override
            public String getFullRequestURL() {
                return url;
            }
        };
    }

    @Test
    public void aReplyWithoutBodyIsReturnedWithItsStatus() throws Exception {
        NetTaskResponse response = new HttpClientHttpProcessor().exectNetTask(task(serve(204, null)), null);

        assertEquals(204, response.getHttpCode());
    }

    @Test
    public void whatTheTaskReadsFromTheStreamIsTheResult() throws Exception {
        final String url = serve(200, "{\"error_code\":0}");
        NetTask streamTask = new NetTask() {
            @Override
            public String getFullRequestURL() {
                return url;
            }

            @Override
            public NetTaskResponse parseNetTask(InputStream in) {
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                byte[] buffer = new byte[256];
                try {
                    for (int n; (n = in.read(buffer)) != -1;) {
                        text.write(buffer, 0, n);
                    }
                    // Error code 0 and the body are set here, but the status is not, so the 200
                    // checked below must be added by the processor.
                    NetTaskResponse parsed = new NetTaskResponse(0);
                    parsed.setBody(text.toString("UTF-8"));
                    return parsed;
                } catch (IOException e) {
                    return null;
                }
            }
        };

        NetTaskResponse response = new HttpClientHttpProcessor().exectNetTask(streamTask, null);

        assertEquals(0, response.getErrorCode());
        assertEquals("{\"error_code\":0}", response.getBody());
        assertEquals(200, response.getHttpCode());
    }
}
