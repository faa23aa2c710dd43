/*
 * Tests the parcel details screen, which prices a trip and takes attachments before placing an
 * order. start signs in, stores the vehicle id and registers the Documents provider. It then opens
 * the screen for a trip built by VehichleSelectionTest.trip and returns once the fare is shown.
 * pick and pickMany answer the attach button's chooser with one or several document URIs. The
 * tests check fee text, checkboxes, dialogs, toasts, list sizes and the order left on the server.
 * The vehicle field must be set before start, because start copies it into both the preferences
 * and the intent.
 */
package com.eltanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.eltanor.helper.Preferences;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ParcelInfoPageTest extends BackendTest {
    ParcelInfoPage activity;
    /**
     * Read only by start. A test that needs another vehicle changes it first, as the
     * discounted-vehicle test does with "2".
     */
    String vehicle = "1";

    /** Picked documents: the name's ending gives the type, "big" files are 11 MB, the content is a PNG. */
    public static class Documents extends ContentProvider {
        @Override
        public String getType(Uri uri) {
            // The type comes from the URI's last segment. ".png", ".pdf" and ".doc" map to their
            // MIME types, and anything else, such as "notes.txt", reports text/plain.
            String name = uri.getLastPathSegment();
            return name.endsWith(".png") ? "image/png" : name.endsWith(".pdf") ? "application/pdf"
                    : name.endsWith(".doc") ? "application/msword" : "text/plain";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            // One row named after the URI's last segment. Names starting with "big" report 11 <<
            // 20 = 11,534,336 bytes; every other name reports 2048.
            cursor.addRow(new Object[]{uri.getLastPathSegment(), uri.getLastPathSegment().startsWith("big") ? 11 << 20 : 2048});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Names starting with "gone" still list and report a type, but fail when opened. Every
            // other name opens the same vehicle.png stub, read-only.
            if (uri.getLastPathSegment().startsWith("gone")) throw new java.io.FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(new File("stubs/server/public/vehicle.png"), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    void start(String phone, boolean twoDrops) throws Exception {
        signIn(phone);
        // The vehicle id is written to preferences as well as to the intent extra.
        new Preferences(RuntimeEnvironment.getApplication()).storeStringPreference(RuntimeEnvironment.getApplication(), "vehicle_selection_id", vehicle);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(Documents.class, "eltanor.documents");
        Intent intent = VehichleSelectionTest.trip(ParcelInfoPage.class, 11.56, 104.92, twoDrops).putExtra("vehicle_selection_id", vehicle);
        activity = Robolectric.buildActivity(ParcelInfoPage.class, intent).setup().get();
        // start returns only once the fare text begins with "Delivery fee: ".
        waitFor(() -> text(R.id.fare).startsWith("Delivery fee: "));
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
    }

    /** Taps the attach button and picks the named document. */
    void pick(int attach, String name) {
        // If the tap starts no activity, chooser is null and no result is delivered; the toast
        // checks that follow then show what the screen did instead.
        click(attach);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        if (chooser != null) {
            shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://eltanor.documents/" + name)));
        }
    }

    /** Taps the attach button and picks the named documents at once. */
    void pickMany(int attach, String... names) {
        click(attach);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The first URI creates the ClipData with an empty label and the rest are added as items,
        // so names must hold at least one entry. No single data URI is set on the result.
        ClipData clip = ClipData.newRawUri("", Uri.parse("content://eltanor.documents/" + names[0]));
        for (int i = 1; i < names.length; i++) {
            clip.addItem(new ClipData.Item(Uri.parse("content://eltanor.documents/" + names[i])));
        }
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, picked);
    }

    int count(int list) {
        // Counts the adapter's items rather than the views on screen, so it can be read before
        // layout.
        return ((RecyclerView) activity.findViewById(list)).getAdapter().getItemCount();
    }

    Dialog dialogWith(int view) throws Exception {
        // Waits for a showing dialog that contains the wanted view, so a closing dialog or a
        // different dialog is not returned.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(view) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void confirmPlacesThePricedOrderWithItsAttachments() throws Exception {
        start("70500701", false);
        // For this trip the screen shows 1.56 KM and a fee of 2.12 USD.
        assertEquals("Distance: 1.56 KM", text(R.id.distance));
        assertEquals("Delivery fee: 2.12 USD", text(R.id.fare));
        pick(R.id.img_attach1, "parcel.png");
        // One single pick and one double pick give three attachments in the first list.
        pickMany(R.id.img_attach1, "invoice.pdf", "list.doc");
        assertEquals(3, count(R.id.recycle_attach1));

        click(R.id.btn_confirm);

        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DriverInfo.class.getName(), next.getComponent().getClassName());
        // The trip screen opens with tag "tag", the pickup and first-drop coordinates are stored
        // in preferences, and the new order reports status "1".
        assertEquals("tag", next.getStringExtra("tag"));
        Preferences preferences = new Preferences(activity);
        assertEquals("11.56", preferences.getStringPreference(activity, "pickup_lat"));
        assertEquals("104.93", preferences.getStringPreference(activity, "drop1_lon"));
        assertEquals("1", DriverInfoTest.status(preferences.getStringPreference(activity, "order_id")));
    }

    @Test
    public void anAttachmentThatCannotBeReadPlacesNoOrder() throws Exception {
        start("70500706", false);
        // The pick itself goes through, because this name fails only when the provider is asked to
        // open the file.
        pick(R.id.img_attach1, "gone.png");

        click(R.id.btn_confirm);

        // Once the dialog closes, there is no toast and no started screen.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void cashOnHandFeeDialogAndCoupons() throws Exception {
        start("70500702", false);
        ((EditText) activity.findViewById(R.id.cash_location1)).setText("10");
        click(R.id.r_cash_on_hand_ist);
        // Declining keeps 2.12 USD and moves the choice to the pipay checkbox.
        dialogWith(R.id.no).findViewById(R.id.no).performClick();
        assertEquals("Delivery fee: 2.12 USD", text(R.id.fare));
        assertTrue(((CheckBox) activity.findViewById(R.id.check_pipay_ist)).isChecked());
        assertFalse(((CheckBox) activity.findViewById(R.id.check_cashonhand_ist)).isChecked());

        click(R.id.r_cash_on_hand_ist);
        dialogWith(R.id.yes).findViewById(R.id.yes).performClick();
        // Accepting shows the old and new fee together, 2.12 then 2.16. The label is written
        // "Delivery fee :" with a space before the colon.
        assertEquals("Delivery fee : 2.12 2.16 USD", text(R.id.fare));

        click(R.id.r_transfer_by_papay_ist);
        click(R.id.coupon_pop);
        Dialog coupon = dialogWith(R.id.enter_coupon);
        // An empty coupon is refused with the input_coupon toast; "NOPE" is then refused with
        // "Invalid coupon".
        coupon.findViewById(R.id.coupon_ok).performClick();
        assertEquals(activity.getString(R.string.input_coupon), ShadowToast.getTextOfLatestToast());
        ((EditText) coupon.findViewById(R.id.enter_coupon)).setText("NOPE");
        coupon.findViewById(R.id.coupon_ok).performClick();
        waitFor(() -> "Invalid coupon".equals(ShadowToast.getTextOfLatestToast()));

        click(R.id.coupon_pop);
        coupon = dialogWith(R.id.enter_coupon);
        ((EditText) coupon.findViewById(R.id.enter_coupon)).setText("WELCOME10");
        // A valid code brings the fare text to 1.91, and the old 2.12 stays in the text under a
        // strikethrough span.
        coupon.findViewById(R.id.coupon_ok).performClick();
        waitFor(() -> text(R.id.fare).contains("1.91"));
        Spanned fare = (Spanned) ((TextView) activity.findViewById(R.id.fare)).getText();
        StrikethroughSpan strike = fare.getSpans(0, fare.length(), StrikethroughSpan.class)[0];
        assertEquals("2.12", fare.subSequence(fare.getSpanStart(strike), fare.getSpanEnd(strike)).toString());
    }

    @Test
    public void aDiscountedVehicleAddsNoCashOnHandFee() throws Exception {
        // Vehicle "2" is priced at 2.94 USD. It takes cash on hand with its checkbox set, shows no
        // dialog and adds no fee.
        vehicle = "2";
        start("70500705", false);
        assertEquals("Delivery fee: 2.94 USD", text(R.id.fare));

        click(R.id.r_cash_on_hand_ist);

        assertTrue(((CheckBox) activity.findViewById(R.id.check_cashonhand_ist)).isChecked());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Delivery fee: 2.94 USD", text(R.id.fare));
    }

    @Test
    public void confirmWithoutWhoPaysIsRefused() throws Exception {
        start("70500703", false);
        // Tapping the receiver box checks the receiver and clears the sender. Tapping the receiver
        // checkbox again clears it, so no payer is chosen.
        click(R.id.reciever_box2);
        assertTrue(((CheckBox) activity.findViewById(R.id.check_receiver)).isChecked());
        assertFalse(((CheckBox) activity.findViewById(R.id.checksender_pay)).isChecked());
        click(R.id.check_receiver);

        click(R.id.btn_confirm);

        // Confirm then stops with the who_pays_not_selected toast and starts nothing.
        assertEquals(activity.getString(R.string.who_pays_not_selected), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void attachmentsRefuseWrongTypeSizeDuplicatesAndASixthAndTheCrossRemoves() throws Exception {
        // Two drops are used, so the second attachment list exists alongside the first.
        start("70500704", true);
        pick(R.id.img_attach1, "a.png");
        // Each refusal shows a toast and leaves the list at one item: a repeated name, a
        // text/plain file and an 11 MB "big" file.
        pick(R.id.img_attach1, "a.png");
        assertEquals(activity.getString(R.string.file_already), ShadowToast.getTextOfLatestToast());
        pick(R.id.img_attach1, "notes.txt");
        assertEquals(activity.getString(R.string.only_selected_files), ShadowToast.getTextOfLatestToast());
        pick(R.id.img_attach1, "big.pdf");
        assertEquals(activity.getString(R.string.maximum_file_size), ShadowToast.getTextOfLatestToast());
        assertEquals(1, count(R.id.recycle_attach1));
        for (String name : new String[]{"b.png", "c.pdf", "d.doc", "e.pdf"}) {
            pick(R.id.img_attach1, name);
        }
        // Five files fill the list, and a sixth is refused with the upload-limit toast.
        assertEquals(5, count(R.id.recycle_attach1));
        pick(R.id.img_attach1, "f.png");
        assertEquals(activity.getString(R.string.upload_limit_file), ShadowToast.getTextOfLatestToast());
        assertEquals(5, count(R.id.recycle_attach1));

        RecyclerView first = activity.findViewById(R.id.recycle_attach1);
        waitFor(() -> first.getChildCount() > 0);
        View cross = first.getChildAt(0).findViewById(R.id.cross_image);
        // Two taps on the same cross remove only one attachment, from five to four. Picking
        // "a.png" again is then accepted, bringing the list back to five.
        cross.performClick();
        cross.performClick();
        assertEquals(4, count(R.id.recycle_attach1));
        pick(R.id.img_attach1, "a.png");
        assertEquals(5, count(R.id.recycle_attach1));

        // The second list keeps its own duplicate check. "a.png" is accepted there even though the
        // first list holds it, but a second "a.png" is refused.
        pick(R.id.img_attach2, "a.png");
        pick(R.id.img_attach2, "a.png");
        assertEquals(activity.getString(R.string.file_already), ShadowToast.getTextOfLatestToast());
        assertEquals(1, count(R.id.recycle_attach2));
        RecyclerView second = activity.findViewById(R.id.recycle_attach2);
        waitFor(() -> second.getChildCount() > 0);
        View crossSecond = second.getChildAt(0).findViewById(R.id.cross_image_second);
        crossSecond.performClick();
        // Two taps on the second list's cross leave it empty.
        crossSecond.performClick();
        assertEquals(0, count(R.id.recycle_attach2));
    }
}
