// Stand-in for the Douyin Open SDK: a sign-in request and its answer.
package com.bytedance.sdk.open.aweme.authorize.model;

import com.bytedance.sdk.open.aweme.base.BaseResp;

public class Authorization {
    public static class Request {
        public String scope;
        public String state;
        public String callerLocalEntry;
        public String optionalScope0;
        public String optionalScope1;
    }

    public static class Response extends BaseResp {
        public String authCode;
        public String state;
        public String grantedPermissions;
    }
}
