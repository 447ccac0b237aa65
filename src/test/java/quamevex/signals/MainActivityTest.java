/*
 * Robolectric tests that run MainActivity through its lifecycle with a faked connection state,
 * then drive its two pager pages (the All List and Favorite pages) through their WebView clients
 * and the objects they register as "JSInterface". The tests check loaded URLs, view visibility,
 * started intents, toasts and dialogs. The controller, activity and adapter fields are shared:
 * start() must run first in every test, and recreate() replaces all three. The shadow WebView
 * keeps only the history entries pushed onto it by hand, so follow() builds the back stack that
 * the back-key tests depend on.
 */
package quamevex.signals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import forex.crypto.signals.R;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Compared with equals, so any change to the query string the All List page loads fails the
     * tests.
     */
    private static final String ALL_URL = "https://rates-app.example/m_live_forex?app_2&v=3";
    /**
     * Saved favourite ids go between this prefix and "&v=3": with none saved the page loads
     * FAV_BASE + "&v=3", and with id 12 saved it loads FAV_BASE + "12&v=3".
     */
    private static final String FAV_BASE = "https://rates-app.example/m_live_forex?app_2&ids=";

    /**
     * Kept so recreate() can rebuild the same activity; activity and adapter below are re-read
     * after each start or recreation.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private SignalsPagerAdapter adapter;

    /**
     * The connection state is set on the not-yet-created activity because setup() runs the
     * creation steps in which each page chooses between loading its URL and showing the offline
     * panel, so setting it afterwards would come too late for the first load.
     */
    private void start(boolean online) {
        controller = Robolectric.buildActivity(MainActivity.class);
        setOnline(controller.get(), online);
        activity = controller.setup().get();
        // The cast exposes the adapter's allFragment and favoriteFragment fields, which every test
        // uses to reach the two pages.
        adapter = (SignalsPagerAdapter) ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter();
    }

    /** As on a rotation: the fragment manager restores the pages into the new activity. */
    private void recreate() {
        // The old activity and its pager are destroyed by recreate(), so both fields must be read
        // again or later lookups would hit the dead views.
        activity = controller.recreate().get();
        adapter = (SignalsPagerAdapter) ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter();
    }

    /**
     * Connected Wi-Fi info counts as online; null active network info counts as offline.
     */
    private static void setOnline(Context context, boolean online) {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private static WebView web(Fragment page) {
        // requireView throws if the page has no view yet, so this works only after start() has run
        // setup().
        return page.requireView().findViewById(R.id.webView);
    }

    private static WebViewClient client(Fragment page) {
        return shadowOf(web(page)).getWebViewClient();
    }

    /** The bridge object the page registered as "JSInterface". */
    @SuppressWarnings("unchecked")
    private static <T> T bridge(Fragment page) {
        // Unchecked: the type the caller assigns the result to picks the bridge class, and a
        // mismatch fails with ClassCastException at that assignment.
        return (T) shadowOf(web(page)).getJavascriptInterface("JSInterface");
    }

    /** Follows a link through the page's client; the WebView host puts both pages into its history. */
    private static void follow(Fragment page, String url) {
        WebView webView = web(page);
        // With an empty history, the currently loaded URL is pushed first, so that after the link
        // there are two entries and canGoBack is true.
        if (webView.copyBackForwardList().getSize() == 0) {
            shadowOf(webView).pushEntryToHistory(shadowOf(webView).getLastLoadedUrl());
        }
        // True means the client handled the link itself, which is the in-site case every caller of
        // follow expects.
        assertTrue(client(page).shouldOverrideUrlLoading(webView, request(url)));
        shadowOf(webView).pushEntryToHistory(url);
    }

    private TabLayout tabs() {
        return activity.findViewById(R.id.home_tabs);
    }

    private boolean back() {
        // Returns whatever onKeyDown returns, so tests can check whether the activity consumed the
        // key.
        return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private Intent nextStarted() {
        // Each call takes the next intent from the started-activity queue and returns null once it
        // is empty, so calls must follow the order in which intents were started.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** An app for web links is installed, and a link no app takes fails as on a device. */
    private void installBrowserOnly() {
        // The browser gets a VIEW filter for http and https with the DEFAULT and BROWSABLE
        // categories, so only web links resolve to it.
        ComponentName browser = new ComponentName("test.browser", "test.browser.Browser");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, filter);
        // Turns on activity checking, so starting an intent no registered activity resolves (a
        // market: or mailto: link) fails; this is what drives the fallback paths.
        shadowOf(activity.getApplication()).checkActivities(true);
    }

    private static WebResourceRequest request(String url) {
        return request(url, true);
    }

    /**
     * A minimal fake request: mainFrame separates a page load (true) from a subresource such as an
     * image (false), and the headers are null because no tested code path reads them.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Test
    public void startShowsBothTabsAndLoadsAllList() {
        start(true);
        // Two tabs with fixed titles, and the All List page loads its URL with JavaScript on and
        // its bridge registered.
        assertEquals(2, tabs().getTabCount());
        assertEquals("All List", tabs().getTabAt(0).getText());
        assertEquals("Favorite", tabs().getTabAt(1).getText());
        WebView webView = web(adapter.allFragment);
        assertEquals(ALL_URL, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(webView).getJavascriptInterface("JSInterface") instanceof AllListFragment.AllListJsBridge);
    }

    @Test
    public void offlineStartShowsPanelAndItsRefreshLoadsOnceOnline() {
        // Offline at creation: the WebView stays hidden and no URL is loaded at all.
        start(false);
        View page = adapter.allFragment.requireView();
        assertEquals(View.GONE, web(adapter.allFragment).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.no_net).getVisibility());
        assertNull(shadowOf(web(adapter.allFragment)).getLastLoadedUrl());

        // Going online before the click matters, because the refresh button checks the connection
        // again and only then loads the page and hides the panel.
        setOnline(activity, true);
        page.findViewById(R.id.refresh_id).performClick();
        assertEquals(View.VISIBLE, web(adapter.allFragment).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.no_net).getVisibility());
        assertEquals(ALL_URL, shadowOf(web(adapter.allFragment)).getLastLoadedUrl());
    }

    @Test
    public void menuAndPullToRefreshReloadAllList() throws Exception {
        start(true);
        // The menu refresh reloads the current page rather than loading its URL again, so the
        // reload count goes to 1.
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        assertEquals(1, shadowOf(web(adapter.allFragment)).getReloadInvocations());

        SwipeRefreshLayout swipe = adapter.allFragment.requireView().findViewById(R.id.pullToRefresh);
        // SwipeRefreshLayout has no public way to fire its listener, so the private field of the
        // androidx class is read; if that library renames the field, this throws
        // NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertEquals(2, shadowOf(web(adapter.allFragment)).getReloadInvocations());
    }

    @Test
    public void favoriteRefreshReloadsDetailPageOrRebuildsList() {
        start(true);
        tabs().getTabAt(1).select();
        WebView webView = web(adapter.favoriteFragment);
        FavoriteFragment.FavoriteJsBridge bridge = bridge(adapter.favoriteFragment);
        // Saving id 12 makes the list rebuild include it: refresh then calls loadUrl with FAV_BASE
        // + "12&v=3" and reload is never called.
        bridge.add_fav_list(12, "EURUSD");
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        assertEquals(FAV_BASE + "12&v=3", shadowOf(webView).getLastLoadedUrl());
        assertEquals(0, shadowOf(webView).getReloadInvocations());

        // Once a detail page is shown, refresh reloads that page instead, so the reload count
        // becomes 1.
        follow(adapter.favoriteFragment, "https://rates-app.example/detail?id=12");
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void pageErrorShowsPanelWithDescriptionAndStopsSpinner() {
        start(true);
        View page = adapter.allFragment.requireView();
        SwipeRefreshLayout swipe = page.findViewById(R.id.pullToRefresh);
        swipe.setRefreshing(true);
        // A minimal error carrying a host lookup failure and its description text.
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
        // A failed image on a loaded page leaves either page shown.
        for (Fragment shown : Arrays.asList(adapter.allFragment, adapter.favoriteFragment)) {
            client(shown).onReceivedError(web(shown), request("https://rates-app.example/logo.png", false), error);
            assertEquals(View.VISIBLE, web(shown).getVisibility());
        }
        // A main-frame failure hides the WebView, shows the panel with "Error: " followed by the
        // description, and stops the spinner started earlier.
        client(adapter.allFragment).onReceivedError(web(adapter.allFragment), request(ALL_URL), error);
        assertEquals(View.VISIBLE, page.findViewById(R.id.no_net).getVisibility());
        assertEquals(View.GONE, web(adapter.allFragment).getVisibility());
        assertEquals("Error: net::ERR_NAME_NOT_RESOLVED", ((TextView) page.findViewById(R.id.page_error)).getText().toString());
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void linksStayOnSiteOrGoToAnotherAppAndPendingTitleShows() {
        start(true);
        WebView webView = web(adapter.allFragment);
        WebViewClient client = client(adapter.allFragment);
        ((AllListFragment.AllListJsBridge) bridge(adapter.allFragment)).detail_page_title("EUR/USD");

        // The host matches despite its upper case, so the link is loaded in place.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://RATES-APP.example/detail?id=12")));
        assertEquals("https://RATES-APP.example/detail?id=12", shadowOf(webView).getLastLoadedUrl());
        assertEquals("EUR/USD", tabs().getTabAt(0).getText());

        // The same host over http is not kept in place: it leaves as a browsable ACTION_VIEW
        // intent for another app.
        client.shouldOverrideUrlLoading(webView, request("http://rates-app.example/news"));
        Intent out = nextStarted();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertTrue(out.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("http://rates-app.example/news", out.getDataString());

        installBrowserOnly();
        // With checking on, no app takes mailto, yet the client still returns true and nothing is
        // started, so the failure is absorbed.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("mailto:desk@rates-app.example")));
        assertNull(nextStarted());
    }

    @Test
    public void backGoesBackThenSecondBackWithinTwoSecondsExits() {
        start(true);
        WebView webView = web(adapter.allFragment);
        // History after these steps: list page, detail 12, detail 7.
        follow(adapter.allFragment, "https://rates-app.example/detail?id=12");
        follow(adapter.allFragment, "https://rates-app.example/detail?id=7");
        tabs().getTabAt(0).setText("EUR/USD");

        // The first back press goes back one page, restores the "All List" title, shows the exit
        // hint, and is consumed.
        assertTrue(back());
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertEquals("All List", tabs().getTabAt(0).getText());
        assertEquals("Click again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // A second press inside the window finishes the activity even though the page can still go
        // back.
        back();
        assertTrue(activity.isFinishing());
        assertTrue(webView.canGoBack());
    }

    @Test
    public void backWithoutHistoryExitsAtOnceAndExitWindowLapses() {
        start(true);
        // With an empty history, the very first back press finishes the activity.
        back();
        assertTrue(activity.isFinishing());

        // Cleared so the same activity can be used to test the window lapsing.
        shadowOf(activity).resetIsFinishing();
        WebView webView = web(adapter.allFragment);
        follow(adapter.allFragment, "https://rates-app.example/a");
        follow(adapter.allFragment, "https://rates-app.example/b");
        back();
        // Two seconds pass between presses, so the second press goes back again (two goBack calls
        // in all) instead of exiting.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        back();
        assertFalse(activity.isFinishing());
        assertEquals(2, shadowOf(webView).getGoBackInvocations());
        // Keys other than back are not acted on, and are left to the default handling.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertFalse(activity.isFinishing());

        // After a recreation, back reaches the restored page.
        recreate();
        // After recreation the back press is handled by the page restored into the new activity;
        // here it is consumed and ends the activity.
        assertTrue(back());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareOffersStoreLinkThroughChooser() {
        // Share wraps a plain-text SEND intent in a chooser titled "Choose One", and the text ends
        // with the store details link for the app's package.
        start(true);
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Choose One", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("http://play.google.com/store/apps/details?id=forex.crypto.signals"));
    }

    @Test
    public void rateOpensMarketOrWebStoreAndThanks() {
        start(true);
        shadowOf(activity).clickMenuItem(R.id.action_rate);
        // With no activity checking, the market link counts as started, and the thank-you toast is
        // shown.
        assertEquals("market://details?id=forex.crypto.signals", nextStarted().getDataString());
        assertEquals("Thank you for your Rating", ShadowToast.getTextOfLatestToast());

        // Once checking is on, the market link fails and the web store link is started instead.
        installBrowserOnly();
        shadowOf(activity).clickMenuItem(R.id.action_rate);
        assertEquals("http://play.google.com/store/apps/details?id=forex.crypto.signals", nextStarted().getDataString());
    }

    @Test
    public void privacyPolicyOpensThroughFallback() {
        start(true);
        // The privacy page is an https link, so with the browser installed it resolves and is
        // started.
        installBrowserOnly();
        shadowOf(activity).clickMenuItem(R.id.policy);
        assertEquals("https://rates-app.example/privacy.html", nextStarted().getDataString());
    }

    @Test
    public void pageReadsAndWritesPreferences() {
        start(true);
        AllListFragment.AllListJsBridge bridge = bridge(adapter.allFragment);
        bridge.set_value_pref("theme", "dark");
        bridge.set_value_pref_int("count", 5);
        assertEquals("dark", bridge.get_value_pref("theme"));
        assertEquals(5, bridge.get_value_pref_int("count"));
        // Missing keys read as "" for strings and 0 for ints.
        assertEquals("", bridge.get_value_pref("missing"));
        assertEquals(0, bridge.get_value_pref_int("missing"));

        // This flag is read from the "cross" preferences file: false when absent, true once the
        // same key is committed there.
        assertFalse(bridge.get_value_pref_state("notify"));
        activity.getSharedPreferences("cross", Context.MODE_PRIVATE).edit().putBoolean("notify", true).commit();
        assertTrue(bridge.get_value_pref_state("notify"));
    }

    @Test
    public void pageShowsMessageAndOpensLinks() {
        start(true);
        AllListFragment.AllListJsBridge bridge = bridge(adapter.allFragment);
        // The first argument becomes the message and the second the title, and the dialog has a
        // single "Close" button.
        bridge.show_message("Signal updated", "EUR/USD");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("EUR/USD", shadowOf(dialog).getTitle());
        assertEquals("Signal updated", shadowOf(dialog).getMessage());
        assertEquals("Close", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        // open_link starts its first URL when that resolves; below, with checking on, the market
        // URL fails and the second URL is started instead.
        bridge.open_link("https://rates-app.example/a", "https://rates-app.example/b");
        assertEquals("https://rates-app.example/a", nextStarted().getDataString());
        installBrowserOnly();
        bridge.open_link("market://details?id=x", "https://rates-app.example/b");
        assertEquals("https://rates-app.example/b", nextStarted().getDataString());
    }

    @Test
    public void pageKeepsFavouritesOnBothTabs() {
        start(true);
        AllListFragment.AllListJsBridge all = bridge(adapter.allFragment);
        FavoriteFragment.FavoriteJsBridge fav = bridge(adapter.favoriteFragment);
        // Favourites are stored in one place shared by both bridges, so a change made through
        // either page is seen through the other.
        assertTrue(all.is_add_in_fav(12));
        all.add_fav_list(12, "EUR/USD");
        fav.add_fav_list(7, "BTC/USD");
        all.add_fav_list(3, "");
        assertFalse(fav.is_add_in_fav(12));
        assertTrue(all.is_add_in_fav(3));
        // Each saved id appears as "#symbol_<id>" in a comma-joined list whose order is not fixed,
        // so the two are compared as sets.
        assertEquals(new HashSet<>(Arrays.asList("#symbol_12", "#symbol_7", "#symbol_3")),
                new HashSet<>(Arrays.asList(all.get_fav_list_new().split(","))));
        fav.remove_fav_list(7, "ignored");
        all.remove_fav_list(3, "");
        assertTrue(all.is_add_in_fav(7));
        // After removing ids 7 and 3, only 12 is left; the name passed to remove_fav_list does not
        // change the result.
        assertEquals("#symbol_12", fav.get_fav_list());
    }

    @Test
    public void favoriteTabLoadsSavedIdsAndShowFavoritesClearsHistoryOnce() {
        start(true);
        // Nothing is saved at start, so the favourites URL has an empty id list.
        assertEquals(FAV_BASE + "&v=3", shadowOf(web(adapter.favoriteFragment)).getLastLoadedUrl());

        tabs().getTabAt(1).select();
        WebView webView = web(adapter.favoriteFragment);
        // Saved ids are read from "list_save" under the key "list_" plus the id, so this entry
        // puts 12 into the next list URL.
        activity.getSharedPreferences("list_save", Context.MODE_PRIVATE).edit().putString("list_12", "EUR/USD").commit();
        follow(adapter.favoriteFragment, "https://rates-app.example/detail?id=12");
        tabs().getTabAt(1).setText("EUR/USD");
        // showFavorites resets the tab title and loads the list URL but does not clear the history
        // itself.
        adapter.favoriteFragment.showFavorites();
        assertEquals("Favorite", tabs().getTabAt(1).getText());
        assertEquals(FAV_BASE + "12&v=3", shadowOf(webView).getLastLoadedUrl());
        assertFalse(shadowOf(webView).wasClearHistoryCalled());

        // History and cache are cleared only when the list URL finishes loading; a detail page
        // finishing later keeps its history, so the clearing happens once.
        client(adapter.favoriteFragment).onPageFinished(webView, FAV_BASE + "12&v=3");
        assertTrue(shadowOf(webView).wasClearCacheCalled());
        assertFalse(webView.canGoBack());
        follow(adapter.favoriteFragment, "https://rates-app.example/detail?id=12");
        client(adapter.favoriteFragment).onPageFinished(webView, "https://rates-app.example/detail?id=12");
        assertTrue(webView.canGoBack());
    }

    @Test
    public void selectedTabTakesKeysAndShowsChangesMadeOnTheOther() {
        start(true);
        WebView favWeb = web(adapter.favoriteFragment);
        ((AllListFragment.AllListJsBridge) bridge(adapter.allFragment)).fav_icon_click(12);
        activity.getSharedPreferences("list_save", Context.MODE_PRIVATE).edit().putString("list_12", "EUR/USD").commit();
        tabs().getTabAt(1).select();
        assertFalse(adapter.allFragment.isFavIconClicked());
        // The Favorite page refreshes with loadUrl and the ids now saved.
        assertEquals(FAV_BASE + "12&v=3", shadowOf(favWeb).getLastLoadedUrl());

        ((FavoriteFragment.FavoriteJsBridge) bridge(adapter.favoriteFragment)).fav_icon_click(12);
        tabs().getTabAt(0).select();
        assertFalse(adapter.favoriteFragment.isFavIconClicked());
        // The All List page refreshes with a single reload.
        assertEquals(1, shadowOf(web(adapter.allFragment)).getReloadInvocations());

        // Keys go to the selected page: the Favorite page goes back through its own history.
        tabs().getTabAt(1).select();
        follow(adapter.favoriteFragment, "https://rates-app.example/detail?id=12");
        // The back key reaches only the selected Favorite page, so its goBack count rises while
        // the All List page's count stays at zero.
        back();
        assertEquals(1, shadowOf(favWeb).getGoBackInvocations());
        assertEquals(0, shadowOf(web(adapter.allFragment)).getGoBackInvocations());
    }
}
