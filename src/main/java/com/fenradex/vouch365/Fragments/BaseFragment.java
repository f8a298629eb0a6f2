package com.fenradex.vouch365.Fragments;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.fenradex.vouch365.BaseActivity;
import com.fenradex.vouch365.Common.ConnectionDetector;

/**
 * Base of the main screen's tabs. The host must be a BaseActivity; it is kept in baseActivity
 * from onAttach on, before the view is created.
 */
public class BaseFragment extends Fragment {

    public BaseActivity baseActivity;
    public ConnectionDetector connectionDetector;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        baseActivity = (BaseActivity) context;
        connectionDetector = new ConnectionDetector(context);
    }
}
