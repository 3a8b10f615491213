/*
 * Robolectric tests that drive the extension through its function map the way the runtime would,
 * one fresh activity per test. setUp clears the static SDK state and the Android log, loads the
 * extension and keeps its functions; call then invokes a function by name with plain ints,
 * booleans and strings and gives back its result as text. The tests check three things: that text,
 * log lines under the extension, SDK and context tags, and the views placed in the activity's
 * content frame. Status events show up as context log lines "code level", which events counts, and
 * timed reloads are driven by advancing the main looper clock with idle.
 */
package com.taltator.addapptr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AATKitExtensionTest {
    private Activity activity;
    private FREContext context;
    private Map<String, FREFunction> functions;

    @Before
    public void setUp() {
        // The SDK keeps its placements, networks and init state in static fields. Clearing them
        // here lets each test's first placement get id 1 and its first init log "initialized"
        // exactly once.
        AATKit.reset();
        // Log counts must only see this test's lines, or events and logs would add up messages
        // from earlier tests.
        ShadowLog.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        context = ExtensionHost.load(activity);
        functions = context.getFunctions();
    }

    private String call(String name, Object... args) {
        // An unregistered name makes functions.get return null, so the call throws instead of
        // giving null.
        FREObject result = functions.get(name).call(context, ExtensionHost.freObjects(args));
        // A null result stays null rather than becoming "null", so assertNull can tell that no
        // value was returned.
        return result == null ? null : result.toString();
    }

    private List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            messages.add(item.msg);
        return messages;
    }

    private String lastLog(String tag) {
        List<String> log = logs(tag);
        // Throws when nothing was logged under the tag, so only use it after a call that surely
        // logs.
        return log.get(log.size() - 1);
    }

    private int events(String event) {
        // Counts exact message matches; for example the event code aatkitHaveAd with level banner
        // is logged as "aatkitHaveAd banner".
        return Collections.frequency(logs(FREContext.TAG), event);
    }

    private void idle(int seconds) {
        // Runs every main-looper task due within that many seconds, which includes the delayed
        // auto-reload runnables the SDK posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private FrameLayout content() {
        return activity.findViewById(android.R.id.content);
    }

    private FrameLayout.LayoutParams bannerParams() {
        // Assumes the banner is the content frame's first child; tests that add more views clear
        // the frame first.
        return (FrameLayout.LayoutParams) content().getChildAt(0).getLayoutParams();
    }

    private String bannerSize() {
        View banner = content().getChildAt(0);
        float density = activity.getResources().getDisplayMetrics().density;
        // Turns the pixel minimum size back into dp; at density 2 a 320x53 banner is 640x106 px,
        // and 640/2 and 106/2 round back to 320 and 53.
        return Math.round(banner.getMinimumWidth() / density) + "x" + Math.round(banner.getMinimumHeight() / density);
    }

    @Test
    public void loadingRegistersEveryFunction() {
        assertEquals(new HashSet<String>(Arrays.asList("onActivate", "onDeactivate", "init", "initWithTestMode",
                "initWithRulesCaching", "setDebugEnabled", "setDebugShakeEnabled", "getVersion", "isNetworkEnabled",
                "setNetworkEnabled", "createPlacement", "addPlacementToView", "removePlacementFromView",
                "startPlacementAutoReload", "stopPlacementAutoReload", "reloadPlacement", "reloadPlacementForced",
                "hasAdForPlacement", "startPlacementAutoReloadWithSeconds", "setPlacementAlignment",
                "setPlacementPosition", "showPlacement", "setInitialRules", "enableRulesCaching", "enablePromo",
                "disablePromo", "preparePromo", "showPromo")), functions.keySet());
    }

    @Test
    public void placementFunctionsWaitForInitAndInitRunsOnce() {
        // Before init, a placement function returns no value at all (not "false") and logs a fatal
        // error.
        assertNull(call("reloadPlacement", "banner"));
        assertTrue(logs(AATKitExtension.TAG).contains("Fatal error! aatkit is not initialized!"));

        call("init");
        call("createPlacement", "banner", 0);
        assertEquals("true", call("reloadPlacement", "banner"));
        call("init");
        // The second init must not reach the SDK again, so "initialized" appears once.
        assertEquals(1, Collections.frequency(logs(AATKit.TAG), "initialized"));
    }

    @Test
    public void initWithTestModePassesTheTestId() {
        call("initWithTestMode", 42);
        assertTrue(logs(AATKit.TAG).contains("test mode on, test id 42"));
    }

    @Test
    public void initWithRulesCachingPassesCachingAndRules() {
        call("initWithRulesCaching", true, "rules");
        assertTrue(AATKit.isInitialized());
        assertTrue(logs(AATKit.TAG).contains("rule caching on"));
        // Non-empty rules make the SDK tell its delegate, and the delegate forwards that as the
        // aatkitObtainedAdRules event with level false.
        assertEquals(1, events("aatkitObtainedAdRules false"));
    }

    @Test
    public void rulesAfterInit() {
        call("init");
        call("setInitialRules", "rules");
        assertEquals(1, events("aatkitObtainedAdRules false"));
        call("enableRulesCaching");
        assertTrue(logs(AATKit.TAG).contains("rule caching on"));
    }

    @Test
    public void setDebugEnabledTurnsOnTheExtensionLog() {
        call("init");
        call("createPlacement", "first", 3);
        call("setDebugEnabled");
        call("createPlacement", "second", 3);
        List<String> log = logs(AATKitExtension.TAG);
        assertFalse(log.contains("createPlacement: first - 3"));
        assertTrue(log.contains("createPlacement: second - 3"));
    }

    @Test
    public void setDebugShakeEnabledSwitchesTheDebugScreen() {
        call("init");
        call("setDebugShakeEnabled", true);
        call("setDebugShakeEnabled", false);
        List<String> log = logs(AATKit.TAG);
        assertEquals(Arrays.asList("debug screen on", "debug screen off"), log.subList(log.size() - 2, log.size()));
    }

    @Test
    public void getVersionNamesTheSdkVersionBeforeItsHyphen() {
        // Only the part before the first hyphen of the SDK version appears inside the parentheses.
        assertEquals("1.3.0 (internal " + AATKit.getVersion().split("-")[0] + ")", call("getVersion"));
    }

    @Test
    public void networksSwitchOffAndOnAndUnsupportedOnesReadFalse() {
        call("init");
        call("setNetworkEnabled", 1, false);
        assertEquals("false", call("isNetworkEnabled", 1));
        call("setNetworkEnabled", 1, true);
        assertEquals("true", call("isNetworkEnabled", 1));
        // IAD and MADVERTISE, which the SDK does not know
        assertEquals("false", call("isNetworkEnabled", 11));
        assertEquals("false", call("isNetworkEnabled", 14));
    }

    @Test
    public void createPlacementAddsBannerAtBottomCentreAndNoViewForFullscreen() {
        call("init");
        call("createPlacement", "banner", 0);
        assertEquals(1, content().getChildCount());
        // The first placement made after reset gets SDK id 1, and its view is the one the
        // extension put into the frame.
        assertSame(AATKit.getPlacementView(1), content().getChildAt(0));
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, bannerParams().gravity);

        call("createPlacement", "interstitial", 3);
        // Size 3 is fullscreen, which has no view, so the child count stays at one.
        assertEquals(1, content().getChildCount());
    }

    @Test
    public void createPlacementSizesFollowTheSdkOrderAndAutoIsAPhoneBanner() {
        call("init");
        // Indices 0 to 2 follow the SDK's banner size order; size 10 asks for an automatic size,
        // which on the default phone-sized screen is the 320x53 banner.
        String[] sizes = { "320x53", "768x90", "300x250" };
        for (int size = 0; size < sizes.length; size++) {
            call("createPlacement", "banner" + size, size);
            assertEquals(sizes[size], bannerSize());
            // Clears the frame so the next banner is child 0 again.
            content().removeAllViews();
        }
        call("createPlacement", "auto", 10);
        assertEquals("320x53", bannerSize());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp")
    public void createPlacementAutoOnATabletIsALeaderboard() {
        call("init");
        call("createPlacement", "auto", 10);
        assertEquals("768x90", bannerSize());
    }

    @Test
    public void missingArgumentsOrPlacementsReturnNull() {
        call("init");
        // The size argument is missing, so nothing is created and no view is added.
        assertNull(call("createPlacement", "banner"));
        assertTrue(logs(AATKitExtension.TAG).contains("createPlacement passedArgs error!"));
        assertEquals(0, content().getChildCount());
        // An unknown placement name gives null, not "false".
        assertNull(call("hasAdForPlacement", "never created"));
    }

    @Test
    public void removedBannerLeavesTheLayoutAndStopsAutoReloadUntilAddedBack() {
        call("init");
        call("createPlacement", "banner", 0);
        call("addPlacementToView", "banner");
        assertEquals(1, content().getChildCount());
        assertFalse(logs(AATKitExtension.TAG).contains("addPlacementToView passedArgs error!"));
        call("startPlacementAutoReload", "banner");
        call("removePlacementFromView", "banner");
        assertEquals(0, content().getChildCount());
        // With the banner out of the layout, 30 seconds pass without a load, so removal stopped
        // the auto reload.
        idle(30);
        assertEquals(1, events("aatkitHaveAd banner"));

        call("addPlacementToView", "banner");
        assertEquals(1, content().getChildCount());
        // Adding the banner back loads it again at once, which makes two loads.
        assertEquals(2, events("aatkitHaveAd banner"));
    }

    @Test
    public void autoReloadLoadsAtOnceAndAfterEachIntervalUntilStopped() {
        call("init");
        call("createPlacement", "banner", 0);
        call("startPlacementAutoReload", "banner");
        // Starting auto reload loads once right away, before any time passes.
        assertEquals(1, events("aatkitHaveAd banner"));
        idle(30);
        // The default interval is 30 seconds, so idling 30 seconds gives the second load.
        assertEquals(2, events("aatkitHaveAd banner"));
        call("stopPlacementAutoReload", "banner");
        idle(60);
        assertEquals(2, events("aatkitHaveAd banner"));

        call("startPlacementAutoReloadWithSeconds", "banner", 5);
        idle(5);
        // With a 5 second interval: one load at start (3) and one more after 5 seconds (4).
        assertEquals(4, events("aatkitHaveAd banner"));
    }

    @Test
    public void reloadLoadsOnceUnlessForced() {
        call("init");
        call("createPlacement", "banner", 0);
        assertEquals("true", call("reloadPlacement", "banner"));
        assertEquals(1, events("aatkitHaveAd banner"));
        // The ad is still loaded and the reload is not forced, so nothing is loaded; forcing loads
        // anyway.
        assertEquals("false", call("reloadPlacement", "banner"));
        assertEquals("true", call("reloadPlacementForced", "banner", true));
    }

    @Test
    public void hasAdForPlacementAfterALoad() {
        call("init");
        call("createPlacement", "banner", 0);
        assertEquals("false", call("hasAdForPlacement", "banner"));
        call("reloadPlacement", "banner");
        assertEquals("true", call("hasAdForPlacement", "banner"));
    }

    @Test
    public void setPlacementPositionSetsTopLeftMargins() {
        call("init");
        call("createPlacement", "banner", 0);
        call("setPlacementPosition", "banner", 10, 20);
        // Placing by position switches gravity to top-left, so the margins count from that corner.
        assertEquals(Gravity.TOP | Gravity.LEFT, bannerParams().gravity);
        // The x and y arguments reach the margins unchanged: 10 becomes leftMargin and 20 becomes
        // topMargin.
        assertEquals(10, bannerParams().leftMargin);
        assertEquals(20, bannerParams().topMargin);
    }

    @Test
    public void setPlacementAlignmentGivesEachCorner() {
        call("init");
        call("createPlacement", "banner", 0);
        // Alignment indices 0 to 5 run from the top row to the bottom row, and left to right
        // within each row.
        int[] gravities = { Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                Gravity.TOP | Gravity.RIGHT, Gravity.BOTTOM | Gravity.LEFT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, Gravity.BOTTOM | Gravity.RIGHT };
        for (int alignment = 0; alignment < gravities.length; alignment++) {
            call("setPlacementAlignment", "banner", alignment);
            assertEquals(gravities[alignment], bannerParams().gravity);
        }
    }

    @Test
    public void showPlacementShowsALoadedFullscreenAdOnce() {
        call("init");
        call("createPlacement", "interstitial", 3);
        call("reloadPlacement", "interstitial");
        assertEquals("true", call("showPlacement", "interstitial"));
        assertEquals(1, events("aatkitPauseForAd interstitial"));
        assertEquals(1, events("aatkitResumeAfterAd interstitial"));
        // Showing used up the loaded ad and nothing reloaded, so a second show fails.
        assertEquals("false", call("showPlacement", "interstitial"));
    }

    @Test
    public void deactivatePausesAutoReloadAndActivateResumesIt() {
        call("init");
        call("createPlacement", "banner", 0);
        call("startPlacementAutoReload", "banner");
        call("onDeactivate");
        // Deactivation must reach the SDK's pause, and it must be the SDK's last log line.
        assertEquals("paused", lastLog(AATKit.TAG));
        idle(30);
        // While paused the 30 second interval passes without a load.
        assertEquals(1, events("aatkitHaveAd banner"));

        call("onActivate");
        assertEquals("resumed", lastLog(AATKit.TAG));
        // Activation resumes the SDK and loads the banner again at once.
        assertEquals(2, events("aatkitHaveAd banner"));
    }

    @Test
    public void noNetworkMeansNoAdAndAnEmptyBanner() {
        call("init");
        // Switching off indices 0 to 24 is expected to leave no network on.
        for (int network = 0; network < 25; network++)
            call("setNetworkEnabled", network, false);
        call("createPlacement", "banner", 0);
        call("reloadPlacement", "banner");
        assertEquals(1, events("aatkitNoAd banner"));
        // Because a banner has a view, the failed load also reports that it is showing empty.
        assertEquals(1, events("aatkitShowingEmpty banner"));
    }

    @Test
    public void showPromoNeedsAnEnabledPreparedPromoOrForce() {
        call("init");
        call("enablePromo");
        // Enabled but not prepared, an unforced show fails.
        assertEquals("false", call("showPromo", false));
        call("preparePromo");
        // A prepared promo shows once, and showing uses up the preparation.
        assertEquals("true", call("showPromo", false));
        // Forcing shows even without a new preparation.
        assertEquals("true", call("showPromo", true));
        call("disablePromo");
        // Once the promo is disabled, even forcing fails.
        assertEquals("false", call("showPromo", true));
    }
}
