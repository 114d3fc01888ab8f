// Stand-in for the Douyin Open SDK: extra share settings.
package com.bytedance.sdk.open.aweme.base;

public class ShareParam {
    public TitleObject titleObject;
}
