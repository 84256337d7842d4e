/*
 * Runs a single-screen horoscope activity. onCreate restores the name, birth date and sound
 * preferences, builds the home screen and wires the start button, while a test-mode check, a
 * test-device check and remotely configured weights decide whether an AdMob banner, a share or
 * rate prompt or a custom message fills the bottom area. Tapping start plays a short box sound
 * alongside an arc animation, and the sound's completion listener then turns the day's zodiac
 * scores into arc images, a result ball and prediction text. Eight seconds later the text scrolls
 * one pixel per 40 ms tick, and only the end of that scroll or a touch on the text makes the start
 * button usable again, so the shared canStart and scrollPosition fields link the click handler,
 * the listener and its runnables. onResume exits the app when automatic time is still off after
 * the date settings were opened, or when ads are disabled.
 */
package com.prileria;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.horoscope.util.AppUtils;
import app.horoscope.util.Prediction;
import app.horoscope.util.ZodiacScores;
import app.horoscope.util.ForecastActivity;
import app.horoscope.util.RemoteConfigManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class PrileRia extends Activity
{
    /**
     * Holds this same activity, so code that receives the activity through the static accessors
     * can pass it wherever an Activity is needed.
     */
    public Activity activity;
    /**
     * Application context taken in onCreate; the click sounds and Prediction get this context
     * rather than the activity.
     */
    public Context appContext;
    /**
     * Plays on each start, and its completion listener, not a timer, triggers the result display,
     * so muting only sets its volume to zero and never stops it.
     */
    public MediaPlayer boxSound;
    public MediaPlayer spareSound;
    /**
     * Country code of the default locale at creation. It is appended to the store link as the hl
     * parameter, the share buttons may replace "cn" or "CN" with "zh-cn", and the custom message
     * is taken in French only when it equals "FR".
     */
    public String country = Locale.getDefault().getCountry();

    /**
     * Set when the user leaves for the system date settings from the auto-time dialog; onResume
     * reads it to decide whether to close the app.
     */
    public boolean dateSettingsOpened = false;
    public Dialog dialog;
    public SharedPreferences prefs;
    public RemoteConfigManager settings;

    /**
     * Gates the start button: cleared when the box sound completes and set again when the auto
     * scroll reaches the text height or the user touches the text.
     */
    public boolean canStart = true;
    /**
     * Pixels the auto scroll has advanced, one per tick; compared with the prediction text height
     * to stop the loop.
     */
    public int scrollPosition = 0;
    public ScrollView predictionScroll;

    public GifImageView greyArcGif;
    public GifImageView colorArcGif;
    public GifImageView luckyDayGif;

    public ImageView luckyDayIcon;
    public ImageView shareIcon;
    public ImageView soundMaskIcon;
    public ImageView soundOffIcon;
    public ImageView soundOnIcon;
    public ImageView startButton;

    public String dateText;
    public TextView dateTitleView;

    /**
     * Static setters and getters take the activity as an argument. The anonymous listeners and the
     * nested listener and runnables read and change the activity's state through them, and each
     * setter returns the value it stored.
     */
    public static int setScrollPosition(PrileRia machine, int position)
    {
        machine.scrollPosition = position;
        return position;
    }

    public static Context getAppContext(PrileRia machine)
    {
        return machine.appContext;
    }

    public static String setCountry(PrileRia machine, String country)
    {
        // The new value stays in the field, so later shares and the rate link also use it.
        machine.country = country;
        return country;
    }

    public static boolean setDateSettingsOpened(PrileRia machine, boolean opened)
    {
        machine.dateSettingsOpened = opened;
        return opened;
    }

    public static Dialog getDialog(PrileRia machine)
    {
        return machine.dialog;
    }

    public static boolean setCanStart(PrileRia machine, boolean canStart)
    {
        machine.canStart = canStart;
        return canStart;
    }

    public static ImageView getStartButton(PrileRia machine)
    {
        return machine.startButton;
    }

    public static ImageView getLuckyDayIcon(PrileRia machine)
    {
        return machine.luckyDayIcon;
    }

    public static GifImageView getLuckyDayGif(PrileRia machine)
    {
        return machine.luckyDayGif;
    }

    public static int getScrollPosition(PrileRia machine)
    {
        return machine.scrollPosition;
    }

    /**
     * Returns the current scroll position, then moves it one step further.
     */
    public static int nextScrollPosition(PrileRia machine)
    {
        // Post-increment: with the position at 7 the call returns 7 and leaves 8, which the auto
        // scroll relies on when it compares the returned value with the text height.
        return machine.scrollPosition++;
    }

    public static ScrollView getPredictionScroll(PrileRia machine)
    {
        return machine.predictionScroll;
    }

    public static GifImageView getGreyArcGif(PrileRia machine)
    {
        return machine.greyArcGif;
    }

    public static GifImageView getColorArcGif(PrileRia machine)
    {
        return machine.colorArcGif;
    }

    public static Activity getActivity(PrileRia machine)
    {
        return machine.activity;
    }

    public static String getDateText(PrileRia machine)
    {
        return machine.dateText;
    }

    public static TextView getDateTitleView(PrileRia machine)
    {
        return machine.dateTitleView;
    }

    public static ImageView getSoundOffIcon(PrileRia machine)
    {
        return machine.soundOffIcon;
    }

    public static ImageView getSoundOnIcon(PrileRia machine)
    {
        return machine.soundOnIcon;
    }

    public static MediaPlayer getBoxSound(PrileRia machine)
    {
        return machine.boxSound;
    }

    public static String getCountry(PrileRia machine)
    {
        return machine.country;
    }

    public static boolean isCanStart(PrileRia machine)
    {
        return machine.canStart;
    }

    /**
     * start the application + init variables + handle the date state + handle the launch screen
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Steps run in this order: layout, ads and remote settings, window flags, the auto-time
        // check, the date title, stored preferences, sound, share, the start button with its
        // completion listener, and last the notification area, whose branches end onCreate with
        // early returns.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.horoscope_screen_layout);
        this.appContext = getApplicationContext();

        final PrileRia activity = this;
        this.activity = activity;

        MobileAds.initialize(this, AppUtils.ADMOB_APP_ID);

        // Created before any remote setting is read; the notification area at the end of onCreate
        // depends on its values.
        this.settings = new RemoteConfigManager(activity);

        // Set the activity fullscreen mode
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // For API levels >= 21, if the current device has a navigation bar, paint it to fit the app
        // color scheme.
        if(AppUtils.hasNavigationBar(appContext) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.colorBlack));
        }

        // check the device configuration date and time auto-set and check if the auto-set is ON
        if(!AppUtils.isAutoTimeEnabled(appContext))
        {
            // if auto-set is OFF ask the user to set it to ON
            this.dialog = new Dialog(this);
            // A window feature has to be requested before the dialog's content view is set, so
            // these two calls can't swap.
            this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.dialog.setContentView(R.layout.dialog_auto_date_layout);
            this.dialog.show();
            // Back presses and outside touches can't dismiss the dialog, so the user must pick one
            // of its two buttons.
            this.dialog.setCanceledOnTouchOutside(false);
            this.dialog.setCancelable(false);

            final TextView closeAppButton = this.dialog.findViewById(R.id.tv_network_button_2);
            final TextView dateSettingsButton = this.dialog.findViewById(R.id.tv_network_button_3);

            final String toastSorry = getResources().getString(R.string.toast_sorry);

            closeAppButton.setOnClickListener(new View.OnClickListener()
            {
                /**
                 * Close the application using the auto-set = OFF PopUp
                 */
                @Override
                public void onClick(View v)
                {
                    AppUtils.playClickSound(getAppContext(activity));
                    getDialog(activity).dismiss();
                    Toast.makeText(activity, toastSorry, Toast.LENGTH_LONG).show();
                    // The toast needs time to be read, so the exit is delayed by 2500 ms.
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            AppUtils.exitApp(activity);
                        }
                    }, 2500);
                }
            });


            dateSettingsButton.setOnClickListener(new View.OnClickListener()
            {
                /**
                 * Open native app settings using the auto-set = OFF PopUp
                 */
                @Override
                public void onClick(View v)
                {
                    AppUtils.playClickSound(getAppContext(activity));
                    getDialog(activity).dismiss();
                    // The flag tells onResume, which runs when the user returns from the settings
                    // screen, to exit if auto time is still off.
                    setDateSettingsOpened(activity, true);
                    Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                    startActivity(intent);
                }
            });

        }

        // Building the home screen draw
        this.dateTitleView = findViewById(R.id.tv_date_name_title);
        // The title first shows a fixed string, and the posted runnable replaces it with the date
        // two seconds later. dateText is computed now, so the date shown is the one at creation.
        this.dateTitleView.setText(getString(R.string.date_text));
        this.dateText = AppUtils.formatDate(0);

        // show the date after 2 seconds
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run() {
                getDateTitleView(activity).setText(getDateText(activity));
            }
        },2000);

        // Glow around the title: radius 20, no offset, with an opaque ARGB color.
        this.dateTitleView.setShadowLayer(20, 0, 0, 0xFFE0A7FC);

        // The listener below reads entries 5, 6 and 7 of this list, so it must hold at least eight
        // entries.
        final ArrayList<ZodiacScores> zodiacScores = new ForecastActivity().getDays();

        // Handle the user prefs to restore the settings (name, birthday and sound preferences)
        this.prefs = getApplicationContext().getSharedPreferences
                (AppUtils.PREFS_NAME, Context.MODE_PRIVATE);
        // When a preference is missing, the name and birth date default to empty, the correction
        // flag to false and sound to true. Each value is also pushed into AppUtils so other code
        // reads the same state.
        final String name = this.prefs.getString(AppUtils.NAME_KEY, "");
        AppUtils.setName(name);
        final String birthdate = this.prefs.getString(AppUtils.BIRTHDATE_KEY, "");
        AppUtils.setBirthDate(birthdate);
        final boolean birthdate_corrected = this.prefs.getBoolean(AppUtils.BIRTHDATE_CORRECTED_KEY, false);
        AppUtils.setBirthDateCorrected(birthdate_corrected);
        final boolean isSoundEnabled = this.prefs.getBoolean(AppUtils.SOUND_KEY, true);
        AppUtils.setSoundEnabled(isSoundEnabled);

        // Sound init
        this.boxSound = MediaPlayer.create(getApplicationContext(), R.raw.horoma_short_box);
        // The sound on and off icons are stacked with exactly one visible, while the mask icon on
        // top receives the taps.
        this.soundOffIcon = findViewById(R.id.iv_icon_sound_off);
        this.soundOnIcon = findViewById(R.id.iv_icon_sound_on);
        this.soundMaskIcon = findViewById(R.id.iv_icon_sound_mask);

        // Muting works by volume only, so the sound still plays to its end and its completion
        // still shows the result.
        if(isSoundEnabled)
        {
            getSoundOffIcon(activity).setVisibility(View.INVISIBLE);
            getSoundOnIcon(activity).setVisibility(View.VISIBLE);
            getBoxSound(activity).setVolume(1.0f, 1.0f);
        } else
        {
            getSoundOffIcon(activity).setVisibility(View.VISIBLE);
            getSoundOnIcon(activity).setVisibility(View.INVISIBLE);
            getBoxSound(activity).setVolume(0.0f, 0.0f);
        }

        // toggle the sound on/off
        soundMaskIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Toggles from the flag AppUtils holds now rather than the preference read at
                // startup, then saves the new flag so the next launch restores it.
                if(!AppUtils.isSoundEnabled())
                {
                    AppUtils.setSoundEnabled(true);
                    getSoundOffIcon(activity).setVisibility(View.INVISIBLE);
                    getSoundOnIcon(activity).setVisibility(View.VISIBLE);
                    getBoxSound(activity).setVolume(1.0f, 1.0f);
                } else
                {
                    AppUtils.setSoundEnabled(false);
                    getSoundOffIcon(activity).setVisibility(View.VISIBLE);
                    getSoundOnIcon(activity).setVisibility(View.INVISIBLE);
                    getBoxSound(activity).setVolume(0.0f, 0.0f);
                }

                // save the custom sound settings
                prefs.edit().putBoolean(AppUtils.SOUND_KEY, AppUtils.isSoundEnabled()).apply();
            }
        });

        // share feature
        this.shareIcon = findViewById(R.id.iv_icon_share);
        this.shareIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");

                // The Chinese country code becomes "zh-cn" for the hl parameter, and the change is
                // kept in the country field.
                if(getCountry(activity).equals("cn") || getCountry(activity).equals("CN"))
                {
                    setCountry(activity, "zh-cn");
                }

                String subject = getResources().getString(R.string.share_horoscope_machine_subject);
                String title = getResources().getString(R.string.share_horoscope_machine_title);
                String pname = "https://play.google.com/store/apps/details?id=com.prileria&hl=";
                // Example: with country "FR" the shared text is the store URL ending in "&hl=FR".
                String shareBodyText = pname + getCountry(activity);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
                startActivity(Intent.createChooser(sharingIntent, title));
            }
        });

        // init the start button, the arc animations and the prediction scroller
        this.startButton = findViewById(R.id.iv_boule_btn_start);
        this.greyArcGif = findViewById(R.id.iv_arc_anim_grey);
        this.colorArcGif = findViewById(R.id.iv_arc_anim_colors);
        this.predictionScroll = findViewById(R.id.prediction_scrollview);

        final TextView predictionText = findViewById(R.id.tv_prediction_text);
        String startPredictionText = getString(R.string.prediction_start_text);

        // Set the prediction text size from the settings
        predictionText.setTextSize(AppUtils.getTextSize(this));
        // The name is shown in bold before the predictions; with an empty stored name the prefix
        // is just a bold comma.
        final String namePrefix = "<b>" + name + ", </b> ";
        predictionText.setText(Html.fromHtml(namePrefix + startPredictionText));

        final ImageView arc1View = findViewById(R.id.iv_arc_1);
        final ImageView arc2View = findViewById(R.id.iv_arc_2);
        final ImageView arc3View = findViewById(R.id.iv_arc_3);

        // Each array holds the four images of one arc. The completion listener picks entry score
        // minus 1, so scores 1 to 3 map to entries 0 to 2, and a lucky day uses entry 3.
        int[] arc1List = new int[4];
        arc1List[0] = getResources().getIdentifier("@drawable/arc_1_1", "id", getPackageName());
        arc1List[1] = getResources().getIdentifier("@drawable/arc_1_2", "id", getPackageName());
        arc1List[2] = getResources().getIdentifier("@drawable/arc_1_3", "id", getPackageName());
        arc1List[3] = getResources().getIdentifier("@drawable/arc_1_4", "id", getPackageName());

        int[] arc2List = new int[4];
        arc2List[0] = getResources().getIdentifier("@drawable/arc_2_1", "id", getPackageName());
        arc2List[1] = getResources().getIdentifier("@drawable/arc_2_2", "id", getPackageName());
        arc2List[2] = getResources().getIdentifier("@drawable/arc_2_3", "id", getPackageName());
        arc2List[3] = getResources().getIdentifier("@drawable/arc_2_4", "id", getPackageName());

        int[] arc3List = new int[4];
        arc3List[0] = getResources().getIdentifier("@drawable/arc_3_1", "id", getPackageName());
        arc3List[1] = getResources().getIdentifier("@drawable/arc_3_2", "id", getPackageName());
        arc3List[2] = getResources().getIdentifier("@drawable/arc_3_3", "id", getPackageName());
        arc3List[3] = getResources().getIdentifier("@drawable/arc_3_4", "id", getPackageName());

        // The color arc GIF is stopped and rewound so it plays only when start is tapped; each tap
        // restarts this same drawable, and onCompletion stops it.
        final GifDrawable colorArcDrawable = (GifDrawable) this.colorArcGif.getDrawable();
        colorArcDrawable.stop();
        colorArcDrawable.reset();

        final ImageView tourbillonView = findViewById(R.id.iv_boule_tourbillon_animated);

        final ImageView resultBallView = findViewById(R.id.iv_boule_anim_result);
        // The result ball gets an initial image, and its GIF is stopped and rewound so nothing
        // animates until a result is shown.
        resultBallView.
                setImageResource(getResources().getIdentifier(
                        "@drawable/boule_result_animated_sun_3",
                        "drawable",
                        getPackageName()));

        final GifDrawable resultBallDrawable = (GifDrawable) resultBallView.getDrawable();
        resultBallDrawable.stop();
        resultBallDrawable.reset();

        // The full prediction GIF is also held still; ShowResultRunnable restarts it 600 ms after
        // the result.
        final ImageView predictionFullView = findViewById(R.id.giv_prediction_full_animated);
        final GifDrawable predictionFullDrawable = (GifDrawable) predictionFullView.getDrawable();
        predictionFullDrawable.stop();
        predictionFullDrawable.reset();

        this.luckyDayIcon = findViewById(R.id.iv_luckyday);
        this.luckyDayGif = findViewById(R.id.gif_luckyday_animated);

        this.startButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Taps are ignored while canStart is false, from the sound's completion until the
                // prediction has scrolled through or been touched.
                if(isCanStart(activity))
                {
                    // store the date of today's score
                    AppUtils.setSavedDate(AppUtils.formatDate(0));

                    // The same date is also saved in the preferences under the prediction-seen
                    // key, so it outlives a restart.
                    prefs.edit().putString(AppUtils.PREDICTION_SEEN_TODAY_KEY, AppUtils.formatDate(0)).apply();

                    // hide the start button
                    getStartButton(activity).setVisibility(View.INVISIBLE);

                    // hide the arcs, show the luckyday icon and hide the luckyday GIF
                    arc1View.setVisibility(View.INVISIBLE);
                    arc2View.setVisibility(View.INVISIBLE);
                    arc3View.setVisibility(View.INVISIBLE);

                    getLuckyDayIcon(activity).setVisibility(View.VISIBLE);
                    getLuckyDayGif(activity).setVisibility(View.INVISIBLE);

                    // Animated boule can be displayed now
                    tourbillonView.setVisibility(View.VISIBLE);

                    // init scroller status
                    setScrollPosition(activity, 0);
                    // Position and view are both reset, so the auto scroll for this result starts
                    // from the top at position 0.
                    getPredictionScroll(activity).scrollTo(0, 0);

                    // The start text is restored and padded with 22 line breaks; onCompletion
                    // later replaces the whole text with setText.
                    predictionText.setText(Html.fromHtml(namePrefix + startPredictionText));
                    predictionText.append("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

                    // The sound starts 35 ms after the tap, while the arc GIF starts at once. The
                    // catch only prints the stack trace, so a failure leaves the views in whatever
                    // state they had reached.
                    try
                    {
                        // start the musical effect and notice musical effect end using OnCompletionListener
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // start the musical effect
                                getBoxSound(activity).start();
                            }
                        }, 35);

                        // animated ball display with musical effects
                        getGreyArcGif(activity).setVisibility(View.INVISIBLE);
                        getColorArcGif(activity).setVisibility(View.VISIBLE);
                        resultBallView.setVisibility(View.INVISIBLE);

                        // launch Boule animation including music
                        colorArcDrawable.reset();
                        colorArcDrawable.start();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Registered once. Every time the box sound plays to its end, this listener builds the
        // result from the views, arrays and text prepared above.
        this.boxSound.setOnCompletionListener(
                new PrileRia.ResultCompletionListener(
                        activity, tourbillonView, colorArcDrawable,
                        zodiacScores, resultBallView,
                        arc1View, arc1List,
                        arc2View, arc2List,
                        arc3View, arc3List,
                        resultBallDrawable,
                        predictionFullView, predictionFullDrawable,
                        predictionText,
                        namePrefix)
        );

        // notifications and AdMob ads are skipped in test mode
        if(!AppUtils.isTestMode())
        {
            final TextView notificationContainer = findViewById(R.id.tv_notificationContainer);
            final TextView backgroundNotificationContainer = findViewById(R.id.tv_backgroundNotificationContainer);

            // Notification choice & management for the custom notification
            View.OnClickListener notificationListener;
            // The preview branch runs only on the test device id and only while preview is on; any
            // other device, or preview off, goes to the ads and notification branch.
            if(AppUtils.getAndroidId(appContext).equals(AppUtils.TEST_DEVICE_ID) && settings.isCustomMessagePreview())
            {
                if(settings.isCustomMessagePreview())
                {
                    // Color.parseColor throws IllegalArgumentException for a string it can't
                    // parse, so the remote colors must be valid color strings.
                    notificationContainer.setBackgroundColor(Color.parseColor(this.settings.getCustomMessageBackgroundColor()));
                    notificationContainer.setTextColor(Color.parseColor(this.settings.getCustomMessageBorderColor()));

                    backgroundNotificationContainer.setVisibility(View.VISIBLE);
                    backgroundNotificationContainer.setBackgroundColor(Color.parseColor(this.settings.getCustomMessageBorderColor()));

                    // The preview always shows the PR message text, whatever the country.
                    final String customNotification = this.settings.getCustomMessagePR();
                    final boolean hasLink = this.settings.isCustomMessageUrlClickable();
                    final boolean isShareMode = this.settings.isCustomMessageUsedToShare();

                    notificationContainer.setText(Html.fromHtml(customNotification));

                    // Without a link the message stays on screen but is not clickable, and
                    // onCreate ends here.
                    if(!hasLink)
                    {
                        return;
                    }

                    notificationListener = new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            AppUtils.playClickSound(getActivity(activity).getApplicationContext());
                            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("text/plain");

                            // Link mode opens the remote URL with ACTION_VIEW. Share mode sends
                            // the store link through a chooser, so the ACTION_SEND intent built
                            // above is used only in share mode.
                            if(!isShareMode)
                            {
                                String launchURL = settings.getCustomMessageUrl();

                                Intent intentView = new Intent(Intent.ACTION_VIEW, Uri.parse(launchURL));
                                startActivity(intentView);
                            } else
                            {
                                String subject = getResources().getString(R.string.share_horoscope_machine_subject);
                                String title = getResources().getString(R.string.share_horoscope_machine_title);
                                String pname = "https://play.google.com/store/apps/details?id=com.prileria&hl=";
                                String shareBodyText = pname + getCountry(activity);
                                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                                intent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
                                startActivity(Intent.createChooser(intent, title));
                            }
                        }
                    };

                    notificationContainer.setOnClickListener(notificationListener);

                    return;
                }
            } else
            {
                // The ads image starts visible and the share and rate images hidden; each branch
                // below adjusts them.
                final ImageView adsImage = findViewById(R.id.iv_google_add_title);
                adsImage.setVisibility(View.VISIBLE);

                final ImageView shareDisplay = findViewById(R.id.iv_display_share_app);
                shareDisplay.setVisibility(View.INVISIBLE);

                final ImageView rateDisplay = findViewById(R.id.iv_display_rate_app);
                rateDisplay.setVisibility(View.INVISIBLE);

                // Share Ads display logic
                int randomDigit;
                // The remote factor is truncated to an int, and values of 0 or less become 1,
                // since Random.nextInt needs a positive bound.
                int bannerWeight = (int) this.settings.getAdDisplayFactor();

                if(bannerWeight <= 0)
                {
                    bannerWeight = 1;
                }

                boolean isBannerDisplayed;
                Random random = new Random();

                // Forcing a notification always skips the banner. Otherwise a weight of 1 always
                // shows it, and a weight of n shows it when nextInt(n) returns 0, so a weight of 4
                // gives a one-in-four chance.
                if((bannerWeight == 1 && !this.settings.isForceNotificationToDisplay())
                        || (!this.settings.isForceNotificationToDisplay() && random.nextInt(bannerWeight) == 0))
                {
                    isBannerDisplayed = true;
                } else
                {
                    isBannerDisplayed = false;
                }

                // display the AdMob banner
                if(isBannerDisplayed)
                {
                    // The banner is requested now but made visible only in onAdLoaded, so a failed
                    // load leaves it hidden; onCreate then ends.
                    final AdView mAdView = findViewById(R.id.adView);
                    final AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.loadAd(adRequest);

                    mAdView.setAdListener(new AdListener()
                    {
                        /**
                         * Called when an ad is loaded.
                         */
                        @Override
                        public void onAdLoaded()
                        {
                            mAdView.setVisibility(View.VISIBLE);
                        }
                    });

                    return;
                } else
                {
                    // Without a banner, one of the five notification slots is drawn uniformly, as
                    // index 0 to 4.
                    randomDigit = new Random().nextInt(5);
                }

                if(this.settings.isForceNotificationToDisplay())
                {
                    // A forced notification replaces the drawn index with the remote id, truncated
                    // to an int. It must be 0 to 4, or the array lookup below throws
                    // ArrayIndexOutOfBoundsException.
                    randomDigit = (int) this.settings.getNotificationToDisplayId();
                }

                // The ads image is hidden first and shown again by each branch that falls back to
                // it.
                adsImage.setVisibility(View.INVISIBLE);

                String[] notificationArray =
                        new String[]{"noNotification", "shareApp", "shareScore", "rateApp", "customMessage"};
                String notificationChoice = notificationArray[randomDigit];

                int notificationType = -1;

                // The switch maps each name back to its position in the array, so for the five
                // known names notificationType equals randomDigit.
                switch(notificationChoice)
                {
                    // add banner ad
                    case "noNotification":
                        notificationType = 0;
                        break;

                    // share the app
                    case "shareApp":
                        notificationType = 1;
                        break;

                    case "shareScore":
                        notificationType = 2;
                        break;

                    // rate the app
                    case "rateApp":
                        notificationType = 3;
                        break;

                    case "customMessage":
                        notificationType = 4;
                        break;
                }

                // Each type shows its own view only when its remote switch is on; otherwise the
                // ads image is shown as a fallback.
                if(notificationType == 0)
                {
                    adsImage.setVisibility(View.VISIBLE);
                } else if(notificationType == 1)
                {
                    if(this.settings.isShareApp())
                    {
                        adsImage.setVisibility(View.INVISIBLE);
                        shareDisplay.setVisibility(View.VISIBLE);

                        shareDisplay.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                AppUtils.playClickSound(getActivity(activity).getApplicationContext());
                                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                                sharingIntent.setType("text/plain");

                                // Same country rewrite as the share icon, and it is also kept in
                                // the field.
                                if(getCountry(activity).equals("cn") || getCountry(activity).equals("CN"))
                                {
                                    setCountry(activity, "zh-cn");
                                }

                                String subject = getResources().getString(R.string.share_horoscope_machine_subject);
                                String title = getResources().getString(R.string.share_horoscope_machine_title);
                                String pname = "https://play.google.com/store/apps/details?id=com.prileria&hl=";
                                String shareBodyText = pname + getCountry(activity);
                                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
                                startActivity(Intent.createChooser(sharingIntent, title));
                            }
                        });

                        return;
                    } else
                    {
                        // use adds as a fallback
                        adsImage.setVisibility(View.VISIBLE);
                        shareDisplay.setVisibility(View.INVISIBLE);

                        return;
                    }
                } else if(notificationType == 2)
                {
                    // When score sharing is off, the ads image takes the place of the message
                    // container.
                    if(this.settings.isShareScore())
                    {
                        notificationContainer.setBackgroundColor(Color.parseColor("#ff00ff"));
                        notificationContainer.append(String.valueOf(this.settings.isShareScore()));
                        return;
                    } else
                    {
                        adsImage.setVisibility(View.VISIBLE);
                        notificationContainer.setVisibility(View.INVISIBLE);
                        return;
                    }
                } else if(notificationType == 3)
                {
                    if(this.settings.isRateApp())
                    {
                        adsImage.setVisibility(View.INVISIBLE);
                        rateDisplay.setVisibility(View.VISIBLE);

                        // rate me event
                        rateDisplay.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // The rate link is the same store URL with the country as hl,
                                // opened with ACTION_VIEW.
                                String pname = "https://play.google.com/store/apps/details?id=com.prileria&hl=";
                                String shareBodyText = pname + getCountry(activity);
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(shareBodyText));
                                startActivity(intent);
                            }
                        });

                        return;
                    } else
                    {
                        adsImage.setVisibility(View.VISIBLE);
                        rateDisplay.setVisibility(View.INVISIBLE);
                        return;
                    }
                } else if(notificationType == 4)
                {
                    // Type 4 shows the remote custom message only when that message is turned on.
                    if(!this.settings.isCustomMessageTurnedOn())
                    {
                        adsImage.setVisibility(View.VISIBLE);
                        notificationContainer.setVisibility(View.INVISIBLE);
                        return;
                    } else
                    {

                        notificationContainer.setBackgroundColor(Color.parseColor(this.settings.getCustomMessageBackgroundColor()));
                        notificationContainer.setTextColor(Color.parseColor(this.settings.getCustomMessageBorderColor()));

                        backgroundNotificationContainer.setVisibility(View.VISIBLE);
                        backgroundNotificationContainer.setBackgroundColor(Color.parseColor(this.settings.getCustomMessageBorderColor()));

                        String customNotification;

                        // look for custom notification and display it
                        if("FR".equals(country))
                        {
                            customNotification = this.settings.getCustomMessageFR();
                        } else
                        {
                            customNotification = this.settings.getCustomMessageEN();
                        }

                        final boolean hasLink = this.settings.isCustomMessageUrlClickable();
                        final boolean isShareMode = this.settings.isCustomMessageUsedToShare();

                        notificationContainer.setText(Html.fromHtml(customNotification));

                        // Without a link the message is shown but not clickable, and onCreate
                        // simply reaches its end.
                        if(hasLink)
                        {
                            notificationListener = new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    AppUtils.playClickSound(getActivity(activity).getApplicationContext());
                                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                                    intent.setType("text/plain");

                                    if(!isShareMode)
                                    {
                                        // Direct link
                                        String launchURL = settings.getCustomMessageUrl();

                                        Intent intentView = new Intent(Intent.ACTION_VIEW, Uri.parse(launchURL));
                                        startActivity(intentView);

                                    } else
                                    {

                                        // Share mode
                                        String subject = getResources().getString(R.string.share_horoscope_machine_subject);
                                        String title = getResources().getString(R.string.share_horoscope_machine_title);
                                        String pname = "https://play.google.com/store/apps/details?id=com.prileria&hl=";
                                        String shareBodyText = pname + getCountry(activity);
                                        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                                        intent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
                                        startActivity(Intent.createChooser(intent, title));
                                    }
                                }
                            };

                            notificationContainer.setOnClickListener(notificationListener);
                            return;
                        }
                    }
                } else
                {
                    // Any other type shows the ads image and hides the message container.
                    adsImage.setVisibility(View.VISIBLE);
                    notificationContainer.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * On resume event handler
     */
    @Override
    public void onResume()
    {
        // onResume also runs right after onCreate. dateSettingsOpened is still false at that
        // point, so the auto-time dialog stays up instead of the app closing.
        super.onResume();

        if(!AppUtils.isAutoTimeEnabled(getApplicationContext()))
        {
            // The user went to the date settings and came back with auto time still off, so the
            // app shows the sorry toast and exits after 2500 ms.
            if(this.dateSettingsOpened)
            {
                final Activity activity = this;
                Toast.makeText(activity, getResources().getString(R.string.toast_sorry), Toast.LENGTH_LONG).show();
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        AppUtils.exitApp(activity);
                    }
                }, 2500);
            }
        }

        // Checked on every resume: whenever AppUtils reports ads disabled, the app shows the same
        // toast and closes after 2500 ms.
        if(!AppUtils.isAdsEnabled())
        {
            final Activity activity = this;
            Toast.makeText(activity, getResources().getString(R.string.toast_sorry), Toast.LENGTH_LONG).show();
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    AppUtils.exitApp(getActivity(PrileRia.this));
                }
            }, 2500);
        }
    }

    /**
     * The box sound is released with the screen.
     */
    @Override
    public void onDestroy()
    {
        // The player is released when the activity is destroyed and must not be started after
        // this.
        this.boxSound.release();
        super.onDestroy();
    }

    /**
     * MediaPlayer.OnCompletionListener implementation that shows the result when the box sound
     * is over
     */
    private class ResultCompletionListener implements MediaPlayer.OnCompletionListener
    {
        /**
         * Keeps the activity and every view, drawable and image array it needs. All were captured
         * once in onCreate, so each completion works on the same objects.
         */
        private final PrileRia machine;
        private final ImageView tourbillonView;
        private final GifDrawable colorArcDrawable;
        private final ArrayList<ZodiacScores> zodiacScores;
        private final ImageView resultBallView;
        private final ImageView arc1View;
        private final ImageView arc2View;
        private final ImageView arc3View;
        private final int[] arc1List;
        private final int[] arc2List;
        private final int[] arc3List;
        private final GifDrawable resultBallDrawable;
        private final ImageView predictionFullView;
        private final GifDrawable predictionFullDrawable;
        private final TextView predictionText;
        private final String namePrefix;

        public ResultCompletionListener(
                PrileRia machine, ImageView tourbillonView,
                GifDrawable colorArcDrawable, ArrayList<ZodiacScores> zodiacScores,
                ImageView resultBallView,
                ImageView arc1View, int[] arc1List,
                ImageView arc2View, int[] arc2List,
                ImageView arc3View, int[] arc3List,
                GifDrawable resultBallDrawable,
                ImageView predictionFullView, GifDrawable predictionFullDrawable,
                TextView predictionText,
                String namePrefix)
        {
            super();
            this.machine = machine;
            this.tourbillonView = tourbillonView;
            this.colorArcDrawable = colorArcDrawable;
            this.zodiacScores = zodiacScores;
            this.resultBallView = resultBallView;
            this.arc1View = arc1View;
            this.arc1List = arc1List;
            this.arc2View = arc2View;
            this.arc2List = arc2List;
            this.arc3View = arc3View;
            this.arc3List = arc3List;
            this.resultBallDrawable = resultBallDrawable;
            this.predictionFullView = predictionFullView;
            this.predictionFullDrawable = predictionFullDrawable;
            this.predictionText = predictionText;
            this.namePrefix = namePrefix;
        }

        /**
         * Starts scrolling the prediction text after 8 seconds
         */
        private void startAutoScroll()
        {
            // Each completion creates a new Handler and runnable, and the runnable reposts itself
            // on that same handler.
            final Handler handler = new Handler();
            final Runnable runnable = new AutoScrollRunnable(this, handler);

            handler.postDelayed(runnable, 8000);
        }

        /**
         * Runs when the box sound ends. It blocks the start button, stops the arc animation,
         * derives three scores from ZodiacScores entry 6, picks the arc images and a result ball,
         * starts the result animations, schedules the popup and the auto scroll, and writes the
         * prediction text.
         */
        @Override
        public void onCompletion(MediaPlayer mediaPlayer)
        {
            // block the start button action, show the start button and hide the tourbillon Gif
            setCanStart(this.machine, false);

            // The start button is visible again at once, but taps do nothing until canStart is set
            // back.
            getStartButton(this.machine).setVisibility(View.VISIBLE);
            this.tourbillonView.setVisibility(View.INVISIBLE);

            // stopping the boule animation
            this.colorArcDrawable.stop();
            this.colorArcDrawable.reset();

            this.colorArcDrawable.setVisible(false, false);
            getColorArcGif(this.machine).setVisibility(View.INVISIBLE);

            // scores of the selected sign
            int finalEarthScore = this.zodiacScores.get(6).emotionalLevel();
            int finalWaterScore = this.zodiacScores.get(6).physicalLevel();
            int finalAirScore = this.zodiacScores.get(6).intellectualLevel();
            final int neutralScore = this.zodiacScores.get(6).isEvenPosition();

            // each score averaged with the neutral score
            final int averageEarthScore = (finalEarthScore + neutralScore) / 2 + 1;
            final int averageWaterScore = (finalWaterScore + neutralScore) / 2 + 1;
            final int averageAirScore = (neutralScore + finalAirScore) / 2 + 1;

            // boosted signs take the averaged scores; when averaging changes nothing the scores
            // are raised depending on the first score
            if(this.zodiacScores.get(6).isFlagged())
            {
                // For flagged entries the averages replace the scores, except when all three
                // averages equal the raw scores; then the first score picks one fixed rule for all
                // three.
                if(finalEarthScore == averageEarthScore
                        && finalWaterScore == averageWaterScore
                        && finalAirScore == averageAirScore)
                {
                    switch(finalEarthScore)
                    {
                        // Earth 1 becomes (1 + 1) / 2 + 1 = 2, and water 3 becomes (3 + 1) / 2 + 1
                        // = 3.
                        case 1:
                            finalEarthScore = (finalEarthScore + 1) / 2 + 1;
                            finalWaterScore = (finalWaterScore + 1) / 2 + 1;
                            finalAirScore = (finalAirScore + 1) / 2 + 1;
                            break;

                        // Earth 2 becomes (2 + 2) / 2 + 1 = 3, and water 1 becomes (1 + 2) / 2 + 1
                        // = 2.
                        case 2:
                            finalEarthScore = (finalEarthScore + 2) / 2 + 1;
                            finalWaterScore = (finalWaterScore + 2) / 2 + 1;
                            finalAirScore = (finalAirScore + 2) / 2 + 1;
                            break;

                        // Earth 3 becomes 3 / 2 + 1 = 2 and water 2 becomes 2 / 2 + 1 = 2, so this
                        // case lowers a 3.
                        case 3:
                            finalEarthScore = finalEarthScore / 2 + 1;
                            finalWaterScore = finalWaterScore / 2 + 1;
                            finalAirScore = finalAirScore / 2 + 1;
                            break;

                        // Any other first score falls back to the averages, which in this branch
                        // equal the raw scores anyway.
                        default:
                            finalEarthScore = averageEarthScore;
                            finalWaterScore = averageWaterScore;
                            finalAirScore = averageAirScore;
                            break;
                    }
                } else
                {
                    finalEarthScore = averageEarthScore;
                    finalWaterScore = averageWaterScore;
                    finalAirScore = averageAirScore;
                }
            }

            // "Lucky day ?" detection
            boolean isLuckyDay =
                    (this.zodiacScores.get(6).intuitionScore() > 99 && this.zodiacScores.get(7).intuitionScore() > 99
                            && this.zodiacScores.get(6).intuitionScore() > this.zodiacScores.get(7).intuitionScore())
                            || (this.zodiacScores.get(6).intuitionScore() > 99
                            && this.zodiacScores.get(5).intuitionScore() < this.zodiacScores.get(6).intuitionScore()
                            && this.zodiacScores.get(6).intuitionScore() > this.zodiacScores.get(7).intuitionScore());

            // total score: each of the three scores adds 2, 10 or 30 points
            final int cmlScore = (finalEarthScore == 1 ? 2 : 0)
                    + (finalEarthScore == 2 ? 10 : 0)
                    + (finalEarthScore == 3 ? 30 : 0)
                    + (finalWaterScore == 1 ? 2 : 0)
                    + (finalWaterScore == 2 ? 10 : 0)
                    + (finalWaterScore == 3 ? 30 : 0)
                    + (finalAirScore == 1 ? 2 : 0)
                    + (finalAirScore == 2 ? 10 : 0)
                    + (finalAirScore == 3 ? 30 : 0);

            // pick the result ball from the total score
            String finalBall;

            // Points per score: 1 gives 2, 2 gives 10, 3 gives 30. So 3,3,1 totals 62 for sun_1,
            // 3,2,1 totals 42 for sun_2, 2,2,2 totals 30 for sun_3, 2,1,1 totals 14 for sun_4 and
            // 1,1,1 totals 6 for sun_5. A score outside 1 to 3 adds nothing, and below 6 the name
            // is empty.
            finalBall = cmlScore >= 62 ? "@drawable/boule_result_animated_sun_1" :
                    cmlScore >= 42 ? "@drawable/boule_result_animated_sun_2" :
                            cmlScore >= 22 ? "@drawable/boule_result_animated_sun_3" :
                                    cmlScore >= 14 ? "@drawable/boule_result_animated_sun_4" :
                                            cmlScore >= 6 ? "@drawable/boule_result_animated_sun_5" :
                                                    "";
            boolean luckyDayDisplayed = false;

            // indexes of the arc images
            int finalEarthIndex = finalEarthScore;
            // The indexes start as the scores and become 4 on a lucky day. Each array lookup
            // subtracts 1, so a score must be 1 to 4 to stay inside the four-entry arrays.
            int finalWaterIndex = finalWaterScore;
            int finalAirIndex = finalAirScore;

            // The ball is looked up by name among the drawables of the app's package.
            int finalBallId = this.machine.getResources().getIdentifier(finalBall,
                    "drawable", this.machine.getPackageName());

            // display the boule result
            this.resultBallView.setImageResource(finalBallId);

            // A lucky day needs entry 6's intuition score to be above 99 and higher than entry
            // 7's, with either entry 7's also above 99 or entry 5's below entry 6's. Example: 120
            // followed by 110 qualifies by the first test, while 80, 120, 130 fails both because
            // 120 is not above 130.
            if(isLuckyDay)
            {
                // All three arcs take their fourth image, and the lucky-day ball replaces the ball
                // set just above.
                finalEarthIndex = 4;
                finalWaterIndex = 4;
                finalAirIndex = 4;

                luckyDayDisplayed = true;

                this.arc1View.setImageResource(this.arc1List[finalEarthIndex - 1]);
                this.arc1View.setVisibility(View.VISIBLE);
                this.arc2View.setImageResource(this.arc2List[finalWaterIndex - 1]);
                this.arc2View.setVisibility(View.VISIBLE);
                this.arc3View.setImageResource(this.arc3List[finalAirIndex - 1]);
                this.arc3View.setVisibility(View.VISIBLE);

                // display the yellow result boule - special case
                final int finalLuckyBall = this.machine.getResources().getIdentifier(
                        "@drawable/boule_result_animated_sun_lucky_day",
                        "drawable", this.machine.getPackageName());

                this.resultBallView.setImageResource(finalLuckyBall);
            } else
            {
                this.arc1View.setImageResource(this.arc1List[finalEarthIndex - 1]);
                this.arc1View.setVisibility(View.VISIBLE);
                this.arc2View.setImageResource(this.arc2List[finalWaterIndex - 1]);
                this.arc2View.setVisibility(View.VISIBLE);
                this.arc3View.setImageResource(this.arc3List[finalAirIndex - 1]);
                this.arc3View.setVisibility(View.VISIBLE);
            }

            this.resultBallView.setVisibility(View.VISIBLE);
            this.resultBallDrawable.reset();
            this.resultBallDrawable.start();

            // display the popup after 600 ms
            new Handler().postDelayed(new ShowResultRunnable(this), 600);

            // The Prediction is built from the same entry 6 that gave the scores.
            final ZodiacScores logicZodiacScore = this.zodiacScores.get(6);
            final Prediction prediction = new Prediction(logicZodiacScore, getAppContext(this.machine));

            final String predictionPower = this.machine.getString(R.string.prediction_power);
            final String predictionEnd = this.machine.getString(R.string.prediction_see_you);
            final String predictionLuckyDay = this.machine.getString(R.string.prediction_luckyday);

            // On a lucky day the static icon gives way to the animated GIF, and the text is the
            // lucky-day message plus the closing line, without the name prefix and without HTML
            // parsing.
            if(luckyDayDisplayed)
            {
                getLuckyDayIcon(this.machine).setVisibility(View.INVISIBLE);
                getLuckyDayGif(this.machine).setVisibility(View.VISIBLE);

                this.predictionText.setText(predictionLuckyDay + "\n\n");
                this.predictionText.append(predictionEnd);
            } else
            {
                this.predictionText.setText(Html.fromHtml(prediction.getFirstText()));
                this.predictionText.append("\n\n");

                // The second text is added only when primary plus secondary is not 0 and primary
                // minus secondary is not 2: primary 2 with secondary 1 includes it, while primary
                // 3 with secondary 1 leaves it out.
                if((prediction.getPrimaryValue() + prediction.getSecondaryValue()) != 0
                        && (prediction.getPrimaryValue() - prediction.getSecondaryValue() != 2))
                {
                    this.predictionText.append(Html.fromHtml(prediction.getSecondText()));
                    this.predictionText.append("\n\n");
                }

                // The closing lines address the user again with the bold name prefix built in
                // onCreate.
                this.predictionText.append(Html.fromHtml(this.namePrefix + predictionPower));
                this.predictionText.append("\n\n");
                this.predictionText.append(Html.fromHtml(predictionEnd));
                this.predictionText.append("\n");
            }

            // Scrolling starts 8 seconds after completion, and canStart stays false until it ends
            // or the text is touched.
            startAutoScroll();
        }

        /**
         * Scrolls the prediction one pixel per tick and reposts itself every 40 ms on the handler
         * created in startAutoScroll.
         */
        private class AutoScrollRunnable implements Runnable
        {
            private final ResultCompletionListener listener;
            private final Handler handler;

            public AutoScrollRunnable(ResultCompletionListener listener, Handler handler)
            {
                super();
                this.listener = listener;
                this.handler = handler;
            }

            /**
             * Trace with a text height of 500: the ticks that return 0 to 499 repost, and after
             * the tick returning 499 the position is 500, so canStart becomes true. The next tick
             * returns 500, does not repost and leaves 501, ending the loop after 501 ticks. The
             * height is read again on every tick.
             */
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public void run()
            {
                getPredictionScroll(this.listener.machine).smoothScrollBy(0, 1);
                final int scrollPosition = nextScrollPosition(listener.machine);

                if(scrollPosition < listener.predictionText.getHeight())
                {
                    // A fresh touch listener is set on every tick because the touch handler
                    // removes itself, so a touch always acts on the current run.
                    listener.predictionText.setOnTouchListener(new ScrollTouchListener(this));
                    this.handler.postDelayed(this, 40);
                }

                // Only equality is checked, so canStart is set just on the tick that brings the
                // position exactly to the height; a touch sets it directly instead.
                if(getScrollPosition(this.listener.machine) == this.listener.predictionText.getHeight())
                {
                    setCanStart(this.listener.machine, true);
                }
            }

            /**
             * Lets a touch on the text end the auto scroll and make the start button usable again.
             */
            private class ScrollTouchListener implements View.OnTouchListener
            {
                private final AutoScrollRunnable autoScroll;

                public ScrollTouchListener(AutoScrollRunnable autoScroll)
                {
                    super();
                    this.autoScroll = autoScroll;
                }

                /**
                 * Setting the position to the height makes the tick already posted return the
                 * height, skip the repost and stop, though that tick still scrolls one pixel after
                 * the jump to the top. Returning false leaves the event unconsumed, so the text
                 * view still handles it.
                 */
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    setScrollPosition(this.autoScroll.listener.machine, this.autoScroll.listener.predictionText.getHeight());
                    getPredictionScroll(this.autoScroll.listener.machine).scrollTo(0, 0);
                    setCanStart(this.autoScroll.listener.machine, true);
                    this.autoScroll.listener.predictionText.setOnTouchListener(null);
                    return false;
                }
            }
        }

        /**
         * Posted 600 ms after the result is drawn; shows the full prediction animation from its
         * first frame.
         */
        private class ShowResultRunnable implements Runnable
        {
            private final ResultCompletionListener listener;

            public ShowResultRunnable(ResultCompletionListener listener)
            {
                super();
                this.listener = listener;
            }

            @Override
            public void run()
            {
                this.listener.predictionFullView.setVisibility(View.VISIBLE);
                this.listener.predictionFullDrawable.reset();
                this.listener.predictionFullDrawable.start();
            }
        }
    }
}
