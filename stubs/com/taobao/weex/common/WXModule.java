// Stand-in for the Weex engine, which the host app supplies: only what LANScanModule uses.
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

public abstract class WXModule {
    public WXSDKInstance mWXSDKInstance;

    public void onActivityStart() {
    }

    public void onActivityStop() {
    }

    public void onActivityDestroy() {
    }
}
