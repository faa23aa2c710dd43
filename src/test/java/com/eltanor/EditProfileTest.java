/*
 * Drives the profile screen against the test backend and checks what each action leaves behind:
 * toasts, snackbars, stored preferences, started screens and the server record. open signs a
 * number in, stores a first and last name on the server, builds the activity and waits until its
 * country spinner has a selection. Each test then edits fields or taps a control. The picture
 * picker is fed by two content providers. One reports a PNG type and the other reports none, so
 * the upload can be compared with and without a known type. Tests that pick a picture register
 * their provider before calling open.
 */
package com.eltanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.TextView;

import com.eltanor.helper.Preferences;

import java.io.File;
import java.io.FileNotFoundException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class EditProfileTest extends BackendTest {

    /**
     * Saves a basic profile for the id that signIn returns, with is_same_number sent as "true", so
     * the screen has a stored profile to load. The wait on the spinner's selected view is what the
     * callers rely on when they read the country list right after open.
     */
    static EditProfile open(String phone) throws Exception {
        String id = signIn(phone);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        api("commonAppApi/save_basic_info/" + id, "first_name", "Dara", "last_name", "Sok", "is_same_number", "true");
        EditProfile activity = Robolectric.buildActivity(EditProfile.class).setup().get();
        waitFor(() -> activity.sp.getSelectedView() != null);
        return activity;
    }

    @Test
    public void profileAndCountriesLoadAndSavingTheSameNumberGoesHome() throws Exception {
        EditProfile activity = open("96120401");
        assertEquals("Dara", activity.firstname.getText().toString());
        assertEquals("Sok", activity.lastname.getText().toString());
        assertEquals("96120401", activity.phone.getText().toString());
        // The backend list gives four countries, and the profile's own code, 855, is the one
        // selected.
        assertEquals(4, activity.sp.getCount());
        assertEquals("855", ((TextView) activity.sp.getSelectedView().findViewById(R.id.txt)).getText().toString());

        // Only the last name changes and the number stays the same, so the save ends on the home
        // screen rather than in verification.
        activity.lastname.setText("Sokha");
        activity.submit.performClick();

        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Profile updated", ShadowToast.getTextOfLatestToast());
        assertEquals(Main2Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyNameIsRefusedAndANewNumberGoesToVerification() throws Exception {
        EditProfile activity = open("96120402");
        // An empty first name is refused with the missing-field snackbar.
        activity.firstname.setText("");
        activity.submit.performClick();
        assertEquals(activity.getString(R.string.missing_field), snackbar(activity));

        activity.firstname.setText("Dara");
        // A number other than the saved one leads to verification. The stored "num" is the
        // selected country code joined to the typed number: "855" + "96120403" gives
        // "85596120403". The uid preference is emptied.
        activity.phone.setText("96120403");
        activity.submit.performClick();

        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(VerificationPage.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Preferences preferences = new Preferences(activity);
        assertEquals("96120403", preferences.getStringPreference(activity, "phone"));
        assertEquals("85596120403", preferences.getStringPreference(activity, "num"));
        assertEquals("", preferences.getStringPreference(activity, "uid"));
        // The backend's outbox holds a four-digit code for the new number, matched by the pattern
        // \d{4}.
        assertTrue(call("GET", "outbox?phone=96120403").getString("code").matches("\\d{4}"));
    }

    @Test
    public void savingAProfileThatNeverLoadedIsRefused() throws Exception {
        // There is no signIn here, so no profile exists to load. The test waits for the latest
        // dialog to close and then fills every field by hand, yet submitting still shows the
        // no-network snackbar.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        EditProfile activity = Robolectric.buildActivity(EditProfile.class).setup().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        activity.firstname.setText("Dara");
        activity.lastname.setText("Sok");
        activity.phone.setText("96120407");

        activity.submit.performClick();

        assertEquals(activity.getString(R.string.no_network), snackbar(activity));
    }

    @Test
    public void aProfileWithoutACountryCodeKeepsItsOwnEntryFirst() throws Exception {
        EditProfile activity = open("96120405");
        // With the country short name cleared and the code set to "999", onPostExecute is fed the
        // backend country list directly. The expected result is four entries with the "999" entry
        // first.
        activity.s_country_smallname = null;
        activity.c_code = "999";

        activity.new OkHttpCountrycode().onPostExecute(call("GET", "commonAppApi/country_list/").toString());

        assertEquals(4, activity.countryModels.size());
        assertEquals("999", activity.countryModels.get(0).getCountry_isd_code());
    }

    @Test
    public void pickedPictureIsUploaded() throws Exception {
        Robolectric.setupContentProvider(Gallery.class, "com.eltanor.gallery");
        EditProfile activity = open("96120404");

        // Tapping the picture must start an ACTION_PICK intent. receiveResult hands that same
        // intent back with RESULT_OK and the gallery URI, as though the user had chosen the PNG.
        activity.profle_pic.performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.eltanor.gallery/1")));

        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Profile picture updated", ShadowToast.getTextOfLatestToast());
        // After the upload, the server record's profile_picture path contains "/uploads/".
        assertTrue(api("commonAppApi/users_record_details").getJSONObject("data")
                .getString("profile_picture").contains("/uploads/"));
    }

    @Test
    public void aPictureOfUnknownTypeIsNotSentWithoutTheSession() throws Exception {
        // The pick flow is the same as above, but this provider's getType returns null. Once the
        // dialog closes, no toast at all has been shown.
        Robolectric.setupContentProvider(UntypedGallery.class, "com.eltanor.gallery");
        EditProfile activity = open("96120406");

        activity.profle_pic.performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.eltanor.gallery/1")));

        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** The same gallery, with a provider that reports no type. */
    public static class UntypedGallery extends Gallery {
        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /** A gallery with one small PNG. */
    public static class Gallery extends ContentProvider {
        /**
         * The relative path is resolved against the process working directory, so the stub PNG
         * must exist under that directory.
         */
        static final File PNG = new File("stubs/server/public/profile.png").getAbsoluteFile();

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores projection, selection, arguments and order, and returns one row for any URI: the
         * file name as DISPLAY_NAME and its absolute path as DATA.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{PNG.getName(), PNG.getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Every URI opens the same file, read-only.
            return ParcelFileDescriptor.open(PNG, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        /**
         * Insert, delete and update do nothing, because the picker only reads.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
