package com.fenradex.vouch365.Common;

import android.content.Context;

/**
 * The vendor page and its brand dialog register their screen here; nothing reads it back, so it
 * is not kept (a static reference would only hold the activity after it is gone).
 */
public class SharedMethode {

    private static SharedMethode instance;

    private SharedMethode() {
    }

    public static SharedMethode getInstance() {
        if (instance == null) {
            instance = new SharedMethode();
        }
        return instance;
    }

    public void setContext(Context context) {
    }
}
