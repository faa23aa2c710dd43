/*
 * Plays a trip through to its review. An order is placed and the driver screen opened, then the
 * backend completes the trip and the driver's overall rating is read. The review screen must hold
 * back a submit until a rating is set. It then returns home, and the driver's overall rating must
 * differ from the value read at completion.
 */
package com.eltanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ReviewPageTest extends BackendTest {

    @Test
    public void theReviewOfTheCompletedTripRatesTheDriverAndGoesHome() throws Exception {
        String orderId = DriverInfoTest.placeOrder("70501001", 11.553, 104.903, false);
        DriverInfo trip = Robolectric.buildActivity(DriverInfo.class, new Intent().putExtra("tag", "tag")).setup().get();
        // The trip is completed only after the driver screen shows a name.
        waitFor(() -> !((TextView) trip.findViewById(R.id.name)).getText().toString().isEmpty());
        call("POST", "driver/complete", "order_id", orderId);
        String rating = api("supplierAppApi/fetch_driver_details", "order_id", orderId)
                .getJSONObject("data").getJSONObject("driver").getString("over_all_rating");

        ReviewPage activity = Robolectric.buildActivity(ReviewPage.class).setup().get();
        RecyclerView reasons = activity.findViewById(R.id.recycle_review);
        // Four reasons are listed, the first being "Polite driver".
        waitFor(() -> reasons.getChildCount() == 4);
        assertEquals("Polite driver", ((TextView) reasons.getChildAt(0).findViewById(R.id.txt_rating_reason)).getText().toString());
        activity.findViewById(R.id.btn_submit).performClick();
        // Submitting with nothing chosen gives the select_rating snackbar.
        assertEquals(activity.getString(R.string.select_rating), snackbar(activity));
        // With a reason chosen but no star rating, submitting opens no dialog.
        reasons.getChildAt(0).performClick();
        activity.findViewById(R.id.btn_submit).performClick();
        assertNull(ShadowDialog.getLatestDialog());

        ((RatingBar) activity.findViewById(R.id.rating_bar)).setRating(1);
        // A one-star rating lets the submit go through, ending on the home screen with a changed
        // overall rating.
        activity.findViewById(R.id.btn_submit).performClick();

        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(Main2Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNotEquals(rating, api("supplierAppApi/fetch_driver_details", "order_id", orderId)
                .getJSONObject("data").getJSONObject("driver").getString("over_all_rating"));
    }
}
