// Stand-in for the Douyin Open SDK: the media of a share request.
package com.bytedance.sdk.open.aweme.base;

public class MediaContent {
    public Object mMediaObject;
}
