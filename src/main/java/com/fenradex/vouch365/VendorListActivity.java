package com.fenradex.vouch365;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenradex.vouch365.Fragments.GenericOfferListFragment;

/**
 * Base of the screens that show one vendor list (all categories and offers) under a title bar
 * with a back button: search results, favourites, redemption history.
 */
public abstract class VendorListActivity extends BaseActivity {

    protected void showVendorList(Bundle savedInstanceState, String title, String listUrl) {
        setContentView(R.layout.activity_generic_list);
        ((TextView) findViewById(R.id.txtTitle)).setText(title);
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.listContainer, GenericOfferListFragment.newInstance(title, listUrl, "", title, ""))
                    .commit();
        }
    }
}
