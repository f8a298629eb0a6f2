/*
 * A category screen that fetches the list of offer types once, then builds one vendor-list tab per
 * type, passing each tab the category from the launch extras and that type's id. The tabs and the
 * first selection are set only in the async callback, so the pager stays empty until a reply with
 * status true arrives.
 */
package com.fenradex.vouch365;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.fenradex.vouch365.Adapters.FragmentTabAdapter;
import com.fenradex.vouch365.Fragments.GenericOfferListFragment;
import com.fenradex.vouch365.Model.EntrCategorysData;
import com.fenradex.vouch365.Model.EntrError;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The vendors of one category (extras cat, catName, tab, mIndex): one tab per offer type, each a
 * GenericOfferListFragment over the vendor list; tab mIndex is selected first.
 */
public class ServiceProviderListActivity extends BaseActivity {

    /**
     * These are read once from the extras in onCreate; mIndex arrives as a String and is parsed
     * only when the tabs are built.
     */
    private String cat, catName, mIndex;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private EntrCategorysData entrOffersData;
    private EntrError entrError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_provider_list);

        cat = getIntent().getStringExtra("cat");
        catName = getIntent().getStringExtra("catName");
        mIndex = getIntent().getStringExtra("mIndex");

        ImageView btnBack = findViewById(R.id.btnBack);
        TextView txtTitle = findViewById(R.id.txtTitle);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        txtTitle.setText(catName);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadOffers();
    }

    private void loadOffers() {
        // The token comes from preferences under user_session; if it is absent, the header is just
        // "Bearer " and the server's reply decides the outcome.
        mWebService.getOffers("https://api.deals-app.example/api/offers", "Bearer " + pref.getString("user_session", "")).enqueue(new Callback<EntrCategorysData>() {
            @Override
            public void onResponse(Call<EntrCategorysData> call, Response<EntrCategorysData> response) {
                if (response.body() != null) {
                    entrOffersData = response.body();
                    if (entrOffersData.isStatus()) {
                        List<Fragment> fragments = new ArrayList<>();
                        List<String> titles = new ArrayList<>();
                        // Fragments and titles are filled in step, in the server's list order, so
                        // index i of each list belongs to the same offer type.
                        for (int i = 0; i < entrOffersData.getData().size(); i++) {
                            EntrCategorysData.Data offer = entrOffersData.getData().get(i);
                            // Every tab queries the same vendor URL with the same category; only
                            // the offer id differs, so for example offer id 4 is passed as the
                            // string "4".
                            fragments.add(GenericOfferListFragment.newInstance(offer.getName(), "https://api.deals-app.example/api/vendor", cat, catName, String.valueOf(offer.getId())));
                            titles.add(offer.getName());
                        }
                        viewPager.setAdapter(new FragmentTabAdapter(getSupportFragmentManager(), fragments, titles));
                        tabLayout.setupWithViewPager(viewPager);
                        // A missing mIndex selects tab 0. For example, mIndex "2" with three offer
                        // types opens the third tab; with only two types, the check below skips
                        // the call and the first tab stays selected.
                        int index = mIndex != null ? Integer.parseInt(mIndex) : 0;
                        if (index < fragments.size()) {
                            viewPager.setCurrentItem(index);
                        }
                    }
                } else {
                    Gson gson = new Gson();
                    try {
                        // When body() is null, the error body is read once as a string and parsed
                        // as EntrError.
                        entrError = gson.fromJson(response.errorBody().string(), EntrError.class);
                        if (!entrError.isStatus()) {
                            // The empty-string prefix turns the argument into a String, so a null
                            // message shows as "null".
                            Toast.makeText(ServiceProviderListActivity.this, "" + entrError.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<EntrCategorysData> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }
}
