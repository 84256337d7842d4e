/*
 * Holds the app's shared state and helpers: preference key names, process-wide static fields for
 * the user's name, birth date, sound, dates, flags and waiting time, and stateless helpers for
 * device settings, connectivity, click sound, dates, screen size and exit. Screens load
 * preferences into the static fields and read them through the getters. Nothing here writes
 * preferences, so a value set through a setter lasts only as long as the process unless the caller
 * also saves it.
 */
package app.horoscope.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.os.ConfigurationCompat;

import com.prileria.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class AppUtils {
    public static final String NAME_KEY = "horoscope_machine_name";
    public static final String BIRTHDATE_KEY = "horoscope_machine_birthdate";
    public static final String BIRTHDATE_CHANGED_KEY = "horoscope_machine_birthdate_changed";
    public static final String BIRTHDATE_CORRECTED_KEY = "horoscope_machine_birthdate_corrected";
    public static final String WAITING_TIME_CHANGED_KEY = "horoscope_machine_birthdate_waiting_time_changed";
    public static final String SOUND_KEY = "horoscope_machine_sound";
    public static final String SAVED_DATE_KEY = "horoscope_machine_saved_date";
    public static final String FIRST_DAY_KEY = "horoscope_machine_first_day";
    public static final String PREDICTION_SEEN_TODAY_KEY = "horoscope_machine_prediction_seen_today";
    public static final String DEVICE_COUNTRY_CODE_KEY = "horoscope_machine_device_country_code";
    public static final String PREFS_NAME = "prefs_horoscope_machine";
    /**
     * These static fields are shared by every screen and start empty after a process restart, so
     * they must be filled from preferences before use; MainActivity fills birth date, first day
     * and sound in onCreate.
     */
    public static boolean soundEnabled;
    public static boolean birthDateCorrected;
    public static String name;
    public static String birthDate;
    /**
     * savedDate and firstDay start as empty strings so isSavedDate and isFirstDay can call equals
     * before any setter runs; predictionSeenDate is null until set.
     */
    public static String savedDate = "";
    public static String firstDay = "";
    public static String predictionSeenDate;
    public static boolean birthDateChanged;
    public static final String ADMOB_APP_ID = "ca-app-pub-0000000000000000~0000000000";
    public static final String TEST_DEVICE_ID = "0000000000000000";
    public static boolean isAdsEnabled() {
        return adsEnabled;
    }
    public static boolean adsEnabled = true;
    public static int waitingTime;

    public static boolean isTestMode() {
        return false;
    }

    public static String getAppVersion() {
        return AppConfig.VERSION_NAME;
    }

    public static boolean isSoundEnabled() {
        return soundEnabled;
    }
    public static void setSoundEnabled(boolean isEnabled) {
        soundEnabled = isEnabled;
    }
    public static String getName() {
        return name;
    }
    public static void setName(String newName) {
        name = newName;
    }
    public static String getBirthDate() {
        return birthDate;
    }
    public static void setBirthDate(String date) {
        birthDate = date;
    }
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    public static boolean isAutoTimeEnabled(Context context) {
        // Settings.Global.getInt returns the default 0 when the setting is absent, so a missing
        // setting reads as disabled; any positive stored value counts as enabled.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 0) > 0;
    }

    public static boolean isAutoTimeZoneEnabled(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 0) > 0;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, which yields false;
        // a network still connecting already counts as connected.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }
    /**
     * The player is created on every call, even when sound is off. Playback only starts when the
     * sound setting is enabled; the player is released once it has played, or at once when sound
     * is off.
     */
    public static void playClickSound(Context context) {
        // MediaPlayer.create returns null when the sound cannot be prepared; in the enabled branch
        // the resulting exception is caught and printed, and the else branch checks for null.
        MediaPlayer mp = MediaPlayer.create(context, R.raw.click);
        if (AppUtils.isSoundEnabled()) {
                try {
                    if (mp.isPlaying()) {
                        mp.stop();
                        mp.release();
                    }
                    // Every call builds a new player, so releasing it in the completion listener
                    // frees each click's player once its sound ends.
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer player) {
                            player.release();
                        }
                    });
                    mp.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }

        } else if (mp != null) {
            mp.release();
        }
    }
    public static boolean isSavedDate(String savedDate) {
        return AppUtils.savedDate.equals(savedDate);
    }
    public static void setSavedDate(String savedDate) {
        AppUtils.savedDate = savedDate;
    }
    public static boolean isFirstDay(String firstDay) {
        return AppUtils.firstDay.equals(firstDay);
    }
    public static void setFirstDay(String firstDay) {
        AppUtils.firstDay = firstDay;
    }
    public static void setPredictionSeenDate(String predictionSeenDate) {
        AppUtils.predictionSeenDate = predictionSeenDate;
    }
    public static String getPredictionSeenDate() {
        return AppUtils.predictionSeenDate;
    }
    public static String formatDate(int numOfDays) {
        // Takes the first locale of the system configuration, so the text follows the device
        // language rather than any locale set on the app's own resources.
        DateFormat dfDate = DateFormat.getDateInstance(DateFormat.LONG, ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0));
        // Shifts now by whole days of 86,400,000 ms: 0 gives today, 1 tomorrow and -1 yesterday,
        // at the same clock time.
        long dateInLong = System.currentTimeMillis() + (numOfDays * 3600*1000*24);
        return dfDate.format(new Date(dateInLong));
    }
    public static void setAdsEnabled(boolean adsEnabled) {
        AppUtils.adsEnabled = adsEnabled;
    }
    public static void setBirthDateChanged(boolean birthDateChanged) { AppUtils.birthDateChanged = birthDateChanged; }
    public static boolean isBirthDateChanged() { return AppUtils.birthDateChanged; }
    public static void setBirthDateCorrected(boolean birthDateCorrected) { AppUtils.birthDateCorrected = birthDateCorrected; }
    public static boolean isBirthDateCorrected() { return AppUtils.birthDateCorrected; }
    public static void setWaitingTime(int waitingTime) { AppUtils.waitingTime = waitingTime; }
    public static int getWaitingTime() { return AppUtils.waitingTime; }
    public static boolean isTablet(Activity activity) {
        // Masks out the size bits of screenLayout; LARGE and XLARGE both pass the comparison, so
        // both count as tablets.
        return (activity.getApplicationContext().getResources().getConfiguration().screenLayout
      & Configuration.SCREENLAYOUT_SIZE_MASK)
      >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
    public static double screenDiagonalInches(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Pixels over densityDpi give inches, with 30 pixels added to the height. Example: 1080 by
        // 1920 at 480 dpi gives 2.25 and 4.0625, so sqrt(5.0625 + 16.504) is about 4.64.
        double x = Math.pow((double) dm.widthPixels / dm.densityDpi, 2);
        double y = Math.pow((double) (dm.heightPixels + 30) / dm.densityDpi, 2);
        return Math.sqrt(x + y);
    }
    public static float getTextSize(Activity activity) {
        // The 4.64-inch phone above gets about 4.64 × 2.73 ≈ 12.68; a tablet uses the smaller
        // factor 2.1.
        double ratio = isTablet(activity) ? 2.1f : 2.73f;
        return (float) (screenDiagonalInches(activity) * ratio);
    }
    public static void exitApp(Activity activity) {
        // Sends the task behind other apps first, then ends this process by its own pid.
        activity.moveTaskToBack(true);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
    public static boolean hasNavigationBar(Context ctx) {
        if (Build.VERSION.SDK_INT < 19) return false;
        Display d = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();      d.getRealMetrics(realDisplayMetrics);
        int realHeight = realDisplayMetrics.heightPixels,
                realWidth = realDisplayMetrics.widthPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();       d.getMetrics(displayMetrics);
        int displayHeight = displayMetrics.heightPixels,
                displayWidth = displayMetrics.widthPixels;
        // getRealMetrics gives the full physical display and getMetrics the area the app can use;
        // a larger real width or height means part of the screen is held back for system bars.
        return (realWidth > displayWidth) || (realHeight > displayHeight);
    }
    public static double getDaysSinceBirthDate() throws ParseException {
        // The stored birth date must be day, month and four-digit year with no separators; text
        // that does not fit makes parse throw ParseException to the caller.
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
        Date birthDate = sdf.parse(AppUtils.getBirthDate());

        // + 6 days in msec on the birth date
        long t1 = birthDate.getTime() + 6 * 86400000;
        long t2 = new Date().getTime();

        // Integer division drops partial days before widening to double. Example: ten days and
        // five hours after the birth date, t2 - t1 is four days and five hours, giving 4.0; before
        // the sixth day the count is zero or negative.
        return (t2 - t1)/(24 * 3600 * 1000);
    }
}
