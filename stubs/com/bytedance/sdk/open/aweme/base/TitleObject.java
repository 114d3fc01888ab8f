// Stand-in for the Douyin Open SDK: the title of a shared video.
package com.bytedance.sdk.open.aweme.base;

public class TitleObject {
    public String title;
}
