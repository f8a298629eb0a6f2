package com.fenradex.vouch365.Common;

import android.content.Context;

/**
 * Holds the screen that last registered itself (the vendor page or its brand dialog).
 */
public class SharedMethode {

    private static SharedMethode instance;
    private Context context;

    private SharedMethode() {
    }

    public static SharedMethode getInstance() {
        if (instance == null) {
            instance = new SharedMethode();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
