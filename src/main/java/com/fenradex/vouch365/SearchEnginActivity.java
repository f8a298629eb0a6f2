package com.fenradex.vouch365;

import android.os.Bundle;

import com.fenradex.vouch365.Fragments.GenericOfferListFragment;

/**
 * Search results for the extra SearchQuery: the city's vendor list (all categories), filtered by
 * the query.
 */
public class SearchEnginActivity extends VendorListActivity {

    private String searchQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchQuery = getIntent().getStringExtra("SearchQuery");
        if (searchQuery == null) {
            searchQuery = "";
        }
        showVendorList(savedInstanceState, "Search: " + searchQuery, "https://api.deals-app.example/api/vendor");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The fragment's list exists from here on; the adapter keeps the query for the data to come.
        ((GenericOfferListFragment) getSupportFragmentManager().findFragmentById(R.id.listContainer)).setSearchQuery(searchQuery);
    }
}
