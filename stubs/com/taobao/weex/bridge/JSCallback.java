// Stand-in for the Weex engine, which the host app supplies: only what LANScanModule uses.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
