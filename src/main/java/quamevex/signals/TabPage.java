/*
 * Contract the activity uses to give the shown page its tab and key presses.
 */
package quamevex.signals;

import android.view.KeyEvent;

import com.google.android.material.tabs.TabLayout;

public interface TabPage {
    void bindTabLayout(TabLayout layout);

    boolean handleKeyDown(int keyCode, KeyEvent event);
}
