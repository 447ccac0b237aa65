package quamevex.signals;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.google.android.material.tabs.TabLayout;

import forex.crypto.signals.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startShowsBothTabsAndLoadsAllList() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.home_tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("All List", tabs.getTabAt(0).getText());
        assertEquals("Favorite", tabs.getTabAt(1).getText());
        AllListFragment all = (AllListFragment) activity.getSupportFragmentManager().getFragments().get(0);
        WebView webView = all.requireView().findViewById(R.id.webView);
        assertEquals("https://rates-app.example/m_live_forex?app_2&v=3", shadowOf(webView).getLastLoadedUrl());
    }
}
