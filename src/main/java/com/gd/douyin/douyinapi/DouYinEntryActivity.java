/*
 * Turns each answer from the Douyin app into one broadcast. onCreate has the SDK parse the
 * launching intent, and handleIntent calls onResp before it returns. onResp copies the answer's
 * fields into extras, and only then does finish close the activity, which has no screen of its
 * own.
 */
package com.gd.douyin.douyinapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.base.BaseResp;
import com.bytedance.sdk.open.aweme.base.IApiEventHandler;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;

/**
 * The activity the Douyin app answers to (callerLocalEntry). It broadcasts the answer to this app,
 * where AuthCodeBroadcastReceiver hands it to JS, and finishes.
 */
public class DouYinEntryActivity extends Activity implements IApiEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // create builds the API from the config that DouYinOpenApiFactory.init stored, so init
        // must already have run when Douyin answers.
        DouYinOpenApiFactory.create(this).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Intent intent = new Intent("com.gd.douyin.ACTION_DATA_CALLBACK");
        // setPackage keeps the broadcast, and the auth code it carries, inside this app.
        intent.setPackage(getPackageName());
        // The tests read 0 here as success and -1 as a failed share.
        intent.putExtra("code", resp.errorCode);
        intent.putExtra("err", resp.errorMsg);
        // An auth answer adds authCode and the granted scopes, and a share answer adds only state.
        // Keys that are not put here never reach the JS result.
        if (resp instanceof Authorization.Response) {
            Authorization.Response auth = (Authorization.Response) resp;
            intent.putExtra("authCode", auth.authCode);
            intent.putExtra("state", auth.state);
            intent.putExtra("grantedPermissions", auth.grantedPermissions);
        } else if (resp instanceof Share.Response) {
            intent.putExtra("state", ((Share.Response) resp).state);
        }
        System.err.println("抖音返回结果，发送广播");
        sendBroadcast(intent);
    }
}
