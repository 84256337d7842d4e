/*
 * Tests the horoscope machine screen by starting it for a stored user born a given number of days
 * ago, pressing start, and advancing the main looper past the box sound to check the arcs, the
 * result ball and the prediction text. Other tests cover the sound toggle, the share link's
 * language suffix, the auto-date dialog, the banner, and the notification area driven by
 * remote-config parameters. Images on the arc and ball views come back wrapped in GifDrawable.
 * shown() unwraps them so Robolectric can report the resource each one was loaded from.
 */
package com.prileria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings.Global;
import android.provider.Settings.Secure;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.horoscope.util.AppUtils;

import java.io.IOException;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import pl.droidsonroids.gif.GifDrawable;

public class PrileRiaTest extends AppTest {
    /**
     * A remote-config parameter passed with every remoteConfig call in these tests, next to the
     * parameters each test sets.
     */
    private static final String NO_UPDATE = "fbrcAppUpdateRequired=1.2.1";
    /**
     * Prefix of the shared and rated store link. The app appends a language suffix: "zh-cn" under
     * a Chinese default locale when the screen starts, and "US" under the US default these tests
     * restore.
     */
    private static final String STORE_LINK = "https://play.google.com/store/apps/details?id=com.prileria&hl=";

    /** A machine for a user born that many days ago, with the start button pressed and the box sound over. */
    private PrileRia reading(int daysSinceBirth) throws IOException {
        storeUser("Ana", daysSinceBirth);
        remoteConfig(NO_UPDATE, "fbrcAdDisplayFactor=1");
        PrileRia machine = start(PrileRia.class);
        machine.startButton.performClick();
        // After 35 ms the box sound is playing, and only after a further Device.SOUND_MS are the
        // arcs and ball set. Waiting for both gives callers the finished reading.
        idle(35 + Device.SOUND_MS);
        return machine;
    }

    /**
     * GifImageView wraps every image it is given in a GifDrawable, so the inner drawable is taken
     * first. Robolectric's shadow of the bare drawable knows the resource id it was created from.
     */
    private static int shown(PrileRia machine, int viewId) {
        Drawable drawable = ((ImageView) machine.findViewById(viewId)).getDrawable();
        if (drawable instanceof GifDrawable) {
            drawable = ((GifDrawable) drawable).getDrawable();
        }
        return shadowOf(drawable).getCreatedFromResId();
    }

    private static String text(PrileRia machine, int viewId) {
        return ((TextView) machine.findViewById(viewId)).getText().toString();
    }


