package com.fenradex.vouch365;

import android.os.Bundle;

/**
 * The vendors where the member has redeemed a voucher.
 */
public class RedemptionHistoryActivity extends VendorListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showVendorList(savedInstanceState, "Redemption History", "https://v3beta.service.example/api/redemption");
    }
}
