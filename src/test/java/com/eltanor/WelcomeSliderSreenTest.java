/*
 * Checks the welcome slider. Once sliderAdapter is set, the pager must have as many pages as the
 * activity's list, and the login button must start Login. The dot row must hold three dots whose
 * colours follow the current page.
 */
package com.eltanor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WelcomeSliderSreenTest extends BackendTest {

    @Test
    public void bannersReplaceTheSlidesAndLoginOpensLogin() throws Exception {
        WelcomeSliderSreen activity = Robolectric.buildActivity(WelcomeSliderSreen.class).setup().get();
        waitFor(() -> activity.sliderAdapter != null);
        assertEquals(activity.list.size(), activity.viewPager.getAdapter().getCount());

        activity.findViewById(R.id.login).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void dotsFollowTheBannersAndThePage() throws Exception {
        WelcomeSliderSreen activity = Robolectric.buildActivity(WelcomeSliderSreen.class).setup().get();
        LinearLayout dots = activity.findViewById(R.id.layoutDots);
        waitFor(() -> dots.getChildCount() == 3);

        activity.viewPager.setCurrentItem(1, false);
        // After a jump to page 1 without animation, dot 0 must have one text colour and dot 1
        // another. This shows the colours track the selected page, not just the first.
        assertEquals(0x66000000, ((TextView) dots.getChildAt(0)).getCurrentTextColor());
        assertEquals(0xFFFFFFFF, ((TextView) dots.getChildAt(1)).getCurrentTextColor());
    }
}
