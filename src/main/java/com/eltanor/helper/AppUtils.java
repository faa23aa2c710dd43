package com.eltanor.helper;

import android.content.Context;
import android.util.Log;

/**
 * Small helpers shared by the screens: the app's language and request logging.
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
}
