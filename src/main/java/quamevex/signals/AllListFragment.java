/*
 * Shows the full rate list as a web page in a WebView, with a pull-to-refresh spinner and an
 * offline panel that replaces the page when there is no connection or the main page fails to load.
 * onCreateView wires the views and calls loadPage, which checks connectivity, installs the web
 * client and script bridge, and loads the list URL. The client turns the spinner on at page start
 * and off at finish, keeps same-site links inside the WebView, sends other links to an outside
 * app, and copies a title sent by the page script into the first tab on the next link tap. Back
 * presses arrive through handleKeyDown from the activity.
 */
package quamevex.signals;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;

import forex.crypto.signals.R;

public class AllListFragment extends Fragment implements TabPage {
    private WebView webView;
    private TextView errorText;
    private LinearLayout noNetLayout;
    private SwipeRefreshLayout swipeRefresh;
    private AppHelper helper;
    /**
     * Set once a load has started with a connection; reloadPage then calls WebView.reload instead
     * of running loadPage again.
     */
    private boolean loaded = false;
    /**
     * Tab at index 0, set by bindTabLayout; it is null until the activity binds it, so every write
     * to it checks for null first.
     */
    private TabLayout.Tab allTab;
    // Written by page scripts on the bridge thread and read on the UI thread.
    private volatile boolean pendingTitle = false;
    private volatile String pageTitle = "";
    /**
     * True for two seconds after a back press that went back in page history; a back press while
     * it is set finishes the activity.
     */
    boolean exitPending;
    /**
     * Raised by the page script through fav_icon_click and never reset in this class; read through
     * isFavIconClicked.
     */
    boolean favClicked = false;

    /**
     * True only for an active network that reports both available and connected; a missing
     * connectivity service counts as offline. getContext must be non-null, so this works only
     * while the fragment is attached.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return activeNetworkInfo != null && activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnected();
    }

    private void stopRefresh() {
        swipeRefresh.setRefreshing(false);
    }

    private void startRefresh() {
        swipeRefresh.setRefreshing(true);
    }

    /**
     * The spinner is stopped whether or not the WebView exists, so a failed load never leaves it
     * spinning.
     */
    private void showOffline() {
        if (webView != null) {
            webView.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
        }
        stopRefresh();
    }

