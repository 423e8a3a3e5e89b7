/*
 * Checks the store links the main page and the Googleplay_1593096302_135c132fa3 class open. Fake
 * viewer activities decide whether a market link or a web link is used. A resource override feeds
 * in other sublinks to trace how each prefix becomes a web address. Static state changed by a
 * test, the manufacturer and MarketUtils.otherMarket, is restored afterwards so later tests are
 * unaffected.
 */
package com.pelnovio.suarakicauburunglengkap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.support.v7.widget.Toolbar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StoreLinkTest {
    /**
     * The sublink the app's own resource is expected to hold.
     */
    private static final String SUBLINK = "details?id=com.pelnovio.suarakicauburunglengkap";
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<AudioplayerActivity> page;

    @After
    public void tearDown() {
        if (page != null) {
            page.destroy();
        }
        AppHost.reset();
        // Static flag; resetting it keeps emptyOtherMarketLinkOpensNothing from leaking into later
        // tests.
        MarketUtils.otherMarket = false;
    }

    /** Taps the page's action-bar menu item. */
    static void tapMenuItem(AudioplayerActivity activity, int id) {
        Toolbar actionBar = activity.findViewById(R.id.action_bar);
        // Runs the item's action as a tap would, with no extra flags.
        actionBar.getMenu().performIdentifierAction(id, 0);
    }

    /** Installs an activity that views links of the scheme. */
    private void installViewer(String scheme) {
        // The package name includes the scheme, so http and market viewers are separate components
        // and both can be installed.
        ComponentName viewer = new ComponentName("viewer." + scheme, "Viewer");
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        packageManager.addIntentFilterForActivity(viewer, filter);
    }

    /** An activity's context with another sublink resource. */
    private Context withSublink(String sublink) {
        Resources base = app.getResources();
        // Overrides getString for the sublink id only; every other string comes from the real
        // resources.
        Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.Googleplay_1593096302_135c132fa3_sublink ? sublink : super.getString(id);
            }
        };
        // Wraps a set-up activity so starting an activity works, and returns itself as the
        // application context so code that switches to it still sees the overridden resources.
        return new ContextWrapper(Robolectric.buildActivity(Activity.class).setup().get()) {
            @Override
            public Context getApplicationContext() {
                return this;
            }

            @Override
            public Resources getResources() {
                return resources;
            }
        };
    }

    @Test
    public void moreAppsOpensTheStoreAppElseTheStoreWebPage() {
        page = AppHost.launchPage();
        AudioplayerActivity activity = page.get();
        // With only an http viewer installed, the link falls back to the web page.
        installViewer("http");
        tapMenuItem(activity, R.id.menu_more_apps);
        assertEquals("http://play.google.com/store/apps/" + SUBLINK, shadowOf(activity).getNextStartedActivity().getDataString());

        // Once a market viewer exists, the market scheme is chosen over the web address.
        installViewer("market");
        tapMenuItem(activity, R.id.menu_more_apps);
        assertEquals("market://" + SUBLINK, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void emptyAsinOnAmazonShowsTheToast() {
        String manufacturer = Build.MANUFACTURER;
        // Restored in finally so later tests see the real manufacturer even if runIntent throws.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Amazon");
        try {
            new Googleplay_1593096302_135c132fa3().runIntent(app);
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
        }
        assertEquals(app.getString(R.string.unable_to_open_market_link), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void emptyOtherMarketLinkOpensNothing() {
        MarketUtils.otherMarket = true;
        new Googleplay_1593096302_135c132fa3().runIntent(app);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void eachSublinkPrefixGetsItsWebAddress() {
        // details and developer map under store/apps over http, dev maps over https, and search
        // maps under store rather than store/apps.
        String[][] cases = {
            {"details?id=a.b", "http://play.google.com/store/apps/details?id=a.b"},
            {"developer?id=Maker", "http://play.google.com/store/apps/developer?id=Maker"},
            {"dev?id=123", "https://play.google.com/store/apps/dev?id=123"},
            {"search?q=kicau", "http://play.google.com/store/search?q=kicau"},
        };
        for (String[] c : cases) {
            new Googleplay_1593096302_135c132fa3().runIntent(withSublink(c[0]));
            // Each case's intent is read right after its run, and the sublink serves as the
            // failure message.
            assertEquals(c[0], c[1], shadowOf(app).getNextStartedActivity().getDataString());
        }
    }
}
