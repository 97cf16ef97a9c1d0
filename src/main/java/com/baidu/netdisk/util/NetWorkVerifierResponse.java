/*
 * A Response that also keeps a reference to the NetWorkVerifier that created it.
 */
package com.baidu.netdisk.util;

import com.baidu.netdisk.io.model.filesystem.Response;

class NetWorkVerifierResponse extends Response {
    final NetWorkVerifier verifier;

    NetWorkVerifierResponse(NetWorkVerifier verifier) {
        this.verifier = verifier;
    }

}
