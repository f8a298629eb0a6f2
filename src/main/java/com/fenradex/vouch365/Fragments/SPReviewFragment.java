/*
 * Loads a vendor's reviews into a ListView. onCreate reads the URL and vendor id from the
 * arguments. onCreateView wires an ArrayAdapter over the shared reviews list and starts the first
 * request. refreshReviews, also reached through updateData, fetches again asynchronously. Each
 * response replaces the list contents in place, and showReviews refreshes the adapter and the
 * empty-state text.
 */
package com.fenradex.vouch365.Fragments;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.fenradex.vouch365.Common.WebServiceFactory;
import com.fenradex.vouch365.Model.CompanyDetails;
import com.fenradex.vouch365.Model.EntrError;
import com.fenradex.vouch365.Model.EntrReviewData;
import com.fenradex.vouch365.R;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Reviews tab of the vendor page: the vendor's reviews (name, rating, text) from GET
 * {url}?vendor_id={spID}; refreshReviews loads them again.
 */
public class SPReviewFragment extends Fragment {
    private static final String URL = "url";
    private static final String SP_ID = "spID";

    private String mUrl, spID;
    /**
     * The adapter is built over this same list, so responses clear and refill it rather than
     * replace it, then notify the adapter.
     */
    private final List<EntrReviewData.Data> reviews = new ArrayList<>();
    private ArrayAdapter<EntrReviewData.Data> reviewAdapter;
    private TextView txtNoReviews;
    private EntrReviewData entrReviewData;
    private EntrError entrError;

    public static SPReviewFragment newInstance(String url, CompanyDetails detail, String spID, String tabName) {
        SPReviewFragment spReviewFragment = new SPReviewFragment();
        Bundle args = new Bundle();
        args.putString(URL, url);
        args.putString(SP_ID, spID);
        spReviewFragment.setArguments(args);
        return spReviewFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mUrl = getArguments().getString(URL);
            spID = getArguments().getString(SP_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sp_reviews, container, false);
        ListView lstReviews = view.findViewById(R.id.lstReviews);
        txtNoReviews = view.findViewById(R.id.txtNoReviews);
        reviewAdapter = new ArrayAdapter<EntrReviewData.Data>(getContext(), R.layout.row_review, reviews) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // Reuses the recycled row when the ListView passes one and inflates row_review
                // only otherwise.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_review, parent, false);
                }
                // All three texts are set every time, so recycled rows show current data; for
                // example, a rating of 4 shows "Rating: 4/5".
                EntrReviewData.Data review = getItem(position);
                ((TextView) convertView.findViewById(R.id.txtReviewName)).setText(review.getName());
                ((TextView) convertView.findViewById(R.id.txtReviewRating)).setText("Rating: " + review.getRating() + "/5");
                ((TextView) convertView.findViewById(R.id.txtReviewFeedback)).setText(review.getFeedback());
                return convertView;
            }
        };
        lstReviews.setAdapter(reviewAdapter);
        // Started only after the adapter and txtNoReviews exist, since the callback writes to
        // both.
        refreshReviews(spID);
        return view;
    }

    /**
     * The details are not used; only the vendor id decides which reviews load.
     */
    public void updateData(String spID, CompanyDetails details) {
        refreshReviews(spID);
    }

    public void refreshReviews(String spID) {
        this.spID = spID;
        // The request URL is mUrl with the vendor id appended as a query parameter. The bearer
        // token comes from the default shared preferences under "user_session".
        WebServiceFactory.getInstance().getVendorReviews(mUrl + "?vendor_id=" + spID,
                "Bearer " + PreferenceManager.getDefaultSharedPreferences(getContext()).getString("user_session", "")).enqueue(new Callback<EntrReviewData>() {
            @Override
            public void onResponse(Call<EntrReviewData> call, Response<EntrReviewData> response) {
                if (response.body() != null) {
                    entrReviewData = response.body();
                    // A body whose status is false leaves the current list and text untouched.
                    if (entrReviewData.isStatus()) {
                        reviews.clear();
                        reviews.addAll(entrReviewData.getData());
                        showReviews("No reviews yet");
                    }
                } else {
                    Gson gson = new Gson();
                    try {
                        // A non-success response is read as EntrError; when its status is false,
                        // the list is emptied and the server's message becomes the empty-state
                        // text.
                        entrError = gson.fromJson(response.errorBody().string(), EntrError.class);
                        if (!entrError.isStatus()) {
                            reviews.clear();
                            showReviews(entrError.getMessage());
                        }
                    } catch (IOException e) {
                        // A failure to read the error body is only logged, and the shown list
                        // stays as it was.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<EntrReviewData> call, Throwable t) {
                // Network failures are only logged too, and nothing on screen changes.
                t.printStackTrace();
            }
        });
    }

    // The list shows the reviews; with none, txtNoReviews shows the given text.
    private void showReviews(String emptyText) {
        reviewAdapter.notifyDataSetChanged();
        txtNoReviews.setText(emptyText);
        // For example, after an empty successful response txtNoReviews shows "No reviews yet";
        // with at least one review it is hidden.
        txtNoReviews.setVisibility(reviews.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
