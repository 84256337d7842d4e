/*
 * Sets up a Firebase Remote Config client on construction: each key read here gets a local
 * default, cached values are reused for three hours, the saved prediction date is handed to
 * AppUtils, and fetchAndActivate starts at once. A successful fetch leads to showUpdateDialog,
 * which compares the remote required version with AppUtils.getAppVersion through isNewerVersion.
 * It may then open a dialog that either sends the user to the store listing or closes the app. The
 * public getters read the active value of each key, which falls back to the defaults map when no
 * fetched value has been activated.
 */
package app.horoscope.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import com.prileria.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Wraps Firebase Remote Config with local defaults, and shows a blocking update dialog when the
 * configured version is newer than the installed one.
 */
public class RemoteConfigManager {

    /**
     * Country code of the default locale at construction, used as the hl value of the store link;
     * it is empty for a locale without a country.
     */
    public String country;
    public FirebaseRemoteConfigSettings configSettings;
    public FirebaseRemoteConfig remoteConfig;
    public SharedPreferences prefs;
    public Activity activity;
    /**
     * Set anew each time the update dialog is built; the button listeners dismiss whatever dialog
     * this field holds at click time.
     */
    public Dialog dialog;

    public RemoteConfigManager(Activity activity) {
        this.country = Locale.getDefault().getCountry();
        this.activity = activity;
        Map<String, Object> defaultConfigMap = new HashMap<>();

        // Default entities
        defaultConfigMap.put("fbrcAppUpdateMandatory", true);
        // This low default keeps the defaults alone from raising the update dialog for any
        // installed version of 1.0.0 or later.
        defaultConfigMap.put("fbrcAppUpdateRequired", "1.0.0");
        defaultConfigMap.put("fbrcCustomMessageTurnedOn", false);
        defaultConfigMap.put("fbrcCustomMessageUrl", "");
        defaultConfigMap.put("fbrcCustomMessageUrlClickable", false);
        defaultConfigMap.put("fbrcCustomMessageUsedToShare", false);
        defaultConfigMap.put("fbrcCustomMessagePreview", false);
        defaultConfigMap.put("fbrcCustomMessageBackgroundColor", "#00000000");
        defaultConfigMap.put("fbrcCustomMessageBorderColor", "#00000000");
        defaultConfigMap.put("fbrcCustomMessagePR", "");
        defaultConfigMap.put("fbrcCustomMessageEN", "");
        defaultConfigMap.put("fbrcCustomMessageFR", "");
        defaultConfigMap.put("fbrcForceNotificationToDisplay", false);
        // Stored as an int but read with getDouble, so getNotificationToDisplayId returns 4.0
        // unless a fetched value replaces it; the same holds for fbrcAdDisplayFactor.
        defaultConfigMap.put("fbrcNotificationToDisplayId", 4);
        defaultConfigMap.put("fbrcRateApp", false);
        defaultConfigMap.put("fbrcShareScore", false);
        defaultConfigMap.put("fbrcShareApp", false);
        defaultConfigMap.put("fbrcAdDisplayFactor", 4);

        this.remoteConfig = FirebaseRemoteConfig.getInstance();
        this.remoteConfig.setDefaultsAsync(defaultConfigMap);
        // Within three hours of the last fetch, fetchAndActivate may answer from cache instead of
        // the server.
        this.configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(10800L /* 3 hours */)
                .build();
        this.remoteConfig.setConfigSettingsAsync(configSettings);

        // Must be assigned before fetchRemoteConfig runs, because that method reads the saved
        // prediction date from these preferences.
        this.prefs = this.activity.getApplicationContext().
                getSharedPreferences(AppUtils.PREFS_NAME, Context.MODE_PRIVATE);

        fetchRemoteConfig();
    }

