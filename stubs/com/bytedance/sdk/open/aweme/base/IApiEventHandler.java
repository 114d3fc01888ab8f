// Stand-in for the Douyin Open SDK: receives the answer that handleIntent reads from an intent.
package com.bytedance.sdk.open.aweme.base;

public interface IApiEventHandler {
    void onResp(BaseResp resp);
}
