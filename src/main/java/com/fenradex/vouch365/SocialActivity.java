/*
 * A screen that shows pending requests only when launched with the action "requests"; any other
 * action leaves the title unset and the list empty. The request runs asynchronously and fills the
 * list in its callback. txtEmpty serves both as the empty-list notice and as the place where
 * server error messages appear.
 */
package com.fenradex.vouch365;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.fenradex.vouch365.Model.EntrError;
import com.fenradex.vouch365.Model.EntrRequestData;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Action "requests": the member's pending requests, one row each with its type and sender.
 */
public class SocialActivity extends BaseActivity {

    private ListView listRequests;
    private TextView txtEmpty;
    /**
     * These hold the latest replies; they are fields, but are read only inside the callback.
     */
    private EntrRequestData entrRequestData;
    private EntrError entrError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social);

        ImageView btnBack = findViewById(R.id.btnBack);
        TextView txtTitle = findViewById(R.id.txtTitle);
        listRequests = findViewById(R.id.listRequests);
        txtEmpty = findViewById(R.id.txtEmpty);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The comparison is null-safe, so a launch with no action simply skips loading.
        if ("requests".equals(getIntent().getAction())) {
            txtTitle.setText("Requests");
            loadRequests();
        }
    }

    private void loadRequests() {
        // The Bearer token comes from user_session; a missing session sends "Bearer " alone.
        mWebService.getPendingRequest("https://api.example/api/request", "Bearer " + pref.getString("user_session", "")).enqueue(new Callback<EntrRequestData>() {
            @Override
            public void onResponse(Call<EntrRequestData> call, Response<EntrRequestData> response) {
                if (response.body() != null) {
                    entrRequestData = response.body();
                    // A body with status false is ignored, so nothing on screen changes.
                    if (entrRequestData.isStatus()) {
                        List<Map<String, String>> rows = new ArrayList<>();
                        for (int j = 0; j < entrRequestData.getData().size(); j++) {
                            // Each row maps the keys type and sender, which the adapter below
                            // binds by name.
                            Map<String, String> row = new HashMap<>();
                            row.put("type", entrRequestData.getData().get(j).getRequest_type());
                            row.put("sender", entrRequestData.getData().get(j).getSender());
                            rows.add(row);
                        }
                        // simple_list_item_2 gives two lines per row: the type goes on text1 and
                        // the sender on text2, matched by position in the two arrays.
                        listRequests.setAdapter(new SimpleAdapter(SocialActivity.this, rows, android.R.layout.simple_list_item_2,
                                new String[]{"type", "sender"}, new int[]{android.R.id.text1, android.R.id.text2}));
                        txtEmpty.setText("No pending requests");
                        // The notice shows only when there are zero rows; for example, an empty
                        // data list shows it and three requests hide it.
                        txtEmpty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                } else {
                    Gson gson = new Gson();
                    try {
                        entrError = gson.fromJson(response.errorBody().string(), EntrError.class);
                        if (!entrError.isStatus()) {
                            // The empty-list label is reused for the server's message, so a
                            // rejection is visible on screen.
                            txtEmpty.setText(entrError.getMessage());
                            txtEmpty.setVisibility(View.VISIBLE);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<EntrRequestData> call, Throwable t) {
                // Network failures are only logged; the list and the label stay as they were.
                t.printStackTrace();
            }
        });
    }
}
