// Stand-in for the ad SDK: no ad service is reached. Placements "load" an ad whenever at least
// one network is switched on; banners are plain coloured views of the banner's size. Its state
// is static, as the SDK's is, and its changes are written to the Android log under the tag AATKit.
package com.taltator.addapptr;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class AATKit {
    static final String TAG = "AATKit";
    private static final String VERSION = "2.0.0-standin";
    private static final int EMPTY_COLOR = Color.LTGRAY;
    private static final int AD_COLOR = Color.rgb(0, 150, 70);

    public interface Delegate {
        void aatkitHaveAd(int placement);

        void aatkitNoAd(int placement);

        void aatkitPauseForAd(int placement);

        void aatkitResumeAfterAd(int placement);

        void aatkitShowingEmpty(int placement);

        void aatkitUserEarnedIncentive(int placement);

        void aatkitObtainedAdRules(boolean adRulesFromTheServer);

        void aatkitUnknownBundleId();
    }

    private static class Placement {
        final PlacementSize size;
        final View view;
        boolean hasAd;
        Runnable autoReload;

        Placement(PlacementSize size, View view) {
            this.size = size;
            this.view = view;
        }
    }

    private static final Map<Integer, Placement> placements = new HashMap<Integer, Placement>();
    private static final EnumSet<AdNetwork> disabledNetworks = EnumSet.noneOf(AdNetwork.class);
    private static Application application;
    private static Handler handler;
    private static Delegate delegate;
    private static boolean promoEnabled;
    private static boolean promoReady;

    public static void init(Application app, Delegate aatkitDelegate) {
        application = app;
        delegate = aatkitDelegate;
        handler = new Handler(Looper.getMainLooper());
        Log.i(TAG, "initialized");
    }

    public static void init(Application app, Delegate aatkitDelegate, int testId) {
        init(app, aatkitDelegate);
        Log.i(TAG, "test mode on, test id " + testId);
    }

    public static void init(Application app, Delegate aatkitDelegate, boolean cachingEnabled, String rules) {
        init(app, aatkitDelegate);
        setRuleCachingEnabled(cachingEnabled);
        setInitialRules(rules);
    }

    public static boolean isInitialized() {
        return application != null;
    }

    public static void setInitialRules(String rules) {
        if (rules == null || rules.isEmpty())
            return;
        Log.i(TAG, "initial rules set");
        if (delegate != null)
            delegate.aatkitObtainedAdRules(false);
    }

    public static void setRuleCachingEnabled(boolean enabled) {
        Log.i(TAG, "rule caching " + (enabled ? "on" : "off"));
    }

    public static void onActivityResume(Activity activity) {
        Log.i(TAG, "resumed");
    }

    public static void onActivityPause(Activity activity) {
        Log.i(TAG, "paused");
    }

    public static void enableDebugScreen() {
        Log.i(TAG, "debug screen on");
    }

    public static void disableDebugScreen() {
        Log.i(TAG, "debug screen off");
    }

    public static String getVersion() {
        return VERSION;
    }

    public static boolean isNetworkEnabled(AdNetwork network) {
        return !disabledNetworks.contains(network);
    }

    public static void setNetworkEnabled(AdNetwork network, boolean enabled) {
        if (enabled)
            disabledNetworks.remove(network);
        else
            disabledNetworks.add(network);
    }

    public static int createPlacement(String name, PlacementSize size) {
        View view = null;
        if (size != PlacementSize.Fullscreen) {
            String[] dp = size.name().substring("Banner".length()).split("x");
            float density = application.getResources().getDisplayMetrics().density;
            view = new View(application);
            view.setMinimumWidth(Math.round(Integer.parseInt(dp[0]) * density));
            view.setMinimumHeight(Math.round(Integer.parseInt(dp[1]) * density));
            view.setBackgroundColor(EMPTY_COLOR);
        }
        int id = placements.size() + 1;
        placements.put(id, new Placement(size, view));
        return id;
    }

    public static View getPlacementView(int placement) {
        Placement p = placements.get(placement);
        return p == null ? null : p.view;
    }

    public static boolean hasAdForPlacement(int placement) {
        Placement p = placements.get(placement);
        return p != null && p.hasAd;
    }

    public static boolean reloadPlacement(int placement) {
        return reloadPlacement(placement, false);
    }

    public static boolean reloadPlacement(int placement, boolean force) {
        Placement p = placements.get(placement);
        if (p == null || (p.hasAd && !force))
            return false;
        // Loading here succeeds or fails at once and reports to the delegate before the call
        // returns, only depending on whether any network is switched on; the real SDK requests ads
        // over the network and reports later.
        p.hasAd = disabledNetworks.size() < AdNetwork.values().length;
        if (p.view != null)
            p.view.setBackgroundColor(p.hasAd ? AD_COLOR : EMPTY_COLOR);
        if (p.hasAd) {
            delegate.aatkitHaveAd(placement);
        } else {
            delegate.aatkitNoAd(placement);
            if (p.view != null)
                delegate.aatkitShowingEmpty(placement);
        }
        return true;
    }

    public static boolean showPlacement(int placement) {
        Placement p = placements.get(placement);
        if (p == null || p.size != PlacementSize.Fullscreen || !p.hasAd)
            return false;
        delegate.aatkitPauseForAd(placement);
        p.hasAd = false;
        delegate.aatkitResumeAfterAd(placement);
        return true;
    }

    public static void startPlacementAutoReload(int placement) {
        startPlacementAutoReload(placement, 30);
    }

    public static void startPlacementAutoReload(final int placement, final int seconds) {
        final Placement p = placements.get(placement);
        if (p == null)
            return;
        stopPlacementAutoReload(placement);
        p.autoReload = new Runnable() {
            public void run() {
                reloadPlacement(placement, true);
                handler.postDelayed(this, seconds * 1000L);
            }
        };
        p.autoReload.run();
    }

    public static void stopPlacementAutoReload(int placement) {
        Placement p = placements.get(placement);
        if (p != null && p.autoReload != null) {
            handler.removeCallbacks(p.autoReload);
            p.autoReload = null;
        }
    }

    public static void enablePromo() {
        promoEnabled = true;
    }

    public static void disablePromo() {
        promoEnabled = false;
        promoReady = false;
    }

    public static void preparePromo() {
        promoReady = promoEnabled;
    }

    public static boolean showPromo(boolean force) {
        if (!promoEnabled || !(promoReady || force))
            return false;
        promoReady = false;
        return true;
    }

    // For the tests' set-up only: Robolectric keeps static state from one test to the next.
    static void reset() {
        for (Placement p : placements.values())
            if (p.autoReload != null)
                handler.removeCallbacks(p.autoReload);
        placements.clear();
        disabledNetworks.clear();
        application = null;
        delegate = null;
        handler = null;
        promoEnabled = false;
        promoReady = false;
        PluginVersioningTool.pluginInformation = null;
    }
}
