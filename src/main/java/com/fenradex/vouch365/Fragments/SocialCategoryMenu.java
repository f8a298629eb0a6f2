/*
 * Builds the Social tab from preferences held on the host activity: the stored city labels the
 * picker, and the stored city id seeds the city sheet. It wires the picker, "Make plans" and
 * "Requests" buttons, then starts the category download before returning the view. The download
 * sends the stored session as a Bearer token. On success it fills a four-column grid; on an error
 * body it parses EntrError and shows its message. The request dot is refreshed from the "alertDot"
 * preference each time the tab becomes visible, not when the view is created.
 */
package com.fenradex.vouch365.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenradex.vouch365.Adapters.SnapCategoryIconAdapter;
import com.fenradex.vouch365.Common.CitySelectionBottomSheet;
import com.fenradex.vouch365.Common.CustomTextView;
import com.fenradex.vouch365.Model.EntrCategorysData;
import com.fenradex.vouch365.Model.EntrError;
import com.fenradex.vouch365.R;
import com.fenradex.vouch365.SocialActivity;
import com.google.gson.Gson;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Social tab: the city label (a tap opens the city sheet with tag "Social") beside "Make plans"
 * and "Requests" (with a dot while a friend request is pending), above the category grid.
 */
public class SocialCategoryMenu extends BaseFragment {

    /**
     * Public and static, so it is reachable without the fragment instance; each onCreateView call
     * replaces it with the newest view.
     */
    public static CustomTextView txtspinnerSocial;
    private RecyclerView socialCategory;
    private EntrCategorysData entrCategorysData;
    private EntrError entrError;
    /**
     * Null until onCreateView runs, which is why setUserVisibleHint checks it before use.
     */
    private View requestDot;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_social_category_menu, container, false);
        LinearLayout lytCitySpinnerSocial = view.findViewById(R.id.lytCitySpinnerSocial);
        txtspinnerSocial = view.findViewById(R.id.txtspinnerSocial);
        socialCategory = view.findViewById(R.id.socialCategory);
        // Four icons per row.
        socialCategory.setLayoutManager(new GridLayoutManager(getContext(), 4));

        // Falls back from "city" to "profile_city_name" to "karachi" when neither key is stored.
        String city = baseActivity.pref.getString("city", baseActivity.pref.getString("profile_city_name", "karachi"));
        // Guards charAt(0) against an empty stored string; in that case the label keeps the text
        // from the layout.
        if (city.length() > 0) {
            // Uppercases only the first letter, so "karachi" becomes "Karachi" and the rest stays
            // as stored.
            txtspinnerSocial.setText(String.valueOf(city.charAt(0)).toUpperCase() + city.substring(1));
        }
        lytCitySpinnerSocial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id uses the same two-key fallback as the label, ending at "1"; the "Social"
                // tag travels with the sheet.
                CitySelectionBottomSheet.newInstance(null, baseActivity.pref.getString("city_id", baseActivity.pref.getString("profile_city_id", "1")), "Social")
                        .show(baseActivity.getSupportFragmentManager(), CitySelectionBottomSheet.class.getName());
            }
        });

        requestDot = view.findViewById(R.id.requestDot);
        view.findViewById(R.id.btnMakePlans).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseActivity.makeAPlansView();
            }
        });
        view.findViewById(R.id.btnRequests).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens SocialActivity with the intent action set to "requests" and no extras.
                Intent intent = new Intent(getContext(), SocialActivity.class);
                intent.setAction("requests");
                startActivity(intent);
            }
        });

        // Runs asynchronously, so the grid stays empty until onResponse sets an adapter.
        loadCategorys();
        return view;
    }

    // The tab is shown: RequestLoad's answer may have set alertDot by now.
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This hint can arrive before onCreateView, while requestDot is still null.
        if (isVisibleToUser && requestDot != null) {
            // Only the exact string "1" shows the dot; a missing key reads as "" and hides it.
            requestDot.setVisibility("1".equals(baseActivity.pref.getString("alertDot", "")) ? View.VISIBLE : View.GONE);
        }
    }

    private void loadCategorys() {
        // The header is "Bearer " plus the stored session; with no session stored it is just
        // "Bearer ".
        baseActivity.mWebService.getCategorys("https://api.app-backend.example/api/categories", "Bearer " + baseActivity.pref.getString("user_session", "")).enqueue(new Callback<EntrCategorysData>() {
            @Override
            public void onResponse(Call<EntrCategorysData> call, Response<EntrCategorysData> response) {
                // Retrofit gives a null body for a non-2xx response, so the error body is parsed
                // instead.
                if (response.body() != null) {
                    entrCategorysData = response.body();
                    // A 2xx body with status false leaves the grid empty and shows nothing.
                    if (entrCategorysData.isStatus()) {
                        // Besides the category list, the adapter gets the stored "banner_tag" and
                        // "whatsapp_link" strings, which are empty when unset.
                        socialCategory.setAdapter(new SnapCategoryIconAdapter(getContext(), entrCategorysData.getData(), baseActivity.pref.getString("banner_tag", ""), baseActivity.pref.getString("whatsapp_link", "")));
                    }
                } else {
                    Gson gson = new Gson();
                    try {
                        // Reads the raw error text and parses it as EntrError; string() can throw
                        // IOException, which is caught below.
                        entrError = gson.fromJson(response.errorBody().string(), EntrError.class);
                        // The message is shown only when the error body reports status false.
                        if (!entrError.isStatus()) {
                            // Prefixing "" turns a null message into the text "null" instead of
                            // passing null to the toast.
                            Toast.makeText(getContext(), "" + entrError.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<EntrCategorysData> call, Throwable t) {
                // Network and conversion failures are only logged; the user sees no message.
                t.printStackTrace();
            }
        });
    }
}
