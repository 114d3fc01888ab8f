/*
 * Checks each JS method of the douyin module end to end against the stubbed SDK. A test calls
 * methods through DouyinExample.call and collects every callback payload in answers. It then runs
 * DouyinExample.launch to deliver the started activities and broadcasts, and asserts on what
 * arrived. The host and module are made on the first call and reused, so several calls in one test
 * share one activity and one module.
 */
package com.gd.douyin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Each job started as DouyinExample starts it, with the answers that reach the JS callback. */
@RunWith(RobolectricTestRunner.class)
public class DouyinTest {
    /**
     * Filled in the order the callbacks fire. JUnit makes a new instance for each test, so the
     * list always starts empty.
     */
    private final List<JSONObject> answers = new ArrayList<>();
    private Activity host;
    private douyin module;

    private void call(String clientKey, String method, String options) throws Throwable {
        // Only the first call's clientKey counts, because later calls reuse the host built with
        // it.
        if (host == null) {
            host = DouyinExample.host(clientKey);
            module = DouyinExample.module(host);
        }
        DouyinExample.call(module, method, options, data -> answers.add((JSONObject) data));
    }

    private JSONObject answer(String picked) throws Exception {
        DouyinExample.launch(host, module, picked);
        // Exactly one answer is expected. A second one would mean the call was answered more than
        // once.
        assertEquals(1, answers.size());
        return answers.get(0);
    }

    private static String video() throws Exception {
        File clip = File.createTempFile("clip", ".mp4");
        // An empty file is enough, because the stub's share only checks that each video can be
        // opened.
        new FileOutputStream(clip).close();
        return clip.getPath();
    }

    @Test
    public void sendAuthAnswersWithStateAndAuthCode() throws Throwable {
        call("key", "sendAuth", "{\"scope\":\"user_info\",\"state\":\"s1\"}");
        // null picked means no gallery step, so only the Douyin answer is delivered.
        JSONObject res = answer(null);
        assertEquals(0, res.getIntValue("code"));
        assertEquals("s1", res.getString("state"));
        // The stub grants exactly the scope it was asked for. Because authCode depends on
        // nanoTime, only its presence is checked.
        assertEquals("user_info", res.getString("grantedPermissions"));
        assertNotNull(res.getString("authCode"));
    }

    @Test
    public void sendAuthWithoutClientKeyThrows() {
        // The Error surfaces here because DouyinExample.call rethrows the cause of the reflection
        // exception.
        Error error = assertThrows(Error.class, () -> call(null, "sendAuth", "{\"state\":\"s1\"}"));
        assertEquals("请填写clientkey", error.getMessage());
    }

    @Test
    public void oneReceiverGivesEachAnswerOnceUntilDestroyed() throws Throwable {
        call("key", "shareVideo", "{}");
        call("key", "sendAuth", "{\"state\":\"s1\"}");
        // Two calls must register only one receiver with the application.
        assertEquals(1, shadowOf(host.getApplication()).getRegisteredReceivers().size());
        DouyinExample.launch(host, module, null);
        assertEquals(2, answers.size());
        // The share without a videoUrl answers -1 during the call itself, before sendAuth's answer
        // arrives through launch, so it comes first.
        assertEquals(-1, answers.get(0).getIntValue("code"));
        assertEquals("s1", answers.get(1).getString("state"));
        // Destroying the activity must unregister that receiver.
        module.onActivityDestroy();
        assertTrue(shadowOf(host.getApplication()).getRegisteredReceivers().isEmpty());
    }

    @Test
    public void shareVideoAnswersWithState() throws Throwable {
        // The answer is expected to carry mState back as state.
        call("key", "shareVideo", "{\"videoUrl\":\"file://" + video() + "\",\"mState\":\"s2\",\"useFileProvider\":false}");
        JSONObject res = answer(null);
        assertEquals(0, res.getIntValue("code"));
        assertEquals("s2", res.getString("state"));
    }

    @Test
    public void shareVideoThroughFileProviderSharesACopy() throws Throwable {
        call("key", "shareVideo", "{\"videoUrl\":\"" + video() + "\",\"useFileProvider\":true}");
        assertEquals(0, answer(null).getIntValue("code"));
        // The copy is expected under newMedia in the app's external files directory. One entry
        // means exactly one copy was made.
        assertEquals(1, new File(host.getExternalFilesDir(null), "newMedia").list().length);
    }

    @Test
    public void shareVideoWithoutVideoUrlGivesMinusOne() throws Throwable {
        call("key", "shareVideo", "{\"mState\":\"s2\"}");
        // No launch is needed, because this answer is expected during the call itself.
        assertEquals(-1, answers.get(0).getIntValue("code"));
    }

    @Test
    public void pickedVideoIsSharedWithKeptOptions() throws Throwable {
        call("key", "pickVideo", "{\"mState\":\"s3\"}");
        // peek leaves the gallery request in the queue, so answer still delivers it afterwards.
        ShadowActivity.IntentForResult gallery = shadowOf(host).peekNextStartedActivityForResult();
        assertEquals(123, gallery.requestCode);
        JSONObject res = answer("file://" + video());
        assertEquals(0, res.getIntValue("code"));
        // mState from the pickVideo options must survive the gallery round trip and reach the
        // share answer.
        assertEquals("s3", res.getString("state"));
    }

    /** A gallery answers with a content URI, whose file path is in the data column. */
    public static class Gallery extends ContentProvider {
        /**
         * path is static so the test can set it before Robolectric creates the provider instance.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets one row under whatever columns were asked for, so UriUtil finds the
            // DATA column at index 0.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void videoPickedAsContentUriIsShared() throws Throwable {
        Gallery.path = video();
        Robolectric.buildContentProvider(Gallery.class).create("gallery");
        call("key", "pickVideo", "{}");
        // The share succeeds with 0 only if the content URI is resolved to Gallery.path, a file
        // that exists.
        assertEquals(0, answer("content://gallery/video/1").getIntValue("code"));
    }

    @Test
    public void cancelledOrOtherPickSharesNothing() throws Throwable {
        call("key", "pickVideo", "{\"mState\":\"s3\"}");
        // A cancelled pick must neither share nor answer.
        DouyinExample.launch(host, module, null);
        // A result for another request code, here 124, must be ignored even with RESULT_OK.
        module.onActivityResult(124, Activity.RESULT_OK, null);
        assertTrue(answers.isEmpty());
        // Nothing more was started, so no share request reached the stub.
        assertNull(shadowOf(host).getNextStartedActivityForResult());
    }
}
