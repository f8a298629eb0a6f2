package com.fenradex.vouch365.Common;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.tabs.TabLayout;

/**
 * Enables or disables every tab of a TabLayout (the home screen locks them while it loads).
 */
public class TabLayoutUtils {

    public static void enableTabs(TabLayout tabLayout, boolean enable) {
        if (tabLayout == null) {
            return;
        }
        tabLayout.setEnabled(enable);
        View strip = tabLayout.getChildAt(0);
        if (strip instanceof ViewGroup) {
            ViewGroup tabStrip = (ViewGroup) strip;
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                tabStrip.getChildAt(i).setEnabled(enable);
                tabStrip.getChildAt(i).setClickable(enable);
            }
        }
    }
}
