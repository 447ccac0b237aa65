/*
 * Shows the saved favorites as a web page whose URL carries their ids, with the same WebView,
 * spinner, offline panel, script bridge and back-key behavior as the full list page, but bound to
 * the second tab. The ids come from AppHelper.getFavoriteList with an empty prefix, so the URL
 * holds a comma-separated id list followed by the version. showFavorites rebuilds that URL and
 * sets needsCacheClear, so that after the new page finishes, the cache and history are dropped and
 * back no longer returns to an older list. reloadPage reloads a detail page in place but rebuilds
 * the list when the list itself is shown.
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

public class FavoriteFragment extends Fragment implements TabPage {
    /**
     * Ends in ids= so the id list can be appended directly. openUrl also takes its scheme and host
     * as the site to keep inside the WebView.
     */
    String baseUrl = "https://rates-app.example/m_live_forex?app_2&ids=";
    private WebView webView;
    private TextView errorText;
    private LinearLayout noNetLayout;
    private SwipeRefreshLayout swipeRefresh;
    private AppHelper helper;
    /**
     * Set once a load has started with a connection; until then reloadPage runs loadPage.
     */
    private boolean loaded = false;
    /**
     * Tab at index 1, null until bindTabLayout runs; every write to it checks for null.
     */
    private TabLayout.Tab favoriteTab;
    // Written by page scripts on the bridge thread and read on the UI thread.
    private volatile boolean pendingTitle = false;
    private volatile String pageTitle = "";
    /**
     * Set by showFavorites and used up by the next finishRefreshAndClear, which runs on page
     * finish or when the offline panel is shown.
     */
    private boolean needsCacheClear = false;

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return activeNetworkInfo != null && activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnected();
    }

    /**
     * The spinner is always stopped. After the rebuilt list loads, clearing history leaves it as
     * the only entry, so canGoBack is false on it and reloadPage then rebuilds the list instead of
     * reloading.
     */
    private void finishRefreshAndClear() {
        swipeRefresh.setRefreshing(false);
        if (needsCacheClear && webView != null) {
            needsCacheClear = false;
            webView.clearCache(true);
            webView.clearHistory();
        }
    }

    private void startRefresh() {
        swipeRefresh.setRefreshing(true);
    }

    /**
     * Hides the WebView and shows the offline panel, then stops the spinner and does a pending
     * clear.
     */
    private void showOffline() {
        if (webView != null) {
            webView.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
        }
        finishRefreshAndClear();
    }

    private void showWeb() {
        if (webView != null) {
            webView.setVisibility(View.VISIBLE);
            noNetLayout.setVisibility(View.GONE);
        }
    }

    private class FavoriteWebClient extends WebViewClient {
        /**
         * An https URL on the baseUrl host, compared without case, stays in this WebView; anything
         * else goes out as a browsable VIEW intent and is dropped if no app takes it.
         */
        private void openUrl(WebView view, String url) {
            Uri uri = Uri.parse(url);
            Uri site = Uri.parse(baseUrl);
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
            // Runs on every finish, but cache and history are cleared only when showFavorites
            // asked for it.
            finishRefreshAndClear();
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Each page start shows the WebView again over an offline panel left by an earlier
            // error.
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
            // Returning true keeps the WebView from loading the URL itself. A title left by
            // detail_page_title goes to the favorite tab once and is then cleared.
            openUrl(view, url);
            if (pendingTitle && favoriteTab != null) {
                favoriteTab.setText(pageTitle);
                pageTitle = "";
                pendingTitle = false;
            }
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, WebResourceRequest request) {
            // The LOLLIPOP check only guards getUrl; the pending title is handled as in the string
            // overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                openUrl(view, request.getUrl().toString());
            }
            if (pendingTitle && favoriteTab != null) {
                favoriteTab.setText(pageTitle);
                pageTitle = "";
                pendingTitle = false;
            }
            return true;
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
    private void loadUrl(String url) {
        if (webView != null) {
            webView.setWebViewClient(new FavoriteWebClient());
            WebSettings pageSettings = webView.getSettings();
            pageSettings.setLoadsImagesAutomatically(true);
            pageSettings.setJavaScriptEnabled(true);
            webView.addJavascriptInterface(new FavoriteJsBridge(getContext()), "JSInterface");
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

    /**
     * A page with history behind it, such as a detail page, is reloaded as it is. The list itself,
     * whose history was cleared, has nothing behind it, so showFavorites rebuilds its URL and
     * favorites changed since are picked up. Before any load has started, loadPage runs.
     */
    public void reloadPage() {
        if (webView != null && loaded) {
            if (webView.canGoBack()) {
                webView.reload();
            } else {
                showFavorites();
            }
        } else {
            loadPage();
        }
    }

    private void loadPage() {
        // The URL is baseUrl, then the ids, then &v=3; with saved ids 3 and 12 it ends in
        // ids=3,12&v=3, and with none it ends in ids=&v=3. The connection check then decides
        // between loading with client and bridge installed, which sets loaded, and showing the
        // offline panel.
        int version = 3;
        String url = baseUrl + helper.getFavoriteList("") + "&v=" + version;
        webView.loadUrl(url);
        if (isNetworkAvailable()) {
            loaded = true;
            showWeb();
            loadUrl(url);
        } else {
            showOffline();
        }
    }

    /**
     * Resets the tab label and loads a freshly built list URL in the existing WebView, keeping its
     * client and bridge; needsCacheClear makes the end of this load drop cache and history.
     * Without a WebView it runs loadPage.
     */
    public void showFavorites() {
        if (favoriteTab != null) {
            favoriteTab.setText("Favorite");
        }
        if (webView != null) {
            needsCacheClear = true;
            int version = 3;
            webView.loadUrl(baseUrl + helper.getFavoriteList("") + "&v=" + version);
        } else {
            loadPage();
        }
    }

    /**
     * Same bridge as the full list page, except that the favorite list is exposed as get_fav_list;
     * methods run on the bridge thread.
     */
    public class FavoriteJsBridge {
        Context context;

        FavoriteJsBridge(Context context) {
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
        public String get_fav_list() {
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

    /**
     * Never reset in this class; read through isFavIconClicked.
     */
    boolean favClicked = false;

    public boolean isFavIconClicked() {
        return favClicked;
    }

    @Override
    public void bindTabLayout(TabLayout tabLayout) {
        // Takes the tab at position 1; the activity calls this when this page becomes current.
        favoriteTab = tabLayout.getTabAt(1);
    }

    /**
     * True for two seconds after a back press that went back in history; another back press then
     * finishes the activity.
     */
    boolean exitPending;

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
                // The label is restored because a detail title may have replaced it.
                if (favoriteTab != null) {
                    favoriteTab.setText("Favorite");
                }
                webView.goBack();
                exitPending = true;
                // When the fragment is detached here, no toast or timer is set, and false lets the
                // activity handle the key too.
                if (getContext() == null) return false;
                Toast.makeText(getContext(), "Click again to exit", Toast.LENGTH_SHORT).show();
                // Handler() uses the UI thread's looper here and clears exitPending after 2000 ms.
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        try {
            menuInflater.inflate(R.menu.main_menu, menu);
        } catch (IllegalStateException | IllegalArgumentException | NullPointerException ex) {
            ex.getStackTrace();
        }
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the same layout as the full list page, so the view ids are shared.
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
        // helper must exist before this call, because loadPage reads the favorites through it.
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
}
