/*
 * Shows a message in a long-duration Snackbar anchored to the given view.
 */
package com.eltanor.helper;

import android.support.design.widget.Snackbar;
import android.view.View;

public class CustomSnackbar {

    public void voidShowNormalSnackbar(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }
}