    @Test
    public void dailyReadingShowsTodaysArcsBallAndPrediction() throws IOException {
        // 59 days since birth: today's levels are 3, 2, 1 (total 42), love and health weigh most
        storeUser("Ana", 59);
        remoteConfig(NO_UPDATE, "fbrcAdDisplayFactor=1");
        PrileRia machine = start(PrileRia.class);
        // The ball is hidden before start, so its later visibility shows it comes from the
        // reading.
        View ball = machine.findViewById(R.id.iv_boule_anim_result);
        assertFalse(ball.isShown());
        machine.startButton.performClick();
        assertEquals(View.INVISIBLE, machine.startButton.getVisibility());
        assertEquals(View.VISIBLE, machine.colorArcGif.getVisibility());
        // Pressing start stores today's formatted date as the day whose prediction was seen.
        assertEquals(AppUtils.formatDate(0), prefs.getString(AppUtils.PREDICTION_SEEN_TODAY_KEY, null));
        assertTrue(AppUtils.isSavedDate(AppUtils.formatDate(0)));
        // The sound has started here but the results are not yet shown; they need the rest of
        // Device.SOUND_MS.
        idle(35);
        assertTrue(machine.boxSound.isPlaying());

        idle(Device.SOUND_MS);
        // Each arc drawable is named by arc number and today's level, so levels 3, 2, 1 give
        // arc_1_3, arc_2_2 and arc_3_1. A total of 42 gives ball 2.
        assertEquals(R.drawable.arc_1_3, shown(machine, R.id.iv_arc_1));
        assertEquals(R.drawable.arc_2_2, shown(machine, R.id.iv_arc_2));
        assertEquals(R.drawable.arc_3_1, shown(machine, R.id.iv_arc_3));
        assertEquals(R.drawable.boule_result_animated_sun_2, shown(machine, R.id.iv_boule_anim_result));
        assertEquals(View.INVISIBLE, machine.colorArcGif.getVisibility());
        String prediction = text(machine, R.id.tv_prediction_text);
        // Love weighs most, so its factor opens the prediction and health follows somewhere in the
        // text.
        assertTrue(prediction.startsWith(machine.getString(R.string.prediction_love_factor) + " " + machine.getString(R.string.p_l_3_2)));
        assertTrue(prediction.contains(machine.getString(R.string.prediction_health_factor) + " " + machine.getString(R.string.p_h_2_2)));
        assertTrue(prediction.contains("Ana, " + machine.getString(R.string.prediction_power)));

        // The text scrolls by itself; a touch stops it and lets the machine start again
        assertFalse(machine.canStart);
        // After 8.4 s of idle time the automatic scroll has moved the text.
        idle(8000 + 400);
        assertTrue(machine.scrollPosition > 0);
        // A single ACTION_DOWN on the text is enough to stop the scroll and allow a new start.
        machine.findViewById(R.id.tv_prediction_text).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(machine.canStart);

        // The ball is drawn over the start button, and a tap on it still presses start
        ViewGroup screen = (ViewGroup) ball.getParent();
        // A later child index means the ball is drawn above the start button and would be hit
        // first by a touch.
        assertTrue(ball.isShown() && screen.indexOfChild(ball) > screen.indexOfChild(machine.startButton));
        int[] at = new int[2];
        ball.getLocationInWindow(at);
        // DOWN and UP go through the decor view at the ball's centre, so normal hit testing
        // decides which view gets them.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            machine.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + ball.getWidth() / 2, at[1] + ball.getHeight() / 2, 0));
        }
        // A view runs its click from a task it posts on ACTION_UP, so the looper must run once
        // before the start button hides.
        idle(0);
        assertEquals(View.INVISIBLE, machine.startButton.getVisibility());
    }

    @Test
    public void resultBallFollowsTheTotalOfTheFinalLevels() throws IOException {
        // days since birth -> today's levels, final levels after balancing a flagged day, ball
        int[][] cases = {
                {78, 1, 3, 3, 1},  // total 62, the lowest for ball 1 (42, ball 2, is the daily reading's)
                {15, 3, 2, 3, 1},  // flagged 2, 1, 2: averaging changes nothing, so the love level lifts all
                {16, 2, 1, 2, 3},  // 22
                {18, 2, 2, 2, 3},  // flagged 1, 1, 2: averaged
                {19, 1, 1, 2, 4},  // 14
                {21, 1, 1, 1, 5},  // 6
        };
        // Index 0 is unused so a ball number from the table indexes this array directly.
        int[] balls = {0, R.drawable.boule_result_animated_sun_1, R.drawable.boule_result_animated_sun_2,
                R.drawable.boule_result_animated_sun_3, R.drawable.boule_result_animated_sun_4, R.drawable.boule_result_animated_sun_5};
        for (int[] c : cases) {
            PrileRia machine = reading(c[0]);
            // Labels each failure with the day count of the case that broke.
            String days = "days " + c[0];
            // Builds the expected drawable name from arc number and level, as in arc_1_1 for case
            // 78, and looks up its id.
            assertEquals(days, context.getResources().getIdentifier("arc_1_" + c[1], "drawable", "com.prileria"), shown(machine, R.id.iv_arc_1));
            assertEquals(days, context.getResources().getIdentifier("arc_2_" + c[2], "drawable", "com.prileria"), shown(machine, R.id.iv_arc_2));
            assertEquals(days, context.getResources().getIdentifier("arc_3_" + c[3], "drawable", "com.prileria"), shown(machine, R.id.iv_arc_3));
            assertEquals(days, balls[c[4]], shown(machine, R.id.iv_boule_anim_result));
        }
    }

    @Test
    public void luckyDayWhenTodaysIntuitionPeaks() throws IOException {
        // At 86 days all three levels are 4. That gives the lucky-day ball and prediction, and
        // shows the animated lucky-day image in place of its still icon.
        PrileRia machine = reading(86);

        assertEquals(R.drawable.arc_1_4, shown(machine, R.id.iv_arc_1));
        assertEquals(R.drawable.arc_2_4, shown(machine, R.id.iv_arc_2));
        assertEquals(R.drawable.arc_3_4, shown(machine, R.id.iv_arc_3));
        assertEquals(R.drawable.boule_result_animated_sun_lucky_day, shown(machine, R.id.iv_boule_anim_result));
        assertEquals(View.VISIBLE, machine.luckyDayGif.getVisibility());
        assertEquals(View.INVISIBLE, machine.luckyDayIcon.getVisibility());
        assertTrue(text(machine, R.id.tv_prediction_text).startsWith(machine.getString(R.string.prediction_luckyday)));
    }

    @Test
    public void soundIconTogglesTheBoxVolumeAndIsStored() throws IOException {
        storeUser("Ana", 59);
        PrileRia machine = start(PrileRia.class);
        View soundIcon = machine.findViewById(R.id.iv_icon_sound_mask);

        soundIcon.performClick();
        assertEquals(View.VISIBLE, machine.soundOffIcon.getVisibility());
        assertEquals(View.INVISIBLE, machine.soundOnIcon.getVisibility());
        // Muting sets the box sound's volume to 0. The stored flag is read with the opposite
        // default, so a missing key would fail the check.
        assertEquals(0f, shadowOf(machine.boxSound).getLeftVolume(), 0f);
        assertFalse(prefs.getBoolean(AppUtils.SOUND_KEY, true));

        soundIcon.performClick();
        assertEquals(View.INVISIBLE, machine.soundOffIcon.getVisibility());
        assertEquals(View.VISIBLE, machine.soundOnIcon.getVisibility());
        assertEquals(1f, shadowOf(machine.boxSound).getLeftVolume(), 0f);
        assertTrue(prefs.getBoolean(AppUtils.SOUND_KEY, false));
    }

    @Test
    public void shareSendsTheStoreLinkWithZhCnForChina() {
        storeUser("Ana", 59);
        // The locale only matters while the screen starts. The link is still "zh-cn" after the
        // default goes back to US, so the suffix is fixed at creation.
        Locale.setDefault(Locale.CHINA);
        PrileRia machine = start(PrileRia.class);
        Locale.setDefault(Locale.US);

        machine.shareIcon.performClick();
        // The share goes out as a chooser whose EXTRA_INTENT holds the SEND-style intent with the
        // link and subject.
        Intent chooser = nextStarted(machine);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(STORE_LINK + "zh-cn", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(machine.getString(R.string.share_horoscope_machine_subject), share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void autoDateOffAsksForTheDateSettingsOrCloses() {
        storeUser("Ana", 59);
        // Automatic time is turned off before start, so the check made while the screen is created
        // finds it off and opens the dialog.
        Global.putInt(context.getContentResolver(), Global.AUTO_TIME, 0);
        PrileRia machine = start(PrileRia.class);
        assertTrue(machine.dialog.isShowing());
        // The second dialog button closes the dialog and leads to the exit that assertExitIn2500ms
        // checks.
        machine.dialog.findViewById(R.id.tv_network_button_2).performClick();
        assertFalse(machine.dialog.isShowing());
        assertExitIn2500ms(machine);

        // A controller is kept so this second screen can later be paused and resumed.
        ActivityController<PrileRia> controller = Robolectric.buildActivity(PrileRia.class).setup();
        machine = controller.get();
        machine.dialog.findViewById(R.id.tv_network_button_3).performClick();
        // The third button opens the system date settings.
        assertEquals(android.provider.Settings.ACTION_DATE_SETTINGS, nextStarted(machine).getAction());
        ShadowToast.reset();
        // Pausing and resuming acts as the return from date settings while auto time is still off,
        // which also ends in the exit.
        controller.pause().resume();
        assertExitIn2500ms(machine);
    }

    @Test
    public void bannerShowsWhenTheDisplayFactorIsOne() throws IOException {
        storeUser("Ana", 59);
        remoteConfig(NO_UPDATE, "fbrcAdDisplayFactor=1");
        PrileRia machine = start(PrileRia.class);
        // The layout hides the banner until its ad has loaded
        assertEquals(View.VISIBLE, machine.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void forcedNotificationShowsItsChoiceOrFallsBackToTheAdImage() throws IOException {
        storeUser("Ana", 59);
        // Each pass turns on the share, score and rate permissions together, then forces
        // notification ids 0 to 3.
        for (String allowed : new String[] {"true", "false"}) {
            for (int id = 0; id <= 3; id++) {
                remoteConfig(NO_UPDATE, "fbrcForceNotificationToDisplay=true", "fbrcNotificationToDisplayId=" + id,
                        "fbrcShareApp=" + allowed, "fbrcShareScore=" + allowed, "fbrcRateApp=" + allowed);
                PrileRia machine = start(PrileRia.class);
                // A choice shows only when permitted and non-zero; otherwise the ad title image
                // fills the area. For example, id 2 with "true" hides the ad image and shows
                // neither share nor rate image.
                boolean shown = allowed.equals("true") && id > 0;
                String what = "id " + id + " allowed " + allowed;
                assertEquals(what, !shown, machine.findViewById(R.id.iv_google_add_title).getVisibility() == View.VISIBLE);
                assertEquals(what, shown && id == 1, machine.findViewById(R.id.iv_display_share_app).getVisibility() == View.VISIBLE);
                assertEquals(what, shown && id == 3, machine.findViewById(R.id.iv_display_rate_app).getVisibility() == View.VISIBLE);
                if (shown && id == 1) {
                    machine.findViewById(R.id.iv_display_share_app).performClick();
                    Intent share = nextStarted(machine).getParcelableExtra(Intent.EXTRA_INTENT);
                    // The default locale is US here, so the share text carries the "US" suffix.
                    assertEquals(STORE_LINK + "US", share.getStringExtra(Intent.EXTRA_TEXT));
                } else if (shown && id == 2) {
                    TextView container = machine.findViewById(R.id.tv_notificationContainer);
                    // Id 2 shows the text container with the background colour 0xFFFF00FF.
                    assertEquals(0xFFFF00FF, ((ColorDrawable) container.getBackground()).getColor());
                } else if (shown && id == 3) {
                    machine.findViewById(R.id.iv_display_rate_app).performClick();
                    Intent store = nextStarted(machine);
                    assertEquals(Intent.ACTION_VIEW, store.getAction());
                    assertEquals(STORE_LINK + "US", store.getDataString());
                }
            }
        }
    }

    @Test
    public void customMessageInFrenchWithItsColoursAndLink() throws IOException {
        storeUser("Ana", 59);
        remoteConfig(NO_UPDATE, "fbrcForceNotificationToDisplay=true", "fbrcNotificationToDisplayId=4",
                "fbrcCustomMessageTurnedOn=true", "fbrcCustomMessageEN=Hello", "fbrcCustomMessageFR=<b>Bonjour</b>",
                "fbrcCustomMessageBackgroundColor=#FF112233", "fbrcCustomMessageBorderColor=#FF445566",
                "fbrcCustomMessageUrlClickable=true", "fbrcCustomMessageUrl=https://example.org/news");
        // Only the French locale at start selects the FR message; the next start under US reads
        // the EN one.
        Locale.setDefault(Locale.FRANCE);
        PrileRia machine = start(PrileRia.class);
        Locale.setDefault(Locale.US);

        TextView message = machine.findViewById(R.id.tv_notificationContainer);
        // The bold markup is rendered as styling, so the plain text is just the word.
        assertEquals("Bonjour", message.getText().toString());
        assertEquals(0xFF112233, ((ColorDrawable) message.getBackground()).getColor());
        // The configured border colour is applied as the message's text colour.
        assertEquals(0xFF445566, message.getCurrentTextColor());
        assertEquals(View.VISIBLE, machine.findViewById(R.id.tv_backgroundNotificationContainer).getVisibility());
        message.performClick();
        Intent link = nextStarted(machine);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.org/news", link.getDataString());

        // Another country reads the English message
        machine = start(PrileRia.class);
        assertEquals("Hello", text(machine, R.id.tv_notificationContainer));
    }

    @Test
    public void testDeviceShowsThePreviewMessageThatShares() throws IOException {
        storeUser("Ana", 59);
        // Matching the test device id is what lets the preview message replace the normal one.
        Secure.putString(context.getContentResolver(), Secure.ANDROID_ID, AppUtils.TEST_DEVICE_ID);
        remoteConfig(NO_UPDATE, "fbrcCustomMessagePreview=true", "fbrcCustomMessagePR=Preview",
                "fbrcCustomMessageUrlClickable=true", "fbrcCustomMessageUsedToShare=true");
        PrileRia machine = start(PrileRia.class);

        TextView message = machine.findViewById(R.id.tv_notificationContainer);
        assertEquals("Preview", message.getText().toString());
        // With UsedToShare on, a click shares the store link instead of opening a URL.
        message.performClick();
        Intent share = nextStarted(machine).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(STORE_LINK + "US", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
