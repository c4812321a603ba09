package com.onesignal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the push SDK, under the names the app calls: the push service can't be had here,
 * so this keeps the device's tags itself, for as long as the process runs.
 * n0 hands the tags to the handler; k1 sets one tag.
 */
public class u1 {
    private static final JSONObject tags = new JSONObject();

    public interface w {
        void a(JSONObject tags);
    }

    public static void n0(w handler) {
        JSONObject copy;
        synchronized (tags) {
            try {
                copy = new JSONObject(tags.toString());
            } catch (JSONException e) {
                copy = new JSONObject();
            }
        }
        handler.a(copy);
    }

    public static void k1(String key, String value) {
        synchronized (tags) {
            try {
                tags.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
