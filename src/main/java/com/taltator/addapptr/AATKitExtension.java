/*
 * Connects an Adobe AIR native extension to the AATKit ad library on Android. A single object acts
 * as the extension, its runtime context and the AATKit delegate. getFunctions exposes named
 * FREFunction handlers. Each handler reads its arguments, checks that an Activity exists and, for
 * most handlers, that AATKit is initialized, then runs the AATKit call on the UI thread. Where a
 * value must go back to AIR, the handler blocks on a FutureTask until that thread finishes.
 * Placements are created by name and tracked in two shared maps: name to AATKit id, and name to an
 * auto-reload flag. Delegate callbacks return to AIR as status events keyed by placement name.
 */
package com.taltator.addapptr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * createContext returns this same instance, so one object holds the fields below for the runtime
 * context, the extension and the delegate, and every inner handler class reads and writes them.
 */
public class AATKitExtension extends FREContext implements FREExtension, AATKit.Delegate {
    /**
     * Tag for every Log call in this class; errors and a few fixed messages use it directly and
     * ignore the debug switch that log() applies.
     */
    protected static final String TAG = "AATKitAdobeAIR";
    /**
     * Plugin version string, used in two places: it is appended through PluginVersioningTool
     * before each AATKit.init, and getVersion puts it at the front of its result.
     */
    private static final String VERSION = "1.3.0";

    /**
     * Set to this by createContext. Each init variant passes it to AATKit.init as the delegate,
     * and every delegate callback dispatches its status event through it.
     */
    private AATKitExtension context;
    /**
     * Overwritten on each isActivity call with the activity of the calling FREContext; the
     * UI-thread tasks read this field, so handlers call isActivity before posting work.
     */
    private Activity activity;
    /**
     * Becomes true only inside an init task on the UI thread, after AATKit.init and
     * onActivityResume have returned. isAATKit and the two lifecycle handlers require it, and no
     * code here sets it back to false.
     */
    private Boolean isInitialized = false;
    /**
     * Gates log(). Only setDebugEnabled assigns it, always to true, so once switched on it stays
     * on for the life of this object.
     */
    private Boolean debugLog = false;
    /**
     * Maps the name the AIR side uses to the int id that AATKit.createPlacement returned. Every
     * placement handler resolves names through it, and getPlacementNameById searches it in reverse
     * for events; creating a name twice replaces the stored id.
     */
    private HashMap<String, Integer> placementsMap = new HashMap<String, Integer>();
    /**
     * Per placement name, whether auto reload was started through startPlacementAutoReload;
     * createPlacement seeds false. Removing the view or deactivating stops reloading but keeps the
     * flag, which is how adding the view back or reactivating knows to restart it.
     */
    private HashMap<String, Boolean> placementsAutoreload = new HashMap<String, Boolean>();

    /**
     * Index space for network ids sent from AIR: an int n selects values()[n], so declaration
     * order is part of the interface. For example 0 is ADCOLONY, 1 ADMOB, 8 FACEBOOK and 24
     * UNITYADS; inserting, removing or reordering a constant shifts every index after it.
     */
    private enum AATKitAdNetwork {
        ADCOLONY,
        ADMOB,
        ADX,
        AMAZON,
        APPLOVIN,
        APPRUPT,
        DFP,
        EMPTY,
        FACEBOOK,
        FLURRY,
        HOUSE,
        /**
         * Index 11. The isNetworkEnabled and setNetworkEnabled switches have no case for it, so it
         * reaches their default branch.
         */
        IAD,
        INMOBI,
        LOOPME,
        /**
         * Index 14. Like IAD it has no case in either switch and ends in the default branch.
         */
        MADVERTISE,
        MDOTM,
        MILLENNIAL,
        MOPUB,
        NEXAGE,
        OPENX,
        PUBMATIC,
        SMAATO,
        SMARTAD,
        SMARTSTREAMTV,
        UNITYADS
    }

    /**
     * Alignment codes that setPlacementAlignment turns into gravity: 0 to 2 are the top row and 3
     * to 5 the bottom row, each ordered left, center, right.
     */
    private static final int TopLeft = 0;
    private static final int TopCenter = 1;
    private static final int TopRight = 2;
    private static final int BottomLeft = 3;
    private static final int BottomCenter = 4;
    private static final int BottomRight = 5;

    /**
     * Size codes passed to createPlacement. Any code other than BannerAuto is used directly as an
     * ordinal of PlacementSize, so 0 to 3 must stay in step with the declaration order of that
     * enum.
     */
    private static final int Banner320x53 = 0;
    private static final int Banner768x90 = 1;
    private static final int Banner300x250 = 2;
    /**
     * The only code whose placement view createPlacement does not attach to the layout; the check
     * compares this plugin code, not the PlacementSize value.
     */
    private static final int Fullscreen = 3;
    /**
     * Not a PlacementSize ordinal: createPlacement handles it first and picks between the two
     * banner sizes by screen diagonal.
     */
    private static final int BannerAuto = 10;

    @Override
    public FREContext createContext(String extensionType) {
        // extensionType is never read, so every requested context type gets this same object.
        context = this;
        return context;
    }

    /**
     * No cleanup happens here; placements, their attached views and both maps stay as they are.
     */
    @Override
    public void dispose() {
    }

    @Override
    public void initialize() {
    }

