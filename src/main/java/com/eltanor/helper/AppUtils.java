package com.eltanor.helper;

import android.content.Context;
import android.util.Log;

import com.eltanor.utils.Config;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Small helpers shared by the screens: the app's language, request logging and session posts.
 */
public class AppUtils {

    /**
     * True when the app's locale language is Khmer ("km").
     */
    public static boolean isLangCambodian(Context context) {
        return "km".equals(context.getResources().getConfiguration().locale.getLanguage());
    }

    public static void Message(String message) {
        Log.d("eltanor", message);
    }

    /**
     * Posts the form with the stored session and the language added, and returns the response
     * body, "" when the request fails.
     */
    public static String post(Context context, String url, FormBody.Builder form) {
        Message(url);
        Preferences preferences = new Preferences(context);
        form.add("session_user_id", preferences.getStringPreference(context, "session_id"))
                .add("session_unique_uuid", preferences.getStringPreference(context, "uid"))
                .add("langC", Config.lang);
        try {
            Response response = new OkHttpClient().newCall(new Request.Builder().url(url).method("POST", form.build()).build()).execute();
            return response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
