package com.fenradex.vouch365;

import android.os.Bundle;

/**
 * The member's favourite vendors (the list the vendor page's heart adds to and removes from).
 */
public class FavoritiesActivity extends VendorListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showVendorList(savedInstanceState, "Favourites", "https://api.deals-app.example/api/user/favorite");
    }
}
