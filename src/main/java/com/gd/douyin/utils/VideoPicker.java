/*
 * Holds both halves of a gallery pick. pickVideo starts the picker, and once the host's
 * onActivityResult brings the result back, getSelectedVideoPath reads the chosen file's path from
 * it.
 */
package com.gd.douyin.utils;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * Opens the gallery for a video and reads the path of the one picked.
 */
public class VideoPicker {
    private final Activity activity;

    public VideoPicker(Activity activity) {
        this.activity = activity;
    }

    public void pickVideo(int requestCode) {
        // The gallery answers with the chosen video's content URI in getData.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, requestCode);
    }

    public String getSelectedVideoPath(Intent data) {
        if (data == null || data.getData() == null) {
            return null;
        }
        return UriUtil.convertUriToPath(activity, data.getData());
    }
}
