package com.prileria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start: Robolectric hosts the app as a device would. The launcher opens MainActivity; the
 * screen it leaves shown is printed with the text of its visible views.
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.ResourceNames.class)
public class AppStart {

    @Test
    public void start() throws ClassNotFoundException {
        // The device is set up before the first screen is built, exactly as the tests do.
        Device.setUp();
        Activity shown = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(shown).getNextStartedActivity();
        // On a first start, MainActivity finishes and starts another screen. That one is built
        // from the same intent and printed instead. Only one such hop is followed.
        if (shown.isFinishing() && next != null) {
            // The class is loaded by name from the intent. A name not on the classpath throws
            // ClassNotFoundException.
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            shown = Robolectric.buildActivity(screen, next).setup().get();
        }
        System.out.println("Screen: " + shown.getClass().getSimpleName());
        print(shown.getWindow().getDecorView());
    }

    private static void print(View view) {
        // isShown is false if any ancestor is hidden, so the whole hidden subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty fields print their hint in brackets. A field with neither text nor hint prints
            // "[null]".
            System.out.println("  " + (text.length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
