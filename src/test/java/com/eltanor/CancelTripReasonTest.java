/*
 * Tests the cancel-reason screen, which shows four reasons. Submitting without a choice shows the
 * select_reason snackbar. Submitting with a choice sets the backend order's status to "4" and
 * opens Main2Activity. The order cancelled is the one whose id placeOrder stored, unless the
 * intent carries an order_id extra.
 */
package com.eltanor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.eltanor.helper.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class CancelTripReasonTest extends BackendTest {

    /**
     * The screen is only used once its four reason rows are laid out.
     */
    CancelTripReason start(Intent intent) throws Exception {
        CancelTripReason activity = Robolectric.buildActivity(CancelTripReason.class, intent).setup().get();
        RecyclerView reasons = activity.findViewById(R.id.recycle_cancel);
        waitFor(() -> reasons.getChildCount() == 4);
        return activity;
    }

    @Test
    public void theChosenReasonCancelsTheStoredOrderAndGoesHome() throws Exception {
        // No order_id extra is given, so the screen has only the order id that placeOrder stored
        // in preferences.
        String orderId = DriverInfoTest.placeOrder("70500901", 11.56, 104.92, false);
        CancelTripReason activity = start(new Intent());
        RecyclerView reasons = activity.findViewById(R.id.recycle_cancel);
        assertEquals("Booked by mistake", ((TextView) reasons.getChildAt(1).findViewById(R.id.txt_reason)).getText().toString());

        // Clicking the row itself selects the reason. The other test clicks the row's check box
        // instead.
        reasons.getChildAt(1).performClick();
        activity.findViewById(R.id.btn_submit).performClick();

        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(Main2Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("4", DriverInfoTest.status(orderId));
    }

    @Test
    public void aReasonIsRequiredAndTheOrderExtraWinsOverTheStoredOrder() throws Exception {
        String given = DriverInfoTest.placeOrder("70500902", 11.56, 104.92, false);
        String stored = DriverInfoTest.placeOrder("70500902", 11.56, 104.92, false);
        // A cancel_id stored in preferences does not count as a choice: submitting still shows the
        // select_reason snackbar.
        new Preferences(RuntimeEnvironment.getApplication()).storeStringPreference(RuntimeEnvironment.getApplication(), "cancel_id", "2");
        CancelTripReason activity = start(new Intent().putExtra("order_id", given));

        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals(activity.getString(R.string.select_reason), snackbar(activity));

        ((RecyclerView) activity.findViewById(R.id.recycle_cancel)).getChildAt(0).findViewById(R.id.check_id).performClick();
        activity.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("4", DriverInfoTest.status(given));
        // The second order is the one whose id sits in preferences. Its status stays "1", which
        // shows the intent extra took precedence.
        assertEquals("1", DriverInfoTest.status(stored));
    }
}
