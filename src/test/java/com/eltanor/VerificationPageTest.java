/*
 * Exercises the code-entry screen that follows login. requestCode asks the backend for a code,
 * stores the phone preferences the screen reads and fetches the code from the backend outbox. The
 * tests cover a correct code that signs in and opens Main2Activity, and refusals for an empty,
 * wrong or offline entry. They also cover the edit-number link back to Login and reading the code
 * from an incoming SMS. That SMS is built as raw 3GPP bytes by pdu and pack, and sms hands it
 * straight to OtpReader.
 */
package com.eltanor;

import static com.eltanor.LoginTest.snackbarText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.eltanor.helper.OtpReader;
import com.eltanor.helper.Preferences;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class VerificationPageTest extends BackendTest {

    @Before
    public void grantLocationAndSms() {
        // Runs before each test; theCodeIsReadFromTheSmsOfTheSenderOnly denies RECEIVE_SMS again
        // so the screen has to request it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.RECEIVE_SMS);
    }

    /** Requests a code for the phone and stores "phone"/"num" as Login does; returns the code. */
    static String requestCode(String phone) throws Exception {
        call("POST", "commonAppApi/login_otp_generate/", "phone_number", phone, "isd_code", "855", "country_id", "1", "role_id", "2", "langC", "en");
        Context c = RuntimeEnvironment.getApplication();
        new Preferences(c).storeStringPreference(c, "phone", phone);
        // "num" is the ISD code joined to the number, and theCodeSignsInAndOpensHome checks that
        // the screen's digit text ends with it.
        new Preferences(c).storeStringPreference(c, "num", "855" + phone);
        return call("GET", "outbox?phone=" + phone).getString("code");
    }

    @Test
    public void theCodeSignsInAndOpensHome() throws Exception {
        String code = requestCode("70000301");
        VerificationPage a = Robolectric.buildActivity(VerificationPage.class).setup().get();
        assertTrue(((TextView) a.findViewById(R.id.digit)).getText().toString().endsWith("85570000301"));
        ((TextView) a.findViewById(R.id.txt_pin_entry)).setText(code);
        a.findViewById(R.id.verify).performClick();

        // Verify completes asynchronously; peek does not consume the started intent, so
        // getNextStartedActivity below still returns it.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(Main2Activity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        Preferences p = new Preferences(a);
        String uid = p.getStringPreference(a, "uid"), id = p.getStringPreference(a, "session_id");
        // The stored session id and uid must be accepted by users_record_details, which proves
        // sign-in saved a working session rather than just switching screens.
        assertEquals("true", call("POST", "commonAppApi/users_record_details/", "session_user_id", id, "session_unique_uuid", uid).getString("status"));
    }

    @Test
    public void emptyWrongOrOfflineCodeIsRefused() throws Exception {
        String code = requestCode("70000302");
        VerificationPage a = Robolectric.buildActivity(VerificationPage.class).setup().get();
        TextView pin = a.findViewById(R.id.txt_pin_entry);
        a.findViewById(R.id.verify).performClick();
        // An empty entry must be refused with the missing-field snackbar before any code is
        // checked.
        waitFor(() -> a.getString(R.string.missing_field).equals(snackbarText(a)));

        // Chooses a code that cannot match the real one: "2222" when the code is "1111", otherwise
        // "1111".
        pin.setText(code.equals("1111") ? "2222" : "1111");
        a.findViewById(R.id.verify).performClick();
        waitFor(() -> "Invalid verification code".equals(snackbarText(a)));

        // With no active network the screen treats itself as offline, so even the correct code
        // must be refused. No activity may start, and uid must stay empty.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pin.setText(code);
        a.findViewById(R.id.verify).performClick();
        waitFor(() -> "Please check your internet connectivity".equals(snackbarText(a)));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("", new Preferences(a).getStringPreference(a, "uid"));
    }

    @Test
    public void editNumberGoesBackToLogin() {
        VerificationPage a = Robolectric.buildActivity(VerificationPage.class).setup().get();
        a.findViewById(R.id.edt_mobile).performClick();
        assertEquals(Login.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Besides starting Login, the screen must finish itself.
        assertTrue(a.isFinishing());
    }

    /** A GSM SMS-DELIVER PDU from an alphanumeric sender, 7-bit text. */
    static byte[] pdu(String sender, String text) {
        byte[] from = pack(sender), body = pack(text);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);
        out.write(4);
        // The sender length is counted in semi-octets, so twice the packed byte count. For
        // example, "IM-OTHER" has 8 characters, packs into 7 bytes and is written as 14.
        out.write(from.length * 2);
        out.write(0xD0);
        out.write(from, 0, from.length);
        out.write(0);
        out.write(0);
        out.write(new byte[] {0x42, 0x10, 0x10, 0x21, 0, 0, 0}, 0, 7);
        // The user-data length counts characters, not bytes: 8 characters are written as 8 even
        // though they pack into 7 bytes.
        out.write(text.length());
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    static byte[] pack(String s) {
        // Seven bits per character, rounded up to whole bytes: 8 characters need (56 + 7) / 8 = 7
        // bytes, and 1 character needs 1.
        byte[] b = new byte[(s.length() * 7 + 7) / 8];
        for (int i = 0, p = 0; i < s.length(); i++, p += 7) {
            // Character i starts at bit p = 7i, at bit p % 8 of byte p / 8. The compound |=
            // narrows to byte, so bits shifted past bit 7 are dropped here.
            b[p / 8] |= s.charAt(i) << (p % 8);
            // From a bit offset above 1, seven bits run past the byte. For example, i = 1 gives p
            // = 7: byte 0 gets the lowest bit in its top position, and byte 1 gets the other six
            // through a right shift by 1.
            if (p % 8 > 1) {
                b[p / 8 + 1] |= s.charAt(i) >> (8 - p % 8);
            }
        }
        return b;
    }

    static void sms(String sender, String text) {
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {pdu(sender, text)}).putExtra("format", "3gpp");
        // The receiver is called directly with a 3gpp SMS_RECEIVED intent instead of a sent
        // broadcast.
        new OtpReader().onReceive(RuntimeEnvironment.getApplication(), sms);
    }

    @Test
    public void theCodeIsReadFromTheSmsOfTheSenderOnly() throws Exception {
        String code = requestCode("70000303");
        // The full outbox message is reused for both senders, so only the sender differs between
        // the two deliveries.
        String text = call("GET", "outbox?phone=70000303").getString("text");
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECEIVE_SMS);
        VerificationPage a = Robolectric.buildActivity(VerificationPage.class).setup().get();
        assertTrue(Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.RECEIVE_SMS));
        TextView pin = a.findViewById(R.id.txt_pin_entry);
        sms("IM-OTHER", text);
        assertEquals("", pin.getText().toString());
        sms("IM-BIKCLB", text);
        // The message from the other sender left the entry empty; the same text from the expected
        // sender must fill in exactly the code.
        assertEquals(code, pin.getText().toString());
    }
}
