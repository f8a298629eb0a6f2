/*
 * A bottom sheet built through newInstance, which puts the selected id and the tag into the
 * fragment arguments and the city list into a plain field. onCreate reads the arguments, and
 * onCreateView either shows the given cities or fetches them. Each row's tap leads to
 * onCityPicked, which writes the preferences, tells the host activity and dismisses the sheet. The
 * host activity must implement CityFilterData, since the pick casts getActivity() to it.
 */
package com.fenradex.vouch365.Common;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenradex.vouch365.Model.EntrCitiesData;
import com.fenradex.vouch365.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * City picker. Lists the cities it is given (or, given none, loads them from /api/cities), marks
 * the selected id, and on a pick stores the city where the screen named by the tag reads it:
 * "Main"/"Social": city_id, city; "Profile": profile_cty_id, profile_cty_name; "register":
 * register_city_id, city_id (names lower-case). Then the host activity hears
 * onSelected(name, id, tag) and the sheet closes.
 */
public class CitySelectionBottomSheet extends BottomSheetDialogFragment {

    private static final String SELECTED_CITY_ID = "selectedCityId";
    private static final String TAG_NAME = "tag";

    public interface CityFilterData {
        void onSelected(String name, String id, String tag);
    }

    // Not kept in the arguments (the model is not Parcelable): after a re-creation the list is
    // loaded again.
    private EntrCitiesData entrCitiesData;
    /**
     * Compared as a string with each city's id to mark the current pick; it is "" when none was
     * given.
     */
    private String selectedCityId;
    private String sheetTag;
    private RecyclerView rvCities;
    private ProgressBar progressCities;
    private SharedPreferences pref;

    /**
     * Use this instead of the constructor, so the id and tag land in the arguments and are
     * restored after the fragment is re-created.
     */
    public static CitySelectionBottomSheet newInstance(EntrCitiesData cities, String selectedCityId, String tag) {
        CitySelectionBottomSheet sheet = new CitySelectionBottomSheet();
        Bundle args = new Bundle();
        args.putString(SELECTED_CITY_ID, selectedCityId);
        args.putString(TAG_NAME, tag);
        sheet.setArguments(args);
        sheet.entrCitiesData = cities;
        return sheet;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            selectedCityId = getArguments().getString(SELECTED_CITY_ID, "");
            sheetTag = getArguments().getString(TAG_NAME, "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_city, container, false);
        pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        rvCities = view.findViewById(R.id.rvCities);
        progressCities = view.findViewById(R.id.progressCities);
        rvCities.setLayoutManager(new LinearLayoutManager(getActivity()));

        // A list given to newInstance skips the network. A re-created sheet has lost that field
        // and loads the list again.
        if (entrCitiesData != null && entrCitiesData.getData() != null) {
            showCities(entrCitiesData.getData());
        } else {
            loadCities();
        }
        return view;
    }

    /**
     * The request uses WebServiceFactory's shared instance with the stored session token as a
     * Bearer header; the spinner shows until a reply or a failure arrives.
     */
    private void loadCities() {
        progressCities.setVisibility(View.VISIBLE);
        WebServiceFactory.getInstance().getCities("https://api.app-backend.example/api/cities",
                "Bearer " + pref.getString("user_session", "")).enqueue(new Callback<EntrCitiesData>() {
            @Override
            public void onResponse(Call<EntrCitiesData> call, Response<EntrCitiesData> response) {
                // The reply can arrive after the sheet has been closed; in that case its views are
                // left alone.
                if (!isAdded()) {
                    return;
                }
                progressCities.setVisibility(View.GONE);
                // Only a body with status true and non-null data is shown. Any other reply just
                // hides the spinner and leaves the list empty.
                if (response.body() != null && response.body().isStatus() && response.body().getData() != null) {
                    entrCitiesData = response.body();
                    showCities(entrCitiesData.getData());
                }
            }

            @Override
            public void onFailure(Call<EntrCitiesData> call, Throwable t) {
                t.printStackTrace();
                if (isAdded()) {
                    progressCities.setVisibility(View.GONE);
                }
            }
        });
    }

    private void showCities(List<EntrCitiesData.Data> cities) {
        // The cities are copied into a new list, so the adapter does not see later changes to the
        // model's list.
        rvCities.setAdapter(new CityAdapter(new ArrayList<>(cities)));
    }

    private void onCityPicked(EntrCitiesData.Data city) {
        String name = city.getName();
        String id = String.valueOf(city.getId());
        // Lower-cased with the device's default locale, while the name passed to the host keeps
        // its case. For example, id 7 "North Town" under tag "Main" stores city_id "7" and city
        // "north town".
        String lowerName = name.toLowerCase();
        SharedPreferences.Editor editor = pref.edit();
        // Only "Profile" is matched ignoring case; the other tags must match exactly. A tag that
        // matches none of them writes nothing, yet the host is still told.
        if (sheetTag.equals("Main") || sheetTag.equals("Social")) {
            editor.putString("city_id", id);
            editor.putString("city", lowerName);
        } else if (sheetTag.equalsIgnoreCase("Profile")) {
            editor.putString("profile_cty_id", id);
            editor.putString("profile_cty_name", lowerName);
        } else if (sheetTag.equals("register")) {
            editor.putString("register_city_id", id);
            editor.putString("city_id", id);
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the host already reads the new values in onSelected.
        editor.apply();

        ((CityFilterData) getActivity()).onSelected(name, id, sheetTag);
        dismiss();
    }

    private class CityAdapter extends RecyclerView.Adapter<CityAdapter.CityHolder> {

        private final List<EntrCitiesData.Data> cities;

        CityAdapter(List<EntrCitiesData.Data> cities) {
            this.cities = cities;
        }

        @Override
        public CityHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_city, parent, false);
            return new CityHolder(row);
        }

        @Override
        public void onBindViewHolder(CityHolder holder, int position) {
            final EntrCitiesData.Data city = cities.get(position);
            // Ids are compared as strings, so a selectedCityId of "7" marks the city with id 7.
            boolean selected = String.valueOf(city.getId()).equals(selectedCityId);
            holder.txtCity.setText(city.getName());
            holder.txtCity.setChecked(selected);
            // The typeface is set both ways because rows are reused: a row that was bold must be
            // reset when it shows an unselected city.
            holder.txtCity.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            holder.txtCity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCityPicked(city);
                }
            });
        }

        @Override
        public int getItemCount() {
            return cities.size();
        }

        class CityHolder extends RecyclerView.ViewHolder {
            CheckedTextView txtCity;

            CityHolder(View itemView) {
                super(itemView);
                txtCity = itemView.findViewById(R.id.txtCityRow);
            }
        }
    }
}
