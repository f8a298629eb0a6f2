package com.fenradex.vouch365.Fragments;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.fenradex.vouch365.BaseActivity;

/**
 * Base of the offer-list fragments. The host must be a BaseActivity; it is kept in baseActivity
 * from onAttach on, before the view is created.
 */
public class BaseFragmentExtension extends Fragment {

    public BaseActivity baseActivity;
    // The list URL, set by the subclasses' newInstance.
    public String mUrl;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        baseActivity = (BaseActivity) context;
    }

    /**
     * The tab's name (argument "tabbarname"), or "" when none was given.
     */
    public String getTitle() {
        if (getArguments() != null) {
            return getArguments().getString("tabbarname", "");
        }
        return "";
    }
}
