/*
 * Shows the vouchers that can be taken in a swap and hands the chosen one back to the swap dialog.
 * The screen closes at once unless pref mSwap is "swapVoucher". Otherwise it builds the list
 * adapter first and then starts one asynchronous request for the stored category and city ids,
 * using the session token. The reply fills the shared list, or shows the server's error message. A
 * tap stores the voucher id, writes the voucher's details into views held by SPOffersFragment, and
 * closes the screen.
 */
package com.fenradex.vouch365;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenradex.vouch365.Common.WebServiceFactory;
import com.fenradex.vouch365.Fragments.SPOffersFragment;
import com.fenradex.vouch365.Model.EntrError;
import com.fenradex.vouch365.Model.EntrSwapData;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The swap picker: lists the vouchers on offer for a swap in the category and city the swap
 * dialog stored (prefs SW_CategoryID, SwapCityID). A pick stores its id as Voucher_ID, shows it in
 * the open swap dialog (SPOffersFragment's static views) and finishes back to that dialog.
 */
public class SwapActivity extends AppCompatActivity {

    private SharedPreferences pref;
    /**
     * The adapter is built over this same list object, so the callback changes it in place and
     * then calls notifyDataSetChanged; assigning a new list here would leave the adapter drawing
     * the old one.
     */
    private final List<EntrSwapData.Data> swapVouchers = new ArrayList<>();
    private ArrayAdapter<EntrSwapData.Data> swapAdapter;
    private TextView txtSwapEmpty;
    /**
     * Holds the last successful reply body; it is reassigned on each reply and is not read again
     * outside the callback.
     */
    private EntrSwapData entrSwapData;
    /**
     * Holds the last parsed error reply; like entrSwapData, only the callback uses it.
     */
    private EntrError entrError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swap);
        // Default preferences are where the swap dialog's choices (mode, category, city) and the
        // session token are read from.
        pref = PreferenceManager.getDefaultSharedPreferences(this);

        ImageView btnSwapBack = findViewById(R.id.btnSwapBack);
        TextView txtSwapTitle = findViewById(R.id.txtSwapTitle);
        ListView lstSwapVouchers = findViewById(R.id.lstSwapVouchers);
        txtSwapEmpty = findViewById(R.id.txtSwapEmpty);

        btnSwapBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Only the swap dialog opens this screen in swap mode.
        if (!pref.getString("mSwap", "").equals("swapVoucher")) {
            // Returning here skips the adapter and loadSwapVouchers, so no request is sent when
            // the screen is not in swap mode.
            finish();
            return;
        }
        // A missing pref reads as an empty string, so with neither stored the title is just " in
        // ".
        txtSwapTitle.setText(pref.getString("SW_CategoryName", "") + " in " + pref.getString("SwapCity", ""));

        // getView is overridden because the row layout has several fields rather than the single
        // TextView ArrayAdapter fills by default.
        swapAdapter = new ArrayAdapter<EntrSwapData.Data>(this, R.layout.row_swap_voucher, swapVouchers) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // A recycled row is reused, and only inflated when the list has none to offer.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_swap_voucher, parent, false);
                }
                // getItem reads from swapVouchers, the list passed to the constructor.
                EntrSwapData.Data voucher = getItem(position);
                ((SimpleDraweeView) convertView.findViewById(R.id.imgSwapLogo)).setImageURI(Uri.parse(voucher.getLogo()));
                ((TextView) convertView.findViewById(R.id.txtSwapVendor)).setText(voucher.getVendor_name());
                ((TextView) convertView.findViewById(R.id.txtSwapName)).setText(voucher.getName());
                ((TextView) convertView.findViewById(R.id.txtSwapDate)).setText("Valid Until " + voucher.getExpDate());
                return convertView;
            }
        };
        lstSwapVouchers.setAdapter(swapAdapter);
        lstSwapVouchers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes swapVouchers, which is the adapter's own list, so the
                // tapped row and the stored voucher match.
                EntrSwapData.Data voucher = swapVouchers.get(position);
                // apply writes in the background; the in-memory value is readable at once by the
                // screen this returns to.
                pref.edit().putString("Voucher_ID", String.valueOf(voucher.getId())).apply();
                // These are static views of SPOffersFragment, so the open dialog already shows the
                // pick when this screen finishes, without any result intent.
                SPOffersFragment.spcimage.setImageURI(Uri.parse(voucher.getLogo()));
                SPOffersFragment.spcname.setText(voucher.getName());
                SPOffersFragment.spcDatestamp.setText("Valid Until " + voucher.getExpDate());
                SPOffersFragment.txtvswap.setText(voucher.getVendor_name());
                // The container is only made visible once it holds a picked voucher.
                SPOffersFragment.spcontainer.setVisibility(View.VISIBLE);
                finish();
            }
        });

        // Called last because the callback uses swapAdapter and txtSwapEmpty, which are only set
        // above.
        loadSwapVouchers();
    }

    private void loadSwapVouchers() {
        // A missing category or city pref becomes an empty parameter, for example
        // "category_id=&city_id=".
        String url = "https://api.offers.example/api/swap?category_id=" + pref.getString("SW_CategoryID", "")
                + "&city_id=" + pref.getString("SwapCityID", "");
        // enqueue runs the call off the main thread, and Retrofit on Android delivers the
        // callbacks on the main thread, so they may touch the views directly.
        WebServiceFactory.getInstance().getSwapVouchers(url, "Bearer " + pref.getString("user_session", "")).enqueue(new Callback<EntrSwapData>() {
            @Override
            public void onResponse(Call<EntrSwapData> call, Response<EntrSwapData> response) {
                // Retrofit gives a body only for a successful status that parsed; other statuses
                // carry their payload in errorBody instead.
                if (response.body() != null) {
                    entrSwapData = response.body();
                    // A reply with status false changes nothing, so the list and message stay as
                    // they were.
                    if (entrSwapData.isStatus()) {
                        // Clear and then addAll replaces the contents, so a second load does not
                        // duplicate rows.
                        swapVouchers.clear();
                        swapVouchers.addAll(entrSwapData.getData());
                        swapAdapter.notifyDataSetChanged();
                        txtSwapEmpty.setText("No vouchers to swap in this category");
                        // The note is shown only when the reply held no vouchers; with rows
                        // present it is hidden.
                        txtSwapEmpty.setVisibility(swapVouchers.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                } else {
                    Gson gson = new Gson();
                    try {
                        entrError = gson.fromJson(response.errorBody().string(), EntrError.class);
                        // The server's message is only shown when the error payload itself says
                        // status false.
                        if (!entrError.isStatus()) {
                            txtSwapEmpty.setText(entrError.getMessage());
                            txtSwapEmpty.setVisibility(View.VISIBLE);
                        }
                    } catch (IOException e) {
                        // If the error body cannot be read, the screen is left unchanged.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<EntrSwapData> call, Throwable t) {
                // On a network failure the failure is only logged: the list stays empty and no
                // note is shown.
                t.printStackTrace();
            }
        });
    }
}