    /**
     * The map keys are the names the AIR side passes when it calls into the context. Each call
     * builds fresh handler instances, but they are inner classes, so all of them share this
     * object's fields.
     */
    @Override
    public Map<String, FREFunction> getFunctions() {
        Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
        // Activation and deactivation are exposed as ordinary functions, so AATKit's resume and
        // pause, and the auto-reload restarts, happen only when the AIR side calls these two
        // names.
        functionMap.put("onActivate", new onActivate());
        functionMap.put("onDeactivate", new onDeactivate());
        // The three init entry points differ only in which AATKit.init overload they call. Once
        // one succeeds, AATKit.isInitialized makes the others skip their work.
        functionMap.put("init", new init());
        functionMap.put("initWithTestMode", new initWithTestMode());
        functionMap.put("initWithRulesCaching", new initWithRulesCaching());
        // setDebugEnabled switches on this class's own log() output; setDebugShakeEnabled toggles
        // AATKit's debug screen.
        functionMap.put("setDebugEnabled", new setDebugEnabled());
        functionMap.put("setDebugShakeEnabled", new setDebugShakeEnabled());
        functionMap.put("getVersion", new getVersion());
        functionMap.put("isNetworkEnabled", new isNetworkEnabled());
        functionMap.put("setNetworkEnabled", new setNetworkEnabled());
        // Placement handlers below take the placement name first; a name that createPlacement
        // never registered has no id in placementsMap.
        functionMap.put("createPlacement", new createPlacement());
        functionMap.put("addPlacementToView", new addPlacementToView());
        functionMap.put("removePlacementFromView", new removePlacementFromView());
        functionMap.put("startPlacementAutoReload", new startPlacementAutoReload());
        functionMap.put("stopPlacementAutoReload", new stopPlacementAutoReload());
        functionMap.put("reloadPlacement", new reloadPlacement());
        functionMap.put("reloadPlacementForced", new reloadPlacementForced());
        functionMap.put("hasAdForPlacement", new hasAdForPlacement());
        functionMap.put("startPlacementAutoReloadWithSeconds", new startPlacementAutoReloadWithSeconds());
        functionMap.put("setPlacementAlignment", new setPlacementAlignment());
        functionMap.put("setPlacementPosition", new setPlacementPosition());
        functionMap.put("showPlacement", new showPlacement());
        functionMap.put("setInitialRules", new setInitialRules());
        functionMap.put("enableRulesCaching", new enableRulesCaching());
        functionMap.put("enablePromo", new enablePromo());
        functionMap.put("disablePromo", new disablePromo());
        functionMap.put("preparePromo", new preparePromo());
        functionMap.put("showPromo", new showPromo());
        return functionMap;
    }

    // Log only when debug is enabled
    public void log(String msg) {
        // Callers still build the message string even when debugLog is false; only the Log.d call
        // is skipped.
        if (debugLog == true)
            Log.d(TAG, msg);
    }

    // Activity exists?
    public Boolean isActivity(FREContext ctx) {
        // Besides answering, the method stores the activity in the field that posted tasks use; a
        // null activity logs an error and the caller skips its work and returns null.
        Boolean result = false;
        activity = ctx.getActivity();
        if (activity != null) {
            result = true;
        } else
            Log.e(TAG, "Fatal error! Activity is null.");
        return result;
    }

    // AATKit exists?
    public Boolean isAATKit() {
        Boolean result = false;
        // Both conditions must hold: AATKit initialized by some path other than the init handlers
        // here still counts as not initialized, because the local flag stays false.
        if (isInitialized == true && AATKit.isInitialized() == true) {
            result = true;
        } else
            Log.e(TAG, "Fatal error! aatkit is not initialized!");
        return result;
    }

    // Get device screen diagonal for smart size
    @SuppressLint("NewApi")
    public double getDeviceScreenDiagonal(Activity activity) {
        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // Start from the app window size. Below Ice Cream Sandwich, and whenever the reflective
        // calls below fail, these values are the ones used.
        float realWidth = outMetrics.widthPixels;
        float realHeight = outMetrics.heightPixels;

        // From API 14 up to, but not including, API 17, the full size comes from getRawWidth and
        // getRawHeight through reflection. Any exception is swallowed and leaves the window size
        // in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // includes window decorations (statusbar bar/menu bar)
            try {
                realWidth = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                realHeight = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (Exception ignored) {
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // includes window decorations (statusbar bar/menu bar)
            try {
                // getRealMetrics refills outMetrics, so the xdpi and ydpi used below come from the
                // real display metrics on this branch.
                display.getRealMetrics(outMetrics);
                Point realSize = new Point();
                // getRealSize is reached through reflection. If it throws, realWidth and
                // realHeight keep the window size, even though outMetrics was already refilled.
                Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
                realWidth = realSize.x;
                realHeight = realSize.y;
            } catch (Exception ignored) {
            }
        }

        // Each axis is divided by its own density because xdpi and ydpi may differ on a device.
        float widthInches = realWidth / outMetrics.xdpi;
        float heightInches = realHeight / outMetrics.ydpi;

        // This is the Pythagorean diagonal. Example: 1600×2560 pixels at 320 dpi is 5 by 8 inches,
        // sqrt(25 + 64) ≈ 9.43, which createPlacement's 6.5-inch test treats as a large screen.
        return Math.sqrt(Math.pow(widthInches, 2.0) + Math.pow(heightInches, 2.0));
    }

    // Get placement name
    private String getPlacementNameById(int placement) {
        // Empty string is the result when no entry has the id, so events for unknown placements
        // reach AIR with an empty level.
        String result = "";
        for (Iterator<Map.Entry<String, Integer>> it = placementsMap.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, Integer> pairs = it.next();
            // The Integer value is unboxed against the int, so ids compare by number, not by
            // object identity. Example: with {"top" → 2}, id 2 yields "top" and id 5 yields "".
            if (pairs.getValue() == placement) {
                result = pairs.getKey();
                break;
            }
        }
        return result;
    }
    
    // aatkit statuses
    @Override
    public void aatkitHaveAd(int placement) {
        // The event name becomes the status code and the placement name becomes the level of the
        // AIR status event. The name is looked up twice, once for the log and once for the
        // dispatch.
        log("EventHaveAd: " + getPlacementNameById(placement));
        context.dispatchStatusEventAsync("aatkitHaveAd", getPlacementNameById(placement));
    }

    @Override
    public void aatkitNoAd(int placement) {
        log("EventNoAds: " + getPlacementNameById(placement));
        // Same pattern as aatkitHaveAd, with code "aatkitNoAd".
        context.dispatchStatusEventAsync("aatkitNoAd", getPlacementNameById(placement));
    }

    @Override
    public void aatkitPauseForAd(int placement) {
        log("EventPauseForAd: " + getPlacementNameById(placement));
        context.dispatchStatusEventAsync("aatkitPauseForAd", getPlacementNameById(placement));
    }

    @Override
    public void aatkitResumeAfterAd(int placement) {
        log("EventResumeAfterAd: " + getPlacementNameById(placement));
        context.dispatchStatusEventAsync("aatkitResumeAfterAd", getPlacementNameById(placement));
    }

    @Override
    public void aatkitShowingEmpty(int placement) {
        log("EventShowingEmpty: " + getPlacementNameById(placement));
        context.dispatchStatusEventAsync("aatkitShowingEmpty", getPlacementNameById(placement));
    }

    @Override
    public void aatkitUserEarnedIncentive(int placement) {
        log("EventUserEarnedIncentive: " + getPlacementNameById(placement));
        // Same pattern, with code "aatkitUserEarnedIncentive"; the level carries only the
        // placement name, no reward details.
        context.dispatchStatusEventAsync("aatkitUserEarnedIncentive", getPlacementNameById(placement));
    }

    @Override
    public void aatkitObtainedAdRules(boolean adRulesFromTheServer) {
        // This event has no placement. The boolean is sent as the text "true" or "false" in the
        // level field.
        log("EventObtainedAdRules: " + adRulesFromTheServer);
        String adRules = adRulesFromTheServer ? "true" : "false";
        context.dispatchStatusEventAsync("aatkitObtainedAdRules", adRules);
    }

    /**
     * Delegate method with an empty body, so this callback never reaches AIR.
     */
    @Override
    public void aatkitUnknownBundleId() {
        // not supported by Adobe AIR
    }

    // Functions
    // init
    class init implements FREFunction {
        /**
         * The FutureTask runs on the UI thread while this call blocks on get(). When it returns
         * without an exception, isInitialized is already true. runOnUiThread runs the task at once
         * when the caller is itself on the UI thread, so get() does not wait forever there.
         */
        @Override
        public FREObject call(FREContext ctx, FREObject[] passedArgs) {
            FREObject result = null;
            Log.d(TAG, "init");
            // When AATKit is already initialized, the whole body is skipped, so repeated init
            // calls do nothing.
            if (isActivity(ctx) && !AATKit.isInitialized()) {
                FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() {
                    public Boolean call() throws Exception {
                        PluginVersioningTool.appendPluginInformation(PluginVersioningTool.PluginName.Adobe, VERSION);
                        // Passing context as the delegate is what routes the aatkit callbacks in
                        // this class back to AIR.
                        AATKit.init(activity.getApplication(), context);
                        // Resume is reported right after init because onActivate requires
                        // isInitialized and so could not have forwarded an earlier resume.
                        AATKit.onActivityResume(activity);
                        isInitialized = true;
                        return true;
                    }
                });
                activity.runOnUiThread(futureResult);
                try {
                    // The Boolean is unboxed for the comparison. An exception thrown inside the
                    // task arrives as an ExecutionException, and the real error is its cause, so
                    // the cause is what gets logged; isInitialized then stays false.
                    if (futureResult.get() != true)
                        Log.e(TAG, "Can't init aatkit!");
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Throwable cause = ex.getCause();
                    Log.e(TAG, "init call error!", cause);
                }
            }
            // Always null: AIR learns nothing about success from this call and must rely on later
            // calls or events.
            return result;
        }
    }

