package com.eltanor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start example (not one of the tests): starts the backend stand-in, launches the launcher
 * activity under Robolectric and prints what its screen shows.
 * Run: mvn -q test -Dtest=StartApp
 */
public class StartApp extends BackendTest {

    @Test
    public void start() throws Exception {
        WelcomeSliderSreen activity = Robolectric.buildActivity(WelcomeSliderSreen.class).setup().visible().get();
        waitFor(() -> activity.sliderAdapter != null);
        System.out.println("Screen " + activity.getClass().getSimpleName() + " (backend " + System.getProperty("base_url") + "):");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
