package com.prileria;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Sets Robolectric, the host that stands for Android here, up as a device is before a screen
 * starts: an ANDROID_ID, automatic time on, a connected network and sounds with a duration. The
 * start (AppStart) and the tests share it, with ResourceNames among their shadows.
 */
public final class Device {
    /**
     * Every shadow media player reports this duration. Tests idle this long for a click sound to
     * finish.
     */
    public static final int SOUND_MS = 1000;

    public static void setUp() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // A fixed id, so every run sees the same device.
        android.provider.Settings.Secure.putString(resolver, android.provider.Settings.Secure.ANDROID_ID, "5f2e8a1c9b7d3e60");
        android.provider.Settings.Global.putInt(resolver, android.provider.Settings.Global.AUTO_TIME, 1);
        setOnline(true);
        // Every media source gets a 1000 ms duration and no preparation delay. Without a provider,
        // the shadow player cannot handle the source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(SOUND_MS, 0));
    }

    public static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state = online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        // The network stays Wi-Fi and available either way. Only the connected state follows the
        // flag.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(online ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, state));
    }

    /**
     * Android's lookup accepts getIdentifier("@drawable/name", ...) by dropping the '@';
     * Robolectric's returns 0 for it. This restores Android's behaviour.
     */
    @Implements(Resources.class)
    public static class ResourceNames extends ShadowResources {
        @RealObject
        private Resources resources;

        @Implementation
        protected int getIdentifier(String name, String defType, String defPackage) {
            // Only a single leading '@' is dropped, so "@drawable/name" becomes "drawable/name".
            String plainName = name.startsWith("@") ? name.substring(1) : name;
            // @Direct runs the real Resources method rather than this shadow, so there is no
            // recursion.
            return reflector(ResourcesReflector.class, resources).getIdentifier(plainName, defType, defPackage);
        }
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        int getIdentifier(String name, String defType, String defPackage);
    }
}
