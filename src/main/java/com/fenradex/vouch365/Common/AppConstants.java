package com.fenradex.vouch365.Common;

import java.util.ArrayList;

/**
 * Process-wide flags and the preference key names of the one-shot campaign popups.
 */
public class AppConstants {

    // Cleared by the first BaseActivity/BaseCompatActivity once it has seeded index.
    public static boolean baseBoolean = true;
    public static ArrayList<Boolean> index = new ArrayList<>();

    // Preference keys (also the names of the login/registration extras)
    public static final String key_pop_landing = "key_pop_landing";
    public static final String key_pop_gold = "key_pop_gold";
    public static final String key_pop_retail = "key_pop_retail";
    public static final String key_pop_fusion = "key_pop_fusion";
    public static final String key_pop_guid = "key_pop_guid";
    public static final String key_ipop = "key_ipop";
}