    private void fetchRemoteConfig() {
        // When nothing is stored, the AppUtils.formatDate(0) value is used instead, so
        // AppUtils.setSavedDate runs before showUpdateDialog later consults AppUtils.isSavedDate.
        String dateSeenPrediction = prefs.getString(AppUtils.PREDICTION_SEEN_TODAY_KEY, AppUtils.formatDate(0));

        if (dateSeenPrediction != null) {
            AppUtils.setSavedDate(dateSeenPrediction);

        }

        Task<Boolean> updatesTask = remoteConfig.fetchAndActivate();


        // Registered against the activity, so the Tasks library drops the listener when the
        // activity stops and a late result does nothing.
        updatesTask.addOnCompleteListener(this.activity, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                // Only a successful fetch can show the dialog; a failed one just logs the current
                // values, even when they would call for an update.
                if(task.isSuccessful()) {

                    Log.i("HM- FBDR", "Config params updated: " + task.getResult());
                    Log.i("HM- FBDR", " - Real versionApp = " + AppUtils.getAppVersion() + " - AppUpdateRequired= " + getRequiredVersion() + " - AppUpdateMandatory = " + isUpdateMandatory());
                    showUpdateDialog();
                } else {
                    Log.i("HM- FBDR", " - Fetch failed");
                    Log.i("HM- FBDR in FAILED", " - Real versionApp = " + AppUtils.getAppVersion() + " - AppUpdateRequi = " + getRequiredVersion() + " - AppUpdateManda = " + isUpdateMandatory());
                }

            }
        });

    }

    private void showUpdateDialog() {

        // Only a required version newer than the installed one triggers, so a required "1.0.0"
        // against an installed "1.2.1" does not.
        if(isNewerVersion(getRequiredVersion(), AppUtils.getAppVersion())) {
            // The mandatory flag and the saved-date check must pass as well; when
            // AppUtils.isSavedDate reports true for the AppUtils.formatDate(0) value, no dialog
            // appears.
            if(isUpdateMandatory()) {
                if(!AppUtils.isSavedDate(AppUtils.formatDate(0))) { /*today_date != date_user_seen_prediction_for_today*/

                    dialog = new Dialog(activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_update_required_layout);
                    dialog.show();
                    // Neither outside touches nor the back key can close the dialog, so the user
                    // has to choose one of the two buttons.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);

                    final TextView negativeButton = dialog.findViewById(R.id.tv_update_required_button_2);
                    final TextView positiveButton = dialog.findViewById(R.id.tv_update_required_button_3);

                    final String toastSorry = activity.getResources().getString(R.string.toast_sorry);

                    negativeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Click sound
                            AppUtils.playClickSound(activity.getApplicationContext());
                            dialog.dismiss();
                            Toast.makeText(activity, toastSorry, Toast.LENGTH_LONG).show();
                            // The 2.5 s delay gives the toast time to show before
                            // AppUtils.exitApp; the no-argument Handler posts to the click's
                            // thread, the main thread.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.exitApp(activity);
                                }
                            }, 2500L); // delay: 2,5s

                        }
                    });

                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Click sound
                            AppUtils.playClickSound(activity.getApplicationContext());
                            dialog.dismiss();
                            AppUtils.setAdsEnabled(false);

                            // Example: a country of "BR" ends the link with "&hl=BR", and an empty
                            // country leaves "&hl=" with no value.
                            final String playStoreLink = "https://play.google.com/store/apps/details?id=" +
                                    AppConfig.APPLICATION_ID + "&hl=" + country;
                            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(playStoreLink));

                            activity.startActivity(intent);

                        }
                    });

                }
            }
        }
    }

    /**
     * Defaults to true, so the dialog stays possible until a fetched value sets this false.
     */
    private boolean isUpdateMandatory() {
        return remoteConfig.getBoolean("fbrcAppUpdateMandatory");
    }

    private String getRequiredVersion() {
        return remoteConfig.getString("fbrcAppUpdateRequired");
    }

    // Compares the dotted parts as numbers, from the left: "1.10.0" is newer than "1.9.2". Each
    // part counts by its digits alone, and a missing part counts as 0.
    private static boolean isNewerVersion(String required, String installed) {
        // Example: required "2.0" against installed "1.9.9" returns true at the first part, since
        // 2 > 1, while "1.2" against "1.2.0" finds every part equal and returns false, because
        // equal versions never count as newer.
        String[] r = required.split("\\."), i = installed.split("\\.");
        for (int n = 0; n < Math.max(r.length, i.length); n++) {
            // The "0" prefix lets a part with no digits, such as "beta", parse as 0 instead of
            // throwing; a part whose digits exceed the int range still throws
            // NumberFormatException.
            int a = n < r.length ? Integer.parseInt("0" + r[n].replaceAll("\\D", "")) : 0;
            int b = n < i.length ? Integer.parseInt("0" + i[n].replaceAll("\\D", "")) : 0;
            if (a != b) return a > b;
        }
        return false;
    }
    // Shared scores
    public boolean isShareScore() { return remoteConfig.getBoolean("fbrcShareScore"); }
    // Custom message infos
    public boolean isCustomMessageUsedToShare() { return remoteConfig.getBoolean("fbrcCustomMessageUsedToShare"); }
    public boolean isCustomMessageTurnedOn() {
        return remoteConfig.getBoolean("fbrcCustomMessageTurnedOn");
    }
    public boolean isCustomMessagePreview() {
        return remoteConfig.getBoolean("fbrcCustomMessagePreview");
    }
    public String getCustomMessageBackgroundColor() { return remoteConfig.getString("fbrcCustomMessageBackgroundColor"); }
    public String getCustomMessageBorderColor() { return remoteConfig.getString("fbrcCustomMessageBorderColor"); }
    /**
     * Three message strings, each empty by default; choosing among them is left to the caller.
     */
    public String getCustomMessagePR() { return remoteConfig.getString("fbrcCustomMessagePR"); }
    public String getCustomMessageEN() { return remoteConfig.getString("fbrcCustomMessageEN"); }
    public String getCustomMessageFR() { return remoteConfig.getString("fbrcCustomMessageFR"); }
    public boolean isCustomMessageUrlClickable() {
        return remoteConfig.getBoolean("fbrcCustomMessageUrlClickable");
    }
    public String getCustomMessageUrl() {
        return remoteConfig.getString("fbrcCustomMessageUrl");
    }
    // Notifications infos
    public boolean isForceNotificationToDisplay() {
        return remoteConfig.getBoolean("fbrcForceNotificationToDisplay");
    }
    public double getNotificationToDisplayId() {
        return remoteConfig.getDouble("fbrcNotificationToDisplayId");
    }
    // Rate app infos
    public boolean isRateApp() { return remoteConfig.getBoolean("fbrcRateApp"); }
    // Share app
    public boolean isShareApp() {
        return remoteConfig.getBoolean("fbrcShareApp");
    }
    // Advertisement infos
    public double getAdDisplayFactor() {
        return remoteConfig.getDouble("fbrcAdDisplayFactor");
    }
}
