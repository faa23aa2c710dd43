package com.eltanor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import com.eltanor.helper.Preferences;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the tests: starts the backend stand-in (stubs/server) once per JVM on a free port and
 * points the app's "base_url" setting at it before any app class reads it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        // The lock on System.class and the property check together let only one server start per
        // JVM. Test classes that run later, or at the same time, see base_url already set and
        // reuse that server.
        synchronized (System.class) {
            if (System.getProperty("base_url") != null) {
                return;
            }
            // The script receives "0" as an argument. The port it actually listens on is read from
            // the first line of its output, not taken from this argument.
            Process process = new ProcessBuilder("node", new File("stubs/server/server.js").getAbsolutePath(), "0")
                    .redirectErrorStream(true).start();
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            String line = out.readLine();
            // The first output line must begin with "listening ". If it is null, the process
            // closed its output before announcing itself, and the message shows whatever line did
            // arrive.
            assertTrue("backend did not start: " + line, line != null && line.startsWith("listening "));
            // stderr is merged into stdout, and this thread keeps reading that stream after the
            // first line. Without it, the child could block once the pipe buffer fills. The thread
            // is a daemon, so it never keeps the JVM alive.
            Thread drain = new Thread(() -> {
                try {
                    while (out.readLine() != null) { }
                } catch (Exception ignored) { }
            });
            drain.setDaemon(true);
            drain.start();
            // The node process is destroyed when the JVM exits, because nothing else stops it.
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            System.setProperty("base_url", "http://127.0.0.1:" + line.substring(10).trim() + "/");
        }
    }

    /** Runs the main looper, its clock following real time, until the condition holds (15 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time and is checked before each pause, so a condition that
        // never holds fails with "timed out" about 15 s later.
        long deadline = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            // Robolectric's paused main looper only runs delayed tasks when its clock is moved.
            // Moving it 10 ms for each 10 ms of real sleep keeps the app's timers roughly in step
            // with the backend's real-time behaviour.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** A request straight to the backend, as the driver's side or a test's set-up would make it. */
    public static JSONObject call(String method, String path, String... form) throws Exception {
        // form is a flat list of name and value pairs. Only the values are URL-encoded. For
        // example, ("a","1","b","x y") gives "a=1&b=x+y". An odd-length list throws at form[i +
        // 1].
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("base_url") + path).openConnection();
        connection.setRequestMethod(method);
        // Only POST sends the body. For GET the form is built but never sent, so GET parameters
        // must go in the path, as signIn does with "outbox?phone=".
        if (method.equals("POST")) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // For a status of 400 or above, getInputStream would throw, so the error stream is read
        // instead. Error replies are then still returned as JSON objects.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream(), StandardCharsets.UTF_8))) {
            StringBuilder text = new StringBuilder();
            // Line breaks are dropped while joining lines; JSON allows them only between tokens,
            // where they carry no meaning. The reply must be a single JSON object, or JSONObject
            // throws.
            for (String l; (l = in.readLine()) != null; ) {
                text.append(l);
            }
            return new JSONObject(text.toString());
        }
    }

    /**
     * Signs the phone in through the backend (code request, code from the outbox, login) and
     * stores the session as VerificationPage does; returns the user's id.
     */
    public static String signIn(String phone) throws Exception {
        // This and the login post send the same role_id "2" and langC "en". The verification code
        // is then taken from the backend's outbox endpoint instead of a message to the phone.
        call("POST", "commonAppApi/login_otp_generate/", "phone_number", phone, "isd_code", "855", "country_id", "1", "role_id", "2", "langC", "en");
        String code = call("GET", "outbox?phone=" + phone).getString("code");
        JSONObject login = call("POST", "commonAppApi/login/", "verification_code", code, "role_id", "2", "device_token", "", "phone_number", phone, "langC", "en");
        Preferences preferences = new Preferences(RuntimeEnvironment.getApplication());
        String id = login.getJSONObject("data").getString("id");
        // session_id and uid are the two keys that api reads back to build its session fields.
        preferences.storeStringPreference(RuntimeEnvironment.getApplication(), "session_id", id);
        preferences.storeStringPreference(RuntimeEnvironment.getApplication(), "uid", login.getString("device_uuid"));
        preferences.storeStringPreference(RuntimeEnvironment.getApplication(), "phone", phone);
        return id;
    }

    /** A backend call with the stored session added. */
    public static JSONObject api(String path, String... form) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Preferences preferences = new Preferences(context);
        // The session pairs go first, followed by the caller's form. For example, a two-element
        // form gives six elements: session_user_id, its id, session_unique_uuid, its uid, and then
        // the form pair. Every api call is a POST.
        String[] all = new String[form.length + 4];
        System.arraycopy(new String[]{"session_user_id", preferences.getStringPreference(context, "session_id"),
                "session_unique_uuid", preferences.getStringPreference(context, "uid")}, 0, all, 0, 4);
        System.arraycopy(form, 0, all, 4, form.length);
        return call("POST", path, all);
    }

    /** The text of the snackbar the screen shows, waiting for it to appear. */
    public static String snackbar(Activity screen) throws Exception {
        // The view is looked up in the whole decor view because a snackbar attaches there rather
        // than to the activity's content layout.
        waitFor(() -> screen.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text) != null);
        return ((TextView) screen.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }
}
