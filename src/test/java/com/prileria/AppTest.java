package com.prileria;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;

import app.horoscope.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The tests' host: the start's device set-up (Device) before each test. The app keeps its
 * settings in static fields, which outlive a test, so those are set back as a fresh start has them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.ResourceNames.class)
public abstract class AppTest {
    protected final Context context = RuntimeEnvironment.getApplication();
    protected SharedPreferences prefs;

    @Before
    public void startDevice() {
        // Device settings are set again for every test. The AppUtils statics below are reset by
        // hand, since they outlive each test.
        Device.setUp();
        AppUtils.setAdsEnabled(true);
        AppUtils.setSavedDate("");
        // Without this property no config file is read and fetches fail, unless a test calls
        // remoteConfig.
        System.clearProperty("remoteconfig.file");
        prefs = context.getSharedPreferences(AppUtils.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Stores a user whose birth date lies the given number of days back, as Settings does. */
    protected void storeUser(String name, int daysSinceBirth) {
        // The long literal keeps the product in long. In int it would overflow past 24 days (2^31
        // / 86400000 is about 24.8).
        String birthDate = new SimpleDateFormat("ddMMyyyy").format(new Date(System.currentTimeMillis() - daysSinceBirth * 86400000L));
        // commit is synchronous, so the screen started next reads these values.
        prefs.edit().putString(AppUtils.NAME_KEY, name).putString(AppUtils.BIRTHDATE_KEY, birthDate).commit();
        AppUtils.setBirthDate(birthDate);
    }

    /** The remote config values that the next fetch reads. */
    protected static void remoteConfig(String... values) throws IOException {
        // Each call makes a new temp file, deleted when the JVM exits. The property points at the
        // latest one.
        File file = File.createTempFile("remoteconfig", ".properties");
        file.deleteOnExit();
        // One value per line, the properties format the fetch reads.
        Files.write(file.toPath(), String.join("\n", values).getBytes());
        System.setProperty("remoteconfig.file", file.getPath());
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Runs what the main looper has due within the given time; no test may reach an exit. */
    protected static void idle(long millis) {
        // The clock advances by millis, and only tasks due within that span run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The sorry toast shows and the exit waits 2.5 s; it is never run here. */
    protected static void assertExitIn2500ms(Activity activity) {
        assertEquals(activity.getString(R.string.toast_sorry), ShadowToast.getTextOfLatestToast());
        // The exit is the last scheduled task, due 2500 ms from now. The clock is not advanced, so
        // it never runs.
        assertEquals(SystemClock.uptimeMillis() + 2500, shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis());
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
