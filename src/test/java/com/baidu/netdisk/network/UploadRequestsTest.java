/*
 * Runs one upload end to end against the test server through the app's request classes and plain
 * Apache HTTP clients. It covers a precreate that names the blocks still needed, the block post to
 * the PCS address, the create that commits the file, and a second precreate of the same content
 * that needs no block. It then checks through FileSystemApi that both paths download the same
 * bytes, that the quota counts each copy and drops on delete, and that a precreate larger than the
 * space left is refused. fileRequest builds the requests, send runs and parses them, and md5 gives
 * the hex digest used as the single block id.
 */
package com.baidu.netdisk.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.baidu.netdisk.download.FileInfo;
import com.baidu.netdisk.io.FileSystemApi;
import com.baidu.netdisk.io.model.filesystem.GetMetaResponse;
import com.baidu.netdisk.io.model.filesystem.Quota;
import com.baidu.netdisk.network.request.BaseRequest;
import com.baidu.netdisk.testsupport.TestAccounts;
import com.baidu.netdisk.testsupport.TestServer;
import com.baidu.netdisk.util.ApiUrls;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * The upload calls as UploadTransmitter makes them (precreate, a PCS block, create), then the
 * download link, the bytes and the quota through FileSystemApi.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadRequestsTest {

    @Test
    public void uploadedBlocksBecomeAFileThatDownloadsAndCounts() throws Exception {
        String bduss = TestAccounts.signIn("uploadRequests");
        byte[] content = "the uploaded bytes of a small file".getBytes(StandardCharsets.UTF_8);
        // The content is small enough to fit in a single block, so the whole file's md5 is the
        // only entry in block_list.
        String md5 = md5(content);

        NetworkResponse pre = send(fileRequest(34, bduss, "/up/note.txt", content.length, md5));
        assertEquals(0, pre.getErrorCode());
        // Precreate lists the md5 of each block the server still lacks, here the one block.
        assertEquals(Arrays.asList((Object) md5), pre.getItems());

        // the block goes to the PCS upload address; its md5 comes back in Content-MD5
        HttpPost block = new HttpPost(String.format(ApiUrls.getUploadUrl(), Uri.encode("/up/note.txt"),
                Uri.encode("note.txt0")));
        // The block post carries the same bduss cookie as the request classes.
        block.addHeader("Cookie", "BDUSS=" + bduss);
        MultipartEntity entity = new MultipartEntity();
        entity.addPart("FileNode", new ByteArrayBody(content, "note.txt0"));
        block.setEntity(entity);
        HttpResponse answer = new DefaultHttpClient().execute(block);
        // The entity is consumed so the client's connection is released; status and header stay
        // readable afterwards.
        EntityUtils.consume(answer.getEntity());
        assertEquals(200, answer.getStatusLine().getStatusCode());
        assertEquals(md5, answer.getFirstHeader("Content-MD5").getValue());

        // after a block upload the transmitter commits with request 4, after a rapid upload with 42
        NetworkResponse created = send(fileRequest(4, bduss, "/up/note.txt", content.length, md5));
        assertEquals(0, created.getErrorCode());
        // Create answers with the new file's info, named after the last path segment.
        assertEquals("note.txt", ((FileInfo) created.getItems().get(0)).getFileName());

        // the same content again needs no block (rapid upload)
        NetworkResponse again = send(fileRequest(34, bduss, "/up/copy.txt", content.length, md5));
        assertEquals(0, again.getErrorCode());
        // An empty list means no block has to be sent for this content.
        assertTrue(again.getItems().isEmpty());
        assertEquals(0, send(fileRequest(42, bduss, "/up/copy.txt", content.length, md5)).getErrorCode());

        FileSystemApi api = new FileSystemApi(bduss);
        GetMetaResponse metas = api.getFileMeta(Arrays.asList("/up/note.txt", "/up/copy.txt"));
        // The meta entries follow the order of the requested paths: index 0 is note.txt, index 1
        // is copy.txt.
        assertEquals(content.length, metas.info[0].size);
        assertArrayEquals(content, download(metas.info[0].dlink, bduss));
        assertArrayEquals(content, download(metas.info[1].dlink, bduss));
        assertArrayEquals(content, download(api.getDlink("/up/note.txt", null, null), bduss));

        Quota quota = api.getQuota();
        // Each copy is counted in full even though the content is the same, so two files of
        // content.length bytes give 2 * content.length.
        assertEquals(2 * content.length, quota.used);
        assertTrue(quota.total > quota.used);
        api.delete(Arrays.asList("/up/copy.txt"));
        assertEquals(content.length, api.getQuota().used);

        // more than the space left: precreate answers -10
        NetworkResponse full = send(fileRequest(34, bduss, "/up/big.bin", quota.total, md5));
        // The size asked for is the whole quota while one file's bytes are still used, so it is
        // more than the space left.
        assertEquals(-10, full.getErrorCode());
    }

    /** A precreate (34) or create (42) request with the fields UploadTransmitter posts. */
    private static BaseRequest fileRequest(int type, String bduss, String path, long size, String md5) {
        // The request class is picked by its type number; the cookie and post fields follow, with
        // fixed local times and block_list as a JSON array holding one md5.
        BaseRequest request = RequestFactory.createRequest(type);
        request.addHeader("Cookie", "BDUSS=" + bduss);
        request.addPostParam("path", path);
        request.addPostParam("size", String.valueOf(size));
        request.addPostParam("isdir", "0");
        request.addPostParam("local_ctime", "1400000000");
        request.addPostParam("local_mtime", "1400000000");
        request.addPostParam("block_list", new JSONArray(Arrays.asList(md5)).toString());
        request.addPostParam("method", "post");
        return request;
    }

    private static NetworkResponse send(BaseRequest request) throws Exception {
        // HttpTransport returns the raw answer bytes, and fromBytes parses them together with the
        // request that produced them.
        return NetworkResponse.fromBytes(new HttpTransport().execute(request), request);
    }

    private static byte[] download(String link, String bduss) throws Exception {
        // The link has to point at the test server's base url, and the link is printed if it does
        // not.
        assertTrue(link, link.startsWith(TestServer.baseUrl()));
        HttpGet get = new HttpGet(link);
        get.addHeader("Cookie", "BDUSS=" + bduss);
        HttpResponse answer = new DefaultHttpClient().execute(get);
        assertEquals(200, answer.getStatusLine().getStatusCode());
        return EntityUtils.toByteArray(answer.getEntity());
    }

    private static String md5(byte[] data) throws Exception {
        // Signum 1 makes the digest read as a positive number, and %032x pads it to 32 hex digits,
        // so a digest whose first byte is 0x0a still starts with "0a".
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }
}
