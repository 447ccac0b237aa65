package quamevex.signals;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import forex.crypto.signals.R;

/**
 * Hosts the two tab pages in a ViewPager and passes key presses to the page shown now.
 */
public class MainActivity extends AppCompatActivity {
    private TabLayout tabLayout;
    private SignalsPagerAdapter pagerAdapter;
    private TabPage currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failure to set the title is ignored, so the layout below is still set.
        try {
            setTitle(R.string.app_title);
        } catch (Exception ignored) {
        }
        setContentView(R.layout.activity_main);

        tabLayout = findViewById(R.id.home_tabs);
        ViewPager viewPager = findViewById(R.id.viewpager);
        pagerAdapter = new SignalsPagerAdapter(getSupportFragmentManager());
        // When the activity is recreated, the pager shows the pages that the fragment manager
        // restored, so the adapter must hold those and not its own new ones.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AllListFragment) {
                pagerAdapter.allFragment = (AllListFragment) fragment;
            } else if (fragment instanceof FavoriteFragment) {
                pagerAdapter.favoriteFragment = (FavoriteFragment) fragment;
            }
        }
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // Page 0 is current from the start, so key presses have a target before the page ever
        // changes.
        currentPage = (TabPage) pagerAdapter.getFragment(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int pos, float posOffset, int posOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int pos) {
                // The page at the new position becomes current and takes its tab, so its title
                // updates reach the right tab.
                currentPage = (TabPage) pagerAdapter.getFragment(pos);
                currentPage.bindTabLayout(tabLayout);
                // The tab now shown takes the favorite changes made on the other one.
                if (pos == 1) {
                    pagerAdapter.onAllTabSelected();
                } else if (pos == 0) {
                    pagerAdapter.onFavoriteTabSelected();
                }
            }
        });

        currentPage.bindTabLayout(tabLayout);
    }

    // Key presses are handled by the page that is currently shown; those it leaves get the
    // default handling.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return currentPage.handleKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
