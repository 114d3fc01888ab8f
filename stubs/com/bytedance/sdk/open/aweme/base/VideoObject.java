// Stand-in for the Douyin Open SDK: the videos to share, as file paths or content URIs.
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

public class VideoObject {
    public ArrayList<String> mVideoPaths;
}
