package com.taltator.addapptr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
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
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AATKitExtensionTest {
    private Activity activity;
    private FREContext context;
    private Map<String, FREFunction> functions;

    @Before
    public void setUp() {
        AATKit.reset();
        ShadowLog.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        context = ExtensionHost.load(activity);
        functions = context.getFunctions();
    }

    private String call(String name, Object... args) {
        FREObject result = functions.get(name).call(context, ExtensionHost.freObjects(args));
        return result == null ? null : result.toString();
    }

    private FrameLayout content() {
        return activity.findViewById(android.R.id.content);
    }

    @Test
    public void createPlacementAddsBannerAtBottomCentreAndNoViewForFullscreen() {
        call("init");
        call("createPlacement", "banner", 0);
        assertEquals(1, content().getChildCount());
        View banner = content().getChildAt(0);
        assertSame(AATKit.getPlacementView(1), banner);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);

        call("createPlacement", "interstitial", 3);
        assertEquals(1, content().getChildCount());
    }
}
