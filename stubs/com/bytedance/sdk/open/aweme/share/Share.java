// Stand-in for the Douyin Open SDK: a share request and its answer.
package com.bytedance.sdk.open.aweme.share;

import com.bytedance.sdk.open.aweme.base.BaseResp;
import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.ShareParam;

public class Share {
    public static class Request {
        public MediaContent mMediaContent;
        public String callerLocalEntry;
        public String mState;
        public boolean shareToPublish;
        public boolean newShare;
        public ShareParam shareParam;
    }

    public static class Response extends BaseResp {
        public String state;
    }
}