    // initWithTestMode
    class initWithTestMode implements FREFunction {
        @Override
        public FREObject call(FREContext ctx, FREObject[] passedArgs) {
            FREObject result = null;
            try {
                // The argument is read before any check. A missing or non-int argument throws into
                // the outer catch, and init is skipped.
                final int testID = passedArgs[0].getAsInt();
                Log.d(TAG, "initWithTestMode");
                if (isActivity(ctx) && !AATKit.isInitialized()) {
                    FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() {
                        public Boolean call() throws Exception {
                            Log.d(TAG, "Init testID = " + testID);
                            PluginVersioningTool.appendPluginInformation(PluginVersioningTool.PluginName.Adobe, VERSION);
                            // Same sequence as init, except that the test id goes to the
                            // three-argument AATKit.init overload.
                            AATKit.init(activity.getApplication(), context, testID);
                            AATKit.onActivityResume(activity);
                            isInitialized = true;
                            return true;
                        }
                    });
                    activity.runOnUiThread(futureResult);
                    try {
                        if (futureResult.get() != true)
                            Log.e(TAG, "Can't init aatkit!");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Throwable cause = ex.getCause();
                        Log.e(TAG, "initWithTestMode call error!", cause);
                    }
                }
            } catch (Exception ex) {
                Log.e(TAG, "initWithTestMode passedArgs error!");
                ex.printStackTrace();
            }
            return result;
        }
    }

    // initWithRulesCaching
    class initWithRulesCaching implements FREFunction {
        @Override
        public FREObject call(FREContext ctx, FREObject[] passedArgs) {
            FREObject result = null;
            try {
                // Two arguments are read: a boolean caching flag and an initial rules string. Both
                // go unchanged to the four-argument AATKit.init overload.
                final Boolean cachingEnabled = passedArgs[0].getAsBool();
                final String initialRules = passedArgs[1].getAsString();
                Log.d(TAG, "initWithRulesCaching");
                if (isActivity(ctx) && !AATKit.isInitialized()) {
                    FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() {
                        public Boolean call() throws Exception {
                            PluginVersioningTool.appendPluginInformation(PluginVersioningTool.PluginName.Adobe, VERSION);
                            AATKit.init(activity.getApplication(), context, cachingEnabled, initialRules);
                            AATKit.onActivityResume(activity);
                            // Set only after init and resume both return; an exception in either
                            // leaves it false and surfaces through get() below.
                            isInitialized = true;
                            return true;
                        }
                    });
                    activity.runOnUiThread(futureResult);
                    try {
                        if (futureResult.get() != true)
                            Log.e(TAG, "Can't init aatkit!");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Throwable cause = ex.getCause();
                        Log.e(TAG, "initWithRulesCaching call error!", cause);
                    }
                }
            } catch (Exception ex) {
                Log.e(TAG, "initWithRulesCaching passedArgs error!");
                ex.printStackTrace();
            }
            return result;
        }
    }

    // setDebugEnabled
    class setDebugEnabled implements FREFunction {
        @Override
        public FREObject call(FREContext ctx, FREObject[] passedArgs) {
            FREObject result = null;
            // The hint is printed at every call, whatever debugLog was. It refers to AATKit's own
            // log tag, which this flag does not touch.
            Log.d(TAG, "Please use: 'adb shell setprop log.tag.AATKit VERBOSE' to get detailed debug logs.");
            debugLog = true;
            return result;
        }
    }

    // setDebugShakeEnabled
    class setDebugShakeEnabled implements FREFunction {
        @Override
        public FREObject call(FREContext ctx, FREObject[] passedArgs) {
            FREObject result = null;
            try {
                // A non-boolean or missing argument throws here, into the catch below, before
                // anything is posted.
                final Boolean enabled = passedArgs[0].getAsBool();
                log("setDebugShakeEnabled = " + enabled);
                if (isActivity(ctx) && isAATKit()) {
                    // Posted without waiting, so call returns null before the debug screen
                    // changes.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (enabled) {
                                AATKit.enableDebugScreen();
                            } else {
                                AATKit.disableDebugScreen();
                            }
                        }
                    });
                }
            } catch (Exception ex) {
                Log.e(TAG, "setDebugShakeEnabled passedArgs error!");
                ex.printStackTrace();
            }
            return result;
        }
    }

    // getVersion
    class getVersion implements FREFunction {
        @Override
        public FREObject call(FREContext ctx, FREObject[] passedArgs) {
            log("getVersion");
            FREObject result = null;
            try {
                // Neither an Activity nor an initialized AATKit is required, so this works before
                // any init call.
                String aatkitVer = AATKit.getVersion();
                String[] aatKitVersioning = aatkitVer.split("-");
                // Only the part before the first hyphen is kept: "A.B.C-suffix" becomes "1.3.0
                // (internal A.B.C)". A version without a hyphen is used whole.
                result = FREObject.newObject(VERSION + " (internal " + aatKitVersioning[0] + ")");
            } catch (Exception ex) {
                // Any exception leaves result null, which AIR receives instead of a string.
                ex.printStackTrace();
            }
            return result;
        }
    }

    // isNetworkEnabled
    class isNetworkEnabled implements FREFunction {
        @Override
        public FREObject call(FREContext ctx, FREObject[] passedArgs) {
            FREObject result = null;
            try {
                // Plugin index into AATKitAdNetwork, for example 1 for ADMOB or 8 for FACEBOOK.
                final int network = passedArgs[0].getAsInt();
                if (isActivity(ctx) && isAATKit()) {
                    // A FutureTask is used so that the boolean computed on the UI thread can be
                    // returned to AIR from this thread.
                    FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() {
                        public Boolean call() throws Exception {
                            boolean result = false;
                            // Map the plugin's network index onto AdNetwork
                            AATKitAdNetwork aatkitNetwork = AATKitAdNetwork.values()[network];
                            // An index that is negative or 25 or more throws inside the task. It
                            // reaches the catch below as an ExecutionException, and result stays
                            // null.
                            switch (aatkitNetwork) {
                                case ADCOLONY:
                                    result = AATKit.isNetworkEnabled(AdNetwork.ADCOLONY);
                                    break;
                                case ADMOB:
                                    result = AATKit.isNetworkEnabled(AdNetwork.ADMOB);
                                    break;
                                case ADX:
                                    result = AATKit.isNetworkEnabled(AdNetwork.ADX);
                                    break;
                                case AMAZON:
                                    result = AATKit.isNetworkEnabled(AdNetwork.AMAZON);
                                    break;
                                case APPLOVIN:
                                    result = AATKit.isNetworkEnabled(AdNetwork.APPLOVIN);
                                    break;
                                case APPRUPT:
                                    result = AATKit.isNetworkEnabled(AdNetwork.APPRUPT);
                                    break;
                                case DFP:
                                    result = AATKit.isNetworkEnabled(AdNetwork.DFP);
                                    break;
                                case EMPTY:
                                    result = AATKit.isNetworkEnabled(AdNetwork.EMPTY);
                                    break;
                                case FACEBOOK:
                                    result = AATKit.isNetworkEnabled(AdNetwork.FACEBOOK);
                                    break;
                                case FLURRY:
                                    result = AATKit.isNetworkEnabled(AdNetwork.FLURRY);
                                    break;
                                case HOUSE:
                                    result = AATKit.isNetworkEnabled(AdNetwork.HOUSE);
                                    break;
                                case INMOBI:
                                    result = AATKit.isNetworkEnabled(AdNetwork.INMOBI);
                                    break;
                                case LOOPME:
                                    result = AATKit.isNetworkEnabled(AdNetwork.LOOPME);
                                    break;
                                case MDOTM:
                                    result = AATKit.isNetworkEnabled(AdNetwork.MDOTM);
                                    break;
                                case MILLENNIAL:
                                    result = AATKit.isNetworkEnabled(AdNetwork.MILLENNIAL);
                                    break;
                                case MOPUB:
                                    result = AATKit.isNetworkEnabled(AdNetwork.MOPUB);
                                    break;
                                case NEXAGE:
                                    result = AATKit.isNetworkEnabled(AdNetwork.NEXAGE);
                                    break;
                                case OPENX:
                                    result = AATKit.isNetworkEnabled(AdNetwork.OPENX);
                                    break;
                                case PUBMATIC:
                                    result = AATKit.isNetworkEnabled(AdNetwork.PUBMATIC);
                                    break;
                                case SMAATO:
                                    result = AATKit.isNetworkEnabled(AdNetwork.SMAATO);
                                    break;
                                case SMARTAD:
                                    result = AATKit.isNetworkEnabled(AdNetwork.SMARTAD);
                                    break;
                                case SMARTSTREAMTV:
                                    result = AATKit.isNetworkEnabled(AdNetwork.SMARTSTREAMTV);
                                    break;
                                case UNITYADS:
                                    result = AATKit.isNetworkEnabled(AdNetwork.UNITYADS);
                                    break;
                                // Reached by the IAD and MADVERTISE indices; the method then
                                // returns the initial false.
                                default:
                                    log("This network does not exist or it's not supported!");
                                    break;
                            }
                            log("isNetworkEnabled" + network + " = " + result);
                            return result;
                        }
                    });
                    activity.runOnUiThread(futureResult);
                    try {
                        // The unboxed boolean is wrapped for AIR. When the task failed, get()
                        // throws instead and result stays null.
                        result = FREObject.newObject(futureResult.get());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Throwable cause = ex.getCause();
                        Log.e(TAG, "isNetworkEnabled call error!", cause);
                    }
                }
            } catch (Exception ex) {
                Log.e(TAG, "isNetworkEnabled passedArgs error!");
                ex.printStackTrace();
            }
            return result;
        }
    }

    // setNetworkEnabled
    class setNetworkEnabled implements FREFunction {
        @Override
        public FREObject call(FREContext ctx, FREObject[] passedArgs) {
            FREObject result = null;
            try {
                // Network index first, then the boolean state to apply.
                final int network = passedArgs[0].getAsInt();
                final Boolean enabled = passedArgs[1].getAsBool();
                log("setNetworkEnabled " + network);
                if (isActivity(ctx) && isAATKit()) {
                    // Fire-and-forget: the change is posted, and call returns null before it is
                    // applied.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // Map the plugin's network index onto AdNetwork
                            AATKitAdNetwork aatkitNetwork = AATKitAdNetwork.values()[network];
                            switch (aatkitNetwork) {
                                case ADCOLONY:
                                    AATKit.setNetworkEnabled(AdNetwork.ADCOLONY, enabled);
                                    break;
                                case ADMOB:
                                    AATKit.setNetworkEnabled(AdNetwork.ADMOB, enabled);
                                    break;
                                case ADX:
                                    AATKit.setNetworkEnabled(AdNetwork.ADX, enabled);
                                    break;
                                case AMAZON:
                                    AATKit.setNetworkEnabled(AdNetwork.AMAZON, enabled);
                                    break;
                                case APPLOVIN:
                                    AATKit.setNetworkEnabled(AdNetwork.APPLOVIN, enabled);
                                    break;
                                case APPRUPT:
                                    AATKit.setNetworkEnabled(AdNetwork.APPRUPT, enabled);
                                    break;
                                case DFP:
                                    AATKit.setNetworkEnabled(AdNetwork.DFP, enabled);
                                    break;
                                case EMPTY:
                                    AATKit.setNetworkEnabled(AdNetwork.EMPTY, enabled);
                                    break;
                                case FACEBOOK:
                                    AATKit.setNetworkEnabled(AdNetwork.FACEBOOK, enabled);
                                    break;
                                case FLURRY:
                                    AATKit.setNetworkEnabled(AdNetwork.FLURRY, enabled);
                                    break;
                                case HOUSE:
                                    AATKit.setNetworkEnabled(AdNetwork.HOUSE, enabled);
                                    break;
                                case INMOBI:
                                    AATKit.setNetworkEnabled(AdNetwork.INMOBI, enabled);
                                    break;
                                case LOOPME:
                                    AATKit.setNetworkEnabled(AdNetwork.LOOPME, enabled);
                                    break;
                                case MDOTM:
                                    AATKit.setNetworkEnabled(AdNetwork.MDOTM, enabled);
                                    break;
                                case MILLENNIAL:
                                    AATKit.setNetworkEnabled(AdNetwork.MILLENNIAL, enabled);
                                    break;
                                case MOPUB:
                                    AATKit.setNetworkEnabled(AdNetwork.MOPUB, enabled);
                                    break;
                                case NEXAGE:
                                    AATKit.setNetworkEnabled(AdNetwork.NEXAGE, enabled);
                                    break;
                                case OPENX:
                                    AATKit.setNetworkEnabled(AdNetwork.OPENX, enabled);
                                    break;
                                case PUBMATIC:
                                    AATKit.setNetworkEnabled(AdNetwork.PUBMATIC, enabled);
                                    break;
                                case SMAATO:
                                    AATKit.setNetworkEnabled(AdNetwork.SMAATO, enabled);
                                    break;
                                case SMARTAD:
                                    AATKit.setNetworkEnabled(AdNetwork.SMARTAD, enabled);
                                    break;
                                case SMARTSTREAMTV:
                                    AATKit.setNetworkEnabled(AdNetwork.SMARTSTREAMTV, enabled);
                                    break;
                                case UNITYADS:
                                    AATKit.setNetworkEnabled(AdNetwork.UNITYADS, enabled);
                                    break;
                                // IAD and MADVERTISE indices end here, and nothing is changed.
                                default:
                                    log("This network does not exist or it's not supported!");
                                    break;
                            }
                        }
                    });
                }
            } catch (Exception ex) {
                Log.e(TAG, "setNetworkEnabled passedArgs error!");
                ex.printStackTrace();
            }
            return result;
        }
    }

    // createPlacement
    class createPlacement implements FREFunction {
        @Override
        public FREObject call(FREContext ctx, FREObject[] passedArgs) {
            FREObject result = null;
            try {
                // Name first, then a size code from the constants above.
                final String placementName = passedArgs[0].getAsString();
                final int placementSize = passedArgs[1].getAsInt();
                log("createPlacement: " + placementName + " - " + placementSize);
                if (isActivity(ctx) && isAATKit()) {
                    // Posted without waiting, so placementsMap has no entry for the name when call
                    // returns. Later handlers that also post to the UI thread run after this task,
                    // in posting order.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            int newPlacement;
                            // BannerAuto chooses by physical size: a diagonal of 6.5 inches or
                            // more gets Banner768x90, anything smaller gets Banner320x53. For
                            // example, 4.59 inches picks 320x53 and 9.43 picks 768x90.
                            if (placementSize == BannerAuto) {
                                if (getDeviceScreenDiagonal(activity) >= 6.5) {
                                    newPlacement = AATKit.createPlacement(placementName, PlacementSize.Banner768x90);
                                } else {
                                    newPlacement = AATKit.createPlacement(placementName, PlacementSize.Banner320x53);
                                }
                            } else {
                                // The plugin code is taken as a PlacementSize ordinal, so code 2
                                // selects the third constant of that enum.
                                newPlacement = AATKit.createPlacement(placementName, PlacementSize.values()[placementSize]);
                            }
                            // Every code except Fullscreen is attached here, including BannerAuto
                            // (10). The banner is visible in the layout as soon as AATKit gives it
                            // an ad, without a call to addPlacementToView.
                            if (placementSize != Fullscreen) {
                                // android.R.id.content is the activity's content FrameLayout. The
                                // ad view is added as its last child, so it is drawn over the app
                                // content.
                                FrameLayout mainLayout = activity.getWindow().getDecorView()
                                        .findViewById(android.R.id.content);
                                View adView = AATKit.getPlacementView(newPlacement);
                                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                                        FrameLayout.LayoutParams.WRAP_CONTENT);
                                // Bottom center is the starting position until
                                // setPlacementAlignment or setPlacementPosition replaces the
                                // layout params.
                                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                                mainLayout.addView(adView, params);
                            }
                            // Registering the name after the view is attached means reusing a name
                            // replaces the stored id and resets its auto-reload flag to false.
                            placementsMap.put(placementName, newPlacement);
                            placementsAutoreload.put(placementName, false);
                        }
                    });
                }
            } catch (Exception ex) {
                Log.e(TAG, "createPlacement passedArgs error!");
                ex.printStackTrace();
            }
            return result;
        }
    }

    // addPlacementToView
    class addPlacementToView implements FREFunction {
        @Override
        public FREObject call(FREContext ctx, FREObject[] passedArgs) {
            FREObject result = null;
            try {
                final String placementName = passedArgs[0].getAsString();
                log("addPlacementToView: " + placementName);
                if (isActivity(ctx) && isAATKit()) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            FrameLayout mainLayout = activity.getWindow().getDecorView()
                                    .findViewById(android.R.id.content);
                            // The name is resolved to the stored id; the view that comes back is
                            // the one createPlacement attached, unless removePlacementFromView
                            // took it out.
                            View adView = AATKit.getPlacementView(placementsMap.get(placementName));
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                                    FrameLayout.LayoutParams.WRAP_CONTENT);
                            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                            // createPlacement has attached a banner already; add it only if detached.
                            if (adView.getParent() == null)
                                mainLayout.addView(adView, params);
                            // Restarts reloading only for placements flagged by
                            // startPlacementAutoReload, which pairs with removePlacementFromView
                            // stopping it while keeping the flag.
                            if (placementsAutoreload.get(placementName) == true)
                                AATKit.startPlacementAutoReload(placementsMap.get(placementName));
                        }
                    });
                }
            } catch (Exception ex) {
                Log.e(TAG, "addPlacementToView passedArgs error!");
                ex.printStackTrace();
            }
            return result;
        }
    }

    // removePlacementFromView
    class removePlacementFromView implements FREFunction {
        @Override
        public FREObject call(FREContext ctx, FREObject[] passedArgs) {
            FREObject result = null;
            try {
                final String placementName = passedArgs[0].getAsString();
                log("removePlacementFromView: " + placementName);
                if (isActivity(ctx) && isAATKit()) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            FrameLayout mainLayout = activity.getWindow().getDecorView()
                                    .findViewById(android.R.id.content);
                            View adView = AATKit.getPlacementView(placementsMap.get(placementName));
                            // Removing a view that is not a child of the content layout leaves the
                            // layout unchanged.
                            mainLayout.removeView(adView);
                            // The flag is not cleared, so a later addPlacementToView or onActivate
                            // starts reloading again.
                            if (placementsAutoreload.get(placementName) == true)
                                AATKit.stopPlacementAutoReload(placementsMap.get(placementName));
                        }
                    });
                }
            } catch (Exception ex) {
                Log.e(TAG, "removePlacementFromView passedArgs error!");
                ex.printStackTrace();
            }
            return result;
        }
    }

    // startPlacementAutoReload
    class startPlacementAutoReload implements FREFunction {
        @Override
        public FREObject call(FREContext ctx, FREObject[] passedArgs) {
            FREObject result = null;
            try {
                final String placementName = passedArgs[0].getAsString();
                log("startPlacementAutoReload: " + placementName);
                if (isActivity(ctx) && isAATKit()) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // Starts reloading, then records the flag that addPlacementToView,
                            // removePlacementFromView and the lifecycle handlers consult.
                            AATKit.startPlacementAutoReload(placementsMap.get(placementName));
                            placementsAutoreload.put(placementName, true);
                        }
                    });
                }
            } catch (Exception ex) {
                Log.e(TAG, "startPlacementAutoReload passedArgs error!");
                ex.printStackTrace();
            }
            return result;
        }
    }

    // stopPlacementAutoReload
    class stopPlacementAutoReload implements FREFunction {
        @Override
        public FREObject call(FREContext ctx, FREObject[] passedArgs) {
            FREObject result = null;
            try {
                final String placementName = passedArgs[0].getAsString();
                log("stopPlacementAutoReload: " + placementName);
                if (isActivity(ctx) && isAATKit()) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // Stops reloading and clears the flag, so neither adding the view back
                            // nor reactivating restarts it.
                            AATKit.stopPlacementAutoReload(placementsMap.get(placementName));
                            placementsAutoreload.put(placementName, false);
                        }
                    });
                }
            } catch (Exception ex) {
                Log.e(TAG, "stopPlacementAutoReload passedArgs error!");
                ex.printStackTrace();
            }
            return result;
        }
    }

    // reloadPlacement
    class reloadPlacement implements FREFunction {
        @Override
        public FREObject call(FREContext ctx, FREObject[] passedArgs) {
            FREObject result = null;
            try {
                final String placementName = passedArgs[0].getAsString();
                log("reloadPlacement: " + placementName);
                if (isActivity(ctx) && isAATKit()) {
                    FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() {
                        public Boolean call() throws Exception {
                            // Returns AATKit's boolean for the reload request; the AIR side
                            // receives it wrapped, or null if the task threw.
                            return AATKit.reloadPlacement(placementsMap.get(placementName));
                        }
                    });
                    activity.runOnUiThread(futureResult);
                    try {
                        result = FREObject.newObject(futureResult.get());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Throwable cause = ex.getCause();
                        Log.e(TAG, "reloadPlacement call error!", cause);
                    }
                }
            } catch (Exception ex) {
                Log.e(TAG, "reloadPlacement passedArgs error!");
                ex.printStackTrace();
            }
            return result;
        }
    }

    // reloadPlacementForced
    class reloadPlacementForced implements FREFunction {
        @Override
        public FREObject call(FREContext ctx, FREObject[] passedArgs) {
            FREObject result = null;
            try {
                final String placementName = passedArgs[0].getAsString();
                final Boolean force = passedArgs[1].getAsBool();
                log("reloadPlacementForced: " + placementName);
                if (isActivity(ctx) && isAATKit()) {
                    FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() {
                        public Boolean call() throws Exception {
                            // Same as reloadPlacement, but passes the force flag to the
                            // two-argument AATKit overload.
                            return AATKit.reloadPlacement(placementsMap.get(placementName), force);
                        }
                    });
                    activity.runOnUiThread(futureResult);
                    try {
                        result = FREObject.newObject(futureResult.get());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Throwable cause = ex.getCause();
                        Log.e(TAG, "reloadPlacementForced call error!", cause);
                    }
                }
            } catch (Exception ex) {
                Log.e(TAG, "reloadPlacementForced passedArgs error!");
                ex.printStackTrace();
            }
            return result;
        }
    }

    // hasAdForPlacement
    class hasAdForPlacement implements FREFunction {
        @Override
        public FREObject call(FREContext ctx, FREObject[] passedArgs) {
            FREObject result = null;
            try {
                final String placementName = passedArgs[0].getAsString();
                log("hasAdForPlacement: " + placementName);
                if (isActivity(ctx) && isAATKit()) {
                    FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() {
                        public Boolean call() throws Exception {
                            // Asks AATKit whether an ad is loaded for the id and hands that
                            // boolean straight back to AIR.
                            return AATKit.hasAdForPlacement(placementsMap.get(placementName));
                        }
                    });
                    activity.runOnUiThread(futureResult);
                    try {
                        result = FREObject.newObject(futureResult.get());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Throwable cause = ex.getCause();
                        Log.e(TAG, "hasAdForPlacement call error!", cause);
                    }
                }
            } catch (Exception ex) {
                Log.e(TAG, "hasAdForPlacement passedArgs error!");
                ex.printStackTrace();
            }
            return result;
        }
    }

    // startPlacementAutoReloadWithSeconds
    class startPlacementAutoReloadWithSeconds implements FREFunction {
        @Override
        public FREObject call(FREContext ctx, FREObject[] passedArgs) {
            FREObject result = null;
            try {
                final String placementName = passedArgs[0].getAsString();
                final int seconds = passedArgs[1].getAsInt();
                log("startPlacementAutoReloadWithSeconds: " + placementName + " - " + seconds);
                if (isActivity(ctx) && isAATKit()) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // The interval overload does not touch placementsAutoreload, so the
                            // lifecycle handlers and the add and remove handlers neither stop nor
                            // restart this reload.
                            AATKit.startPlacementAutoReload(placementsMap.get(placementName), seconds);
                        }
                    });
                }
            } catch (Exception ex) {
                Log.e(TAG, "startPlacementAutoReloadWithSeconds passedArgs error!");
                ex.printStackTrace();
            }
            return result;
        }
    }

    // setPlacementAlignment
    class setPlacementAlignment implements FREFunction {
        @Override
        public FREObject call(FREContext ctx, FREObject[] passedArgs) {
            FREObject result = null;
            try {
                final String placementName = passedArgs[0].getAsString();
                final int bannerAlignment = passedArgs[1].getAsInt();
                log("setPlacementAlignment: " + placementName + " - " + bannerAlignment);
                if (isActivity(ctx) && isAATKit()) {
                    // The view is looked up from the stored id; the new params take effect on the
                    // view in whatever parent holds it.
                    View adView = AATKit.getPlacementView(placementsMap.get(placementName));
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    // A code outside 0 to 5 matches no case and sets no gravity, so the view gets
                    // the default gravity of a fresh FrameLayout.LayoutParams.
                    switch (bannerAlignment) {
                        case TopLeft:
                            params.gravity = Gravity.TOP | Gravity.LEFT;
                            break;
                        case TopCenter:
                            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                            break;
                        case TopRight:
                            params.gravity = Gravity.TOP | Gravity.RIGHT;
                            break;
                        case BottomLeft:
                            params.gravity = Gravity.BOTTOM | Gravity.LEFT;
                            break;
                        case BottomCenter:
                            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                            break;
                        case BottomRight:
                            params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                            break;
                    }
                    // Replacing the whole params object drops any margins set by
                    // setPlacementPosition. Likewise, a later setPlacementPosition discards the
                    // gravity chosen here.
                    adView.setLayoutParams(params);
                }
            } catch (Exception ex) {
                Log.e(TAG, "setPlacementAlignment passedArgs error!");
                ex.printStackTrace();
            }
            return result;
        }
    }

    // setPlacementPosition
    class setPlacementPosition implements FREFunction {
        @Override
        public FREObject call(FREContext ctx, FREObject[] passedArgs) {
            FREObject result = null;
            try {
                final String placementName = passedArgs[0].getAsString();
                final int posX = passedArgs[1].getAsInt();
                final int posY = passedArgs[2].getAsInt();
                log("setPlacementPosition: " + placementName + " - " + posX + "x" + posY);
                if (isActivity(ctx) && isAATKit()) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            View adView = AATKit.getPlacementView(placementsMap.get(placementName));
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                                    FrameLayout.LayoutParams.WRAP_CONTENT);
                            // Anchoring top-left turns the two margins into pixel offsets from the
                            // content area's top-left corner. For example, posX 100 and posY 200
                            // place the banner 100 px right and 200 px down.
                            params.gravity = Gravity.TOP | Gravity.LEFT;
                            params.leftMargin = posX;
                            params.topMargin = posY;
                            adView.setLayoutParams(params);
                        }
                    });
                }
            } catch (Exception ex) {
                Log.e(TAG, "setPlacementPosition passedArgs error!");
                ex.printStackTrace();
            }
            return result;
        }
    }

    // showPlacement
    class showPlacement implements FREFunction {
        @Override
        public FREObject call(FREContext ctx, FREObject[] passedArgs) {
            FREObject result = null;
            try {
                final String placementName = passedArgs[0].getAsString();
                log("showPlacement: " + placementName);
                if (isActivity(ctx) && isAATKit()) {
                    FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() {
                        public Boolean call() throws Exception {
                            // Returns AATKit's boolean for the show request, typically relevant
                            // for Fullscreen placements, which createPlacement leaves unattached.
                            return AATKit.showPlacement(placementsMap.get(placementName));
                        }
                    });
                    activity.runOnUiThread(futureResult);
                    try {
                        result = FREObject.newObject(futureResult.get());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Throwable cause = ex.getCause();
                        Log.e(TAG, "showPlacement call error!", cause);
                    }
                }
            } catch (Exception ex) {
                Log.e(TAG, "showPlacement passedArgs error!");
                ex.printStackTrace();
            }
            return result;
        }
    }

    // setInitialRules
    class setInitialRules implements FREFunction {
        @Override
        public FREObject call(FREContext ctx, FREObject[] passedArgs) {
            FREObject result = null;
            try {
                final String initialRules = passedArgs[0].getAsString();
                log("setInitialRules");
                if (isActivity(ctx) && isAATKit()) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // The rules string is forwarded as-is; nothing is returned to AIR.
                            AATKit.setInitialRules(initialRules);
                        }
                    });
                }
            } catch (Exception ex) {
                Log.e(TAG, "setInitialRules passedArgs error!");
                ex.printStackTrace();
            }
            return result;
        }
    }

    // enableRulesCaching
    class enableRulesCaching implements FREFunction {
        @Override
        public FREObject call(FREContext ctx, FREObject[] passedArgs) {
            FREObject result = null;
            log("enableRulesCaching");
            if (isActivity(ctx) && isAATKit()) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // Only enables caching; no handler in this class disables it again.
                        AATKit.setRuleCachingEnabled(true);
                    }
                });
            }
            return result;
        }
    }

    // enablePromo
    class enablePromo implements FREFunction {
        @Override
        public FREObject call(FREContext ctx, FREObject[] passedArgs) {
            FREObject result = null;
            log("enablePromo");
            if (isActivity(ctx) && isAATKit()) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // enablePromo, disablePromo and preparePromo each post a single AATKit
                        // call and return null without waiting for it.
                        AATKit.enablePromo();
                    }
                });
            }
            return result;
        }
    }

    // disablePromo
    class disablePromo implements FREFunction {
        @Override
        public FREObject call(FREContext ctx, FREObject[] passedArgs) {
            FREObject result = null;
            log("disablePromo");
            if (isActivity(ctx) && isAATKit()) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        AATKit.disablePromo();
                    }
                });
            }
            return result;
        }
    }

    // preparePromo
    class preparePromo implements FREFunction {
        @Override
        public FREObject call(FREContext ctx, FREObject[] passedArgs) {
            FREObject result = null;
            log("preparePromo");
            if (isActivity(ctx) && isAATKit()) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        AATKit.preparePromo();
                    }
                });
            }
            return result;
        }
    }

    // showPromo
    class showPromo implements FREFunction {
        @Override
        public FREObject call(FREContext ctx, FREObject[] passedArgs) {
            FREObject result = null;
            try {
                final Boolean force = passedArgs[0].getAsBool();
                log("showPromo");
                if (isActivity(ctx) && isAATKit()) {
                    FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() {
                        public Boolean call() throws Exception {
                            // The force flag from AIR is passed through, and AATKit's boolean is
                            // returned the same way as showPlacement's.
                            return AATKit.showPromo(force);
                        }
                    });
                    activity.runOnUiThread(futureResult);
                    try {
                        result = FREObject.newObject(futureResult.get());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Throwable cause = ex.getCause();
                        Log.e(TAG, "showPromo call error!", cause);
                    }
                }
            } catch (Exception ex) {
                Log.e(TAG, "showPromo passedArgs error!");
                ex.printStackTrace();
            }
            return result;
        }
    }

    // Events
    class onDeactivate implements FREFunction {
        @Override
        public FREObject call(FREContext ctx, FREObject[] passedArgs) {
            log("onPause");
            // isInitialized is tested first, so before init this call neither refreshes the
            // activity field nor logs isAATKit's error.
            if (isInitialized == true && isActivity(ctx) && isAATKit()) {
                // AATKit is told of the pause first, then reloading is stopped for each flagged
                // placement.
                AATKit.onActivityPause(activity);

                for (Iterator<Map.Entry<String, Boolean>> it = placementsAutoreload.entrySet().iterator(); it.hasNext();) {
                    Map.Entry<String, Boolean> pairs = it.next();
                    // The Boolean is unboxed for the comparison; only entries set by
                    // startPlacementAutoReload, or still true after removePlacementFromView, are
                    // stopped here.
                    if (pairs.getValue() == true)
                        AATKit.stopPlacementAutoReload(placementsMap.get(pairs.getKey()));
                }

            }
            return null;
        }
    }

    /**
     * Mirror of onDeactivate: reports resume first, then restarts auto reload for every flagged
     * placement, including ones whose view was removed while their flag stayed true.
     */
    class onActivate implements FREFunction {
        @Override
        public FREObject call(FREContext ctx, FREObject[] passedArgs) {
            log("onResume");
            // The same guard order as onDeactivate: nothing happens, and nothing is logged, until
            // an init call has succeeded.
            if (isInitialized == true && isActivity(ctx) && isAATKit()) {
                AATKit.onActivityResume(activity);

                for (Iterator<Map.Entry<String, Boolean>> it = placementsAutoreload.entrySet().iterator(); it.hasNext();) {
                    Map.Entry<String, Boolean> pairs = it.next();
                    // Restarts reloading without an interval, so a placement that was started with
                    // seconds is not restarted here; that placement never had a flag recorded.
                    if (pairs.getValue() == true)
                        AATKit.startPlacementAutoReload(placementsMap.get(pairs.getKey()));
                }

            }
            return null;
        }
    }
}
