// Stand-in for the Douyin Open SDK: what every answer carries.
package com.bytedance.sdk.open.aweme.base;

public class BaseResp {
    public int errorCode;
    public String errorMsg;
}
