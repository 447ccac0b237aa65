package quamevex.signals;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class SignalsPagerAdapter extends FragmentPagerAdapter {
    String[] tabTitles = {"All List", "Favorite"};
    public AllListFragment allFragment = new AllListFragment();
    public FavoriteFragment favoriteFragment = new FavoriteFragment();

    SignalsPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public int getCount() {
        // The tab count comes from tabTitles, so the titles must stay in step with the positions
        // handled in getItem.
        return tabTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Unlike getItem, an out-of-range position throws here.
        return tabTitles[position];
    }

    @Override
    public Fragment getItem(int position) {
        // Positions other than 0, including out-of-range ones, fall back to the favorite fragment.
        // Each call returns the same two instances held in the adapter's fields.
        switch (position) {
            case 0:
                return allFragment;
            case 1:
                return favoriteFragment;
        }
        return favoriteFragment;
    }

    /**
     * If the all-list tab has a pending favorite change, clears its flag and refreshes the favorite tab.
     */
    void onAllTabSelected() {
        if (allFragment.isFavIconClicked()) {
            allFragment.favClicked = false;
            favoriteFragment.showFavorites();
        }
    }

    /**
     * If the favorite tab has a pending change, clears its flag and reloads the all-list tab.
     */
    void onFavoriteTabSelected() {
        if (favoriteFragment.isFavIconClicked()) {
            favoriteFragment.favClicked = false;
            allFragment.reloadPage();
        }
    }

    /**
     * Keep this mapping identical to getItem.
     */
    Fragment getFragment(int position) {
        switch (position) {
            case 0:
                return allFragment;
            case 1:
                return favoriteFragment;
        }
        return favoriteFragment;
    }
}
