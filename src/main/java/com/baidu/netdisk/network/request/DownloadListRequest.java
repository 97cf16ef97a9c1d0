package com.baidu.netdisk.network.request;

/**
 * Asks for the download links of files (type 23); the answer's "infolist" is read into
 * DownloadLinkInfo items.
 */
public class DownloadListRequest extends BaseRequest {

    @Override
    protected void configure() {
        setApiId(23);
        setPath("downloadlist");
        setHttpMethod("POST");
    }

}
