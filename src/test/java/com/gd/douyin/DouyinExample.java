/*
 * Runs the native module under Robolectric without the uni-app runtime. host builds an activity
 * whose application meta-data holds the clientkey, and module attaches that activity to a douyin
 * module. call invokes the named JS method with the parsed options. launch then does Android's
 * part: it starts every activity the module asked for, so the stubbed Douyin answer reaches
 * DouYinEntryActivity, whose broadcast reaches the callback. DouyinTest reuses these same steps.
 */
package com.gd.douyin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start: does the uni-app runtime's part for one JS call and prints what the JS callback gets.
 * mvn -q test -Dtest=DouyinExample -Dmethod=NAME -Doptions=JSON [-Dclientkey=KEY] [-Dpicked=URI]
 */
@RunWith(RobolectricTestRunner.class)
public class DouyinExample {
    /** The host activity, with the app's clientkey meta-data when one is given. */
    static Activity host(String clientKey) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        if (clientKey != null) {
            Bundle metaData = new Bundle();
            metaData.putString("clientkey", clientKey);
            // The key is written into the application meta-data that the package manager returns
            // for this package. Without a key, the meta-data stays unset.
            shadowOf(host.getPackageManager()).getInternalMutablePackageInfo(host.getPackageName())
                    .applicationInfo.metaData = metaData;
        }
        return host;
    }

    static douyin module(Activity host) {
        douyin module = new douyin();
        // mUniSDKInstance is the field the runtime would fill. Here it only carries the host as
        // the module's context.
        module.mUniSDKInstance = new UniSDKInstance(host);
        return module;
    }

    /** Calls a JS method as the runtime does: only a method marked @UniJSMethod. */
    static void call(douyin module, String method, String options, UniJSCallback callback) throws Throwable {
        // Every JS method takes the options object and a callback, so a name with any other
        // signature fails here with NoSuchMethodException.
        Method jsMethod = douyin.class.getMethod(method, JSONObject.class, UniJSCallback.class);
        if (!jsMethod.isAnnotationPresent(UniJSMethod.class)) {
            throw new NoSuchMethodException(method);
        }
        try {
            // fastjson parses '{}' into an empty object, which is the default when -Doptions is
            // absent.
            jsMethod.invoke(module, JSON.parseObject(options), callback);
        } catch (InvocationTargetException e) {
            // Unwrapping the reflection exception shows the module's own exception, such as the
            // Error raised for a missing clientkey.
            throw e.getCause();
        }
    }

    /**
     * Does what Android would: launches each activity started by its class, and gives the gallery's
     * answer to the module, the picked URI or, when there is none, a cancel.
     */
    static void launch(Activity host, douyin module, String picked) throws Exception {
        ShadowActivity.IntentForResult started;
        // The loop runs until the queue is empty, because handling one request can start another.
        // For example, a gallery answer makes the module share, and the stubbed Douyin answer then
        // starts the entry activity. Activities begun with plain startActivity are queued here as
        // well.
        while ((started = shadowOf(host).getNextStartedActivityForResult()) != null) {
            // An explicit component marks the stub's answer aimed at the entry activity, and
            // building that activity runs its onCreate with the intent. A gallery pick has no
            // component.
            if (started.intent.getComponent() != null) {
                Class<?> activity = Class.forName(started.intent.getComponent().getClassName());
                Robolectric.buildActivity(activity.asSubclass(Activity.class), started.intent).setup();
            } else if (picked == null) {
                // The original requestCode is passed back so the module can tell its pick apart
                // from other results.
                module.onActivityResult(started.requestCode, Activity.RESULT_CANCELED, null);
            } else {
                module.onActivityResult(started.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.parse(picked)));
            }
            // Idling the main looper delivers the broadcast from DouYinEntryActivity, so the
            // callback runs before the next request is read.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void run() throws Exception {
        Activity host = host(System.getProperty("clientkey"));
        douyin module = module(host);
        try {
            call(module, System.getProperty("method"), System.getProperty("options", "{}"),
                    data -> System.out.println("JS 回调收到: " + JSON.toJSONString(data)));
        } catch (Throwable e) {
            // A failing JS method ends the run before launch, so no activity is started.
            System.out.println("JS 方法出错: " + e);
            return;
        }
        // When -Dpicked is absent, the gallery answers with a cancel.
        launch(host, module, System.getProperty("picked"));
    }
}
