/*
 * Checks the phone sign-in screen against the test backend. A valid number with a chosen country
 * requests a code and opens verification. An empty or refused number shows a snackbar and starts
 * nothing.
 */
package com.eltanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.eltanor.helper.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends BackendTest {

    /**
     * Looks up the support library's snackbar text view in the window; null means no snackbar is
     * showing.
     */
    static String snackbarText(Activity a) {
        TextView t = a.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return t == null ? null : t.getText().toString();
    }

    @Test
    public void phoneNumberRequestsACodeAndOpensVerification() throws Exception {
        Login a = Robolectric.buildActivity(Login.class).setup().get();
        Spinner sp = a.findViewById(R.id.spinner);
        waitFor(() -> sp.getAdapter() != null);
        // Three countries load and index 1 is selected. The stored "num" is that entry's code
        // joined to the number: "66" + "70000201" gives "6670000201".
        assertEquals(3, sp.getCount());
        sp.setSelection(1);
        ((EditText) a.findViewById(R.id.edt_phone)).setText("70000201");
        a.findViewById(R.id.btn_send).performClick();

        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(VerificationPage.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        Preferences p = new Preferences(a);
        assertEquals("70000201", p.getStringPreference(a, "phone"));
        assertEquals("6670000201", p.getStringPreference(a, "num"));
        assertEquals("true", call("GET", "outbox?phone=70000201").getString("status"));
    }

    @Test
    public void emptyOrRefusedPhoneIsShownAndGoesNowhere() throws Exception {
        Login a = Robolectric.buildActivity(Login.class).setup().get();
        a.findViewById(R.id.btn_send).performClick();
        waitFor(() -> a.getString(R.string.missing_field).equals(snackbarText(a)));

        ((EditText) a.findViewById(R.id.edt_phone)).setText("12");
        // "12" is not empty, so it gets past the missing-field check and is refused with "Invalid
        // phone number" instead.
        a.findViewById(R.id.btn_send).performClick();
        waitFor(() -> "Invalid phone number".equals(snackbarText(a)));
        // getNextStartedActivity returns null, so neither attempt opened a screen.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