    private void showWeb() {
        if (webView != null) {
            webView.setVisibility(View.VISIBLE);
            noNetLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Every link tap comes through here, and the WebView is never left to load a URL on its own.
     */
    private class AllListWebClient extends WebViewClient {
        /**
         * Only scheme and host are compared, ignoring case, with the site root: an https URL on
         * that host loads in this WebView, and anything else, including http on the same host,
         * goes out as a browsable VIEW intent. A URL with no scheme or host compares unequal. If
         * no app can take the intent, nothing happens.
         */
        private void openUrl(WebView view, String url) {
            Uri uri = Uri.parse(url);
            Uri site = Uri.parse("https://rates-app.example/");
            if (site.getScheme().equalsIgnoreCase(uri.getScheme())
                    && site.getHost().equalsIgnoreCase(uri.getHost())) {
                view.loadUrl(url);
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            try {
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The spinner turned on in onPageStarted is turned off here, however the load ended.
            stopRefresh();
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Each page start, including one begun from a link tap, restores the WebView over an
            // offline panel left by an earlier error.
            startRefresh();
            showWeb();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
            // Only a failed page shows the offline panel; a failed image or script on it does not.
            if (req.isForMainFrame()) {
                showOffline();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    errorText.setText("Error: " + rerr.getDescription().toString());
                }
            }
            super.onReceivedError(view, req, rerr);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the URL itself, since openUrl has
            // already decided where it goes. A title left by detail_page_title is written to the
            // tab now and then cleared, so it is applied only once.
            openUrl(view, url);
            if (pendingTitle && allTab != null) {
                allTab.setText(pageTitle);
                pageTitle = "";
                pendingTitle = false;
            }
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, WebResourceRequest request) {
            // The LOLLIPOP check only guards getUrl; the pending title is handled the same way as
            // in the string overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                openUrl(view, request.getUrl().toString());
            }
            if (pendingTitle && allTab != null) {
                allTab.setText(pageTitle);
                pageTitle = "";
                pendingTitle = false;
            }
            return true;
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
    private void loadUrl(String url) {
        if (webView != null) {
            webView.setWebViewClient(new AllListWebClient());
            WebSettings pageSettings = webView.getSettings();
            pageSettings.setLoadsImagesAutomatically(true);
            pageSettings.setJavaScriptEnabled(true);
            webView.addJavascriptInterface(new AllListJsBridge(getContext()), "JSInterface");
            pageSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_refresh:
                reloadPage();
                break;
            case R.id.action_share:
                helper.shareApp();
                break;
            case R.id.action_rate:
                helper.rateApp();
                break;
            case R.id.policy:
                helper.openLink("com.android.chrome", "https://rates-app.example/privacy.html");
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    public boolean isFavIconClicked() {
        return favClicked;
    }

    /**
     * Called by the menu, the pull gesture and the offline panel's button. After a load has
     * started it reloads the current page and keeps its history; before that it runs the full
     * loadPage path, which can still end on the offline panel.
     */
    public void reloadPage() {
        if (webView != null && loaded) {
            webView.reload();
        } else {
            loadPage();
        }
    }

    private void loadPage() {
        // The fixed version gives a URL ending in v=3. Without a connection nothing loads and
        // loaded stays false, so the next reloadPage tries the full path again.
        int version = 3;
        String url = "https://rates-app.example/m_live_forex?app_2&v=" + version;
        if (isNetworkAvailable()) {
            loaded = true;
            showWeb();
            loadUrl(url);
        } else {
            showOffline();
        }
    }

    /**
     * Methods reachable from page scripts as JSInterface; they run on the bridge thread, not the
     * UI thread.
     */
    public class AllListJsBridge {
        Context context;

        AllListJsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public String get_value_pref(String key) {
            return helper.getStringPref(key);
        }

        @JavascriptInterface
        public void set_value_pref(String pref, String value) {
            helper.setStringPref(pref, value);
        }

        @JavascriptInterface
        public int get_value_pref_int(String key) {
            return helper.getIntPref(key);
        }

        @JavascriptInterface
        public void set_value_pref_int(String pref, int value) {
            helper.setIntPref(pref, value);
        }

        @JavascriptInterface
        public void show_message(String message, String title) {
            helper.showMessage(message, title);
        }

        @JavascriptInterface
        public void open_link(String url, String defaultUrl) {
            helper.openLink(url, defaultUrl);
        }

        @JavascriptInterface
        public String get_fav_list_new() {
            return helper.getFavoriteList("#symbol_");
        }

        // True when the item is not saved in the favorites yet.
        @JavascriptInterface
        public boolean is_add_in_fav(int id) {
            // An item saved with an empty title also reads as not saved, because only the stored
            // string is tested.
            return context.getSharedPreferences("list_save", Context.MODE_PRIVATE).getString("list_" + id, "").isEmpty();
        }

        @JavascriptInterface
        public boolean add_fav_list(int id, String title) {
            SharedPreferences.Editor editor = context.getSharedPreferences("list_save", Context.MODE_PRIVATE).edit();
            editor.putString("list_" + id, title);
            editor.apply();
            return true;
        }

        @JavascriptInterface
        public boolean remove_fav_list(int id, String title) {
            SharedPreferences.Editor editor = context.getSharedPreferences("list_save", Context.MODE_PRIVATE).edit();
            editor.remove("list_" + id);
            editor.apply();
            return true;
        }

        @JavascriptInterface
        public boolean get_value_pref_state(String key) {
            return helper.getPrefState(key);
        }

        @JavascriptInterface
        public void detail_page_title(String title) {
            // The title is held until the next intercepted navigation writes it to the tab. It is
            // stored before the flag, so a navigation that sees the flag also sees the title.
            pageTitle = title;
            pendingTitle = true;
        }

        @JavascriptInterface
        public void fav_icon_click(int id) {
            favClicked = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // An inflation error of one of the three caught kinds is swallowed, leaving the menu
        // without these items.
        try {
            menuInflater.inflate(R.menu.main_menu, menu);
        } catch (IllegalStateException | IllegalArgumentException | NullPointerException ex) {
            ex.getStackTrace();
        }
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views and helper must be set before loadPage runs, because loading and the offline
        // panel use them. The first load starts as soon as the view is created.
        View rootView = inflater.inflate(R.layout.fragment_all_list, container, false);
        errorText = rootView.findViewById(R.id.page_error);
        webView = rootView.findViewById(R.id.webView);
        noNetLayout = rootView.findViewById(R.id.no_net);
        helper = new AppHelper(getContext());
        swipeRefresh = rootView.findViewById(R.id.pullToRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadPage();
            }
        });
        loadPage();
        setHasOptionsMenu(true);
        Button refreshBtn = rootView.findViewById(R.id.refresh_id);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadPage();
            }
        });
        return rootView;
    }

    @Override
    public void bindTabLayout(TabLayout tabLayout) {
        // Takes whatever tab sits at position 0; the activity calls this each time this page
        // becomes current.
        allTab = tabLayout.getTabAt(0);
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // Only a back key-down is acted on. A back key-up falls through and is still reported as
        // handled.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (exitPending) {
                requireActivity().finish();
                return true;
            }
            if (webView != null && webView.canGoBack()) {
                // The label is restored because a detail title may have replaced it, and going
                // back leaves the detail page.
                if (allTab != null) {
                    allTab.setText("All List");
                }
                webView.goBack();
                exitPending = true;
                // When the fragment is detached at this point, no toast or reset timer is set, and
                // false lets the activity handle the key as well.
                if (getContext() == null) return false;
                Toast.makeText(getContext(), "Click again to exit", Toast.LENGTH_SHORT).show();
                // Handler() uses the current thread's looper, here the UI thread, and clears
                // exitPending after 2000 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                }, 2000);
            } else {
                requireActivity().finish();
                return true;
            }
        }
        // Back is handled here; other keys are left to the activity.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
