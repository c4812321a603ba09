package com.onesignal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the push SDK (OneSignal), with the members the app calls: the push service can't be
 * had here, so this keeps the device's tags itself, for as long as the process runs.
 * getTags hands the tags to the handler; sendTag sets one tag.
 */
public class OneSignal {
    private static final JSONObject tags = new JSONObject();

    public interface OSGetTagsHandler {
        void tagsAvailable(JSONObject tags);
    }

    public static void getTags(OSGetTagsHandler handler) {
        JSONObject copy;
        synchronized (tags) {
            try {
                copy = new JSONObject(tags.toString());
            } catch (JSONException e) {
                copy = new JSONObject();
            }
        }
        handler.tagsAvailable(copy);
    }

    public static void sendTag(String key, String value) {
        synchronized (tags) {
            try {
                tags.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
