/*
 * Shows a searchable list of products fetched for the member's membership and city, opens a cart
 * screen for a tapped product, and checks a mobile-account payment's order status before recording
 * it on the shop backend. onCreateView binds the views through init and starts the product request
 * in ShopCart. onViewCreated then sets up the payment client, the layout manager, the click
 * listener and the search watcher. Retrofit delivers the response on the main thread after that,
 * so the adapter built there gets the listener. entrProduct and marrayList are shared state: the
 * last successful response, and one entry per product whose size decides whether searching filters
 * or shows a "No products found" message. On the payment path, the Ok button in AlertMessgeBoxEPay
 * calls getLoopChecking; on PAID, that passes a field map to EPayTransaction, which posts it and
 * reports the result through AlertMessgeBox.
 */
package com.fenradex.vouch365.Fragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenradex.vouch365.Adapters.ProductAdapter;
import com.fenradex.vouch365.BaseActivity;
import com.fenradex.vouch365.CartActivity;
import com.fenradex.vouch365.Common.CustomTextView;
import com.fenradex.vouch365.Common.WebServiceFactoryEP;
import com.fenradex.vouch365.Interfaces.WebService;
import com.fenradex.vouch365.Model.EntrEasypayData;
import com.fenradex.vouch365.Model.EntrEasypayTransaction;
import com.fenradex.vouch365.Model.EntrError;
import com.fenradex.vouch365.Model.EntrProduct;
import com.fenradex.vouch365.R;
import com.fenradex.vouch365.SliderMainActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import telenor.com.ep_v1_sdk.config.Easypay;

public class ProductFragment extends BaseFragment {

    public RecyclerView rvProducts;
    /**
     * Client for the payment host, created once in onViewCreated; it stays null if the factory
     * throws either of the exceptions caught there.
     */
    public WebService eWebService;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Last response body from ShopCart; filter and the item click listener both read its full data
     * list.
     */
    private EntrProduct entrProduct;
    /**
     * Parsed error body, overwritten by both the product request and the transaction post.
     */
    private EntrError entrError;

    private ProductAdapter mAdapter;
    private ArrayList<EntrProduct> mSelectedValues;
    private ProductAdapter.RecyclerViewItemListener recyclerViewItemListener;


    private Toast toastobject;
    private TextView txt_featured;
    private LinearLayoutManager linearLayoutManager;
    private ImageView btnHeaderMail, btnHeaderCall;
    private LinearLayout lytHeaderButtons;

    private Animation fadeOut;

    private EditText edtSearch;

    /**
     * Static, so these hold the views from the most recently inflated instance; init reassigns
     * them on every view creation.
     */
    public static TextView txtntf;
    public static RelativeLayout relyoutdata;
    /**
     * Filled with the indices 0..n-1 of the loaded products, e.g. [0, 1, 2] for three products;
     * only its size is read, as a product count.
     */
    private ArrayList marrayList = new ArrayList();
    String key = "YOUR_HASH_KEY";

    public ProductFragment() {
    }

    /**
     * Matches titles case-insensitively as substrings against the full response list, not the last
     * filtered list, so deleting characters widens the results again. An empty query matches every
     * title. For example, "ShOe" keeps "Running Shoes". Callers reach this only when marrayList is
     * non-empty, which happens only after entrProduct has been set.
     */
    private void filter(String text) {
        //new array list that will hold the filtered data
        ArrayList<EntrProduct.Data> filteredProducts = new ArrayList<>();

        //looping through existing elements
        for (EntrProduct.Data s : entrProduct.getData()) {
            //if the existing elements contains the search input
            if (s.getTitle().toLowerCase().contains(text.toLowerCase())) {
                //adding the element to filtered list
                filteredProducts.add(s);
            }
        }

        //calling a method of the adapter class and passing the filtered list
        mAdapter.filterList(filteredProducts);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product, container,
                false);
        // init must run before ShopCart because the request's callbacks write to txtntf and
        // relyoutdata, which init assigns.
        init(view);
        ShopCart();
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // The null check keeps one client across view re-creation while the fragment instance
            // survives.
            if (eWebService == null) {
                eWebService = WebServiceFactoryEP.getInstance();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        easypay = new Easypay();


        mSelectedValues = new ArrayList<EntrProduct>();
        linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvProducts.setLayoutManager(linearLayoutManager);
        // Clears any fling listener already attached to the RecyclerView, so flings use the
        // default scrolling.
        rvProducts.setOnFlingListener(null);
        // Copies the id, title, description and price as strings into the cart intent; the
        // position indexes entrProduct's full data list.
        recyclerViewItemListener = new ProductAdapter.RecyclerViewItemListener() {
            @Override
            public void onItemClick(View v, int position) {
                Intent cartIntent = new Intent(baseActivity, CartActivity.class);
                cartIntent.putExtra("proID", String.valueOf(entrProduct.getData().get(position).getId()));
                cartIntent.putExtra("proName", entrProduct.getData().get(position).getTitle());
                cartIntent.putExtra("proDesc", entrProduct.getData().get(position).getDescription());
                cartIntent.putExtra("proPrice", String.valueOf(entrProduct.getData().get(position).getPrice()));
                cartIntent.setAction("ProCartView");
                startActivity(cartIntent);
            }
        };

        rvProducts.setHasFixedSize(true);

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // With zero loaded products, any edit shows the empty message, replacing any
                // server message set by ShopCart; otherwise the list stays visible and is
                // filtered.
                if (marrayList.size() > 0) {
                    relyoutdata.setVisibility(View.VISIBLE);
                    txtntf.setVisibility(View.GONE);
                    filter(s.toString());
                } else {
                    relyoutdata.setVisibility(View.GONE);
                    txtntf.setVisibility(View.VISIBLE);
                    txtntf.setText("No products found");
                }

            }

        });
    }

    public void ShopCart() {
        // The membership id defaults to "1". The city id falls back through "city_id", then
        // "city", then "profile_city_id", then "1". For example, if only "city" = "7" is stored,
        // the query becomes city_id=7. A missing session gives a bare "Bearer " header.
        baseActivity.mWebService.getProductFiltere("https://shop-api.example/api/get-products-filtered?membership_id=" + ((BaseActivity) baseActivity).pref.getString("memberkeyid", "1")
                        + "&city_id=" + baseActivity.pref.getString("city_id", baseActivity.pref.getString("city", baseActivity.pref.getString("profile_city_id", "1"))),
                "Bearer " + baseActivity.pref.getString("user_session", "")).enqueue(new Callback<EntrProduct>() {
            @Override
            public void onResponse(Call<EntrProduct> call, Response<EntrProduct> response) {

                // The body is non-null only for a successful HTTP status with a parsable body;
                // other responses go to the error-body branch.
                if (response.body() != null) {
                    entrProduct = response.body();
                    if (entrProduct.isStatus()) {
                        txtntf.setVisibility(View.GONE);
                        relyoutdata.setVisibility(View.VISIBLE);
                        // Clearing before refilling keeps the count equal to this response's size
                        // when the request repeats.
                        marrayList.clear();
                        for (int j = 0; j < entrProduct.getData().size(); j++) {
                            marrayList.add(j);
                        }
                        // The cast requires getData to return an ArrayList at runtime, otherwise a
                        // ClassCastException is thrown; a new adapter replaces any earlier one.
                        mAdapter = new ProductAdapter(baseActivity, (ArrayList<EntrProduct.Data>) entrProduct.getData(), recyclerViewItemListener);
                        rvProducts.setAdapter(mAdapter);
                    } else {
                        // A false status empties the count, so later search edits show "No
                        // products found" instead of filtering.
                        marrayList.clear();
                        txtntf.setText(entrProduct.getMessage());
                        txtntf.setVisibility(View.VISIBLE);
                        relyoutdata.setVisibility(View.GONE);
                    }

                } else {
                    Gson gson = new Gson();
                    try {
                        // An error body whose status is true changes nothing on screen; a read
                        // failure is only logged and leaves the screen unchanged.
                        entrError = gson.fromJson(response.errorBody().string(), EntrError.class);
                        if (!entrError.isStatus()) {
                            marrayList.clear();
                            txtntf.setText(entrError.getMessage());
                            txtntf.setVisibility(View.VISIBLE);
                            relyoutdata.setVisibility(View.GONE);

                        }
                    } catch (IOException e) {
                        e.printStackTrace();

                    }
                }
            }

            @Override
            public void onFailure(Call<EntrProduct> call, Throwable t) {
                // Shows the previous successful response's message if there is one; otherwise
                // txtntf keeps whatever text it already had.
                marrayList.clear();
                if (entrProduct != null) {
                    txtntf.setText(entrProduct.getMessage());
                }
                txtntf.setVisibility(View.VISIBLE);
                relyoutdata.setVisibility(View.GONE);
                t.printStackTrace();
            }
        });
    }

    private void init(View view) {
        rvProducts = (RecyclerView) view.findViewById(R.id.rvProducts);
        edtSearch = (EditText) view.findViewById(R.id.proEdtSearch);
        imgLoader = (AppCompatImageView) view.findViewById(R.id.imgLoader);
        lytLoader = (RelativeLayout) view.findViewById(R.id.lytLoader);


        // The cast requires the layout's loader image to have an animation-list drawable,
        // otherwise a ClassCastException is thrown.
        animationDrawable = (AnimationDrawable) imgLoader.getDrawable();
        relyoutdata = (RelativeLayout) view.findViewById(R.id.relyoutdata);
        txtntf = (TextView) view.findViewById(R.id.txtntf);

    }



    //---------------------------------Epay-----------------------------------------------//
    //--------------------------------------------------------------------------------------//


    private String encryptedData, mUrlEpay, encryptedHashKey;
    private Easypay easypay;
    private RelativeLayout lytLoader;
    private AnimationDrawable animationDrawable;
    private AppCompatImageView imgLoader;
    private EntrEasypayData entrEasypayData;
    private EntrEasypayTransaction entrEasypayTransaction;
    private Button btnEasypay;

    // Checks the Easypay order status and posts the transaction once it is paid
    private void getLoopChecking(String orderID, int productID) {
        // The loader drawable depends on "banner_tag": "GOLD" gets the gold set. On API 21 and up,
        // an animated background is set and started; older versions get a static vector image.
        lytLoader.setVisibility(View.VISIBLE);
        if (((BaseActivity) baseActivity).pref.getString("banner_tag", "").equals("GOLD")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                imgLoader.setBackgroundResource(R.drawable.animation_drawable_gloader);
                animationDrawable = (AnimationDrawable) imgLoader.getBackground();
                animationDrawable.start();
            } else {
                imgLoader.setImageResource(R.drawable.vector_drawable_az52);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                imgLoader.setBackgroundResource(R.drawable.animation_drawable_loader);
                animationDrawable = (AnimationDrawable) imgLoader.getBackground();
                animationDrawable.start();
            } else {
                imgLoader.setImageResource(R.drawable.vector_drawable_az);
            }
        }
        // No Authorization header: the member's session token is for the app's own backend, not the payment host
        eWebService.geteasypay("https://easypay.easypaisa.com.pk/easypay-service/rest/v1/order-status/STORE_ID_PLACEHOLDER/" + orderID,
                null).enqueue(new Callback<EntrEasypayData>() {
            @Override
            public void onResponse(Call<EntrEasypayData> call, Response<EntrEasypayData> response) {
                if (response.body() != null) {
                    entrEasypayData = response.body();
                    // A non-null description is treated as a valid status payload; any other body
                    // just hides the loader.
                    if (entrEasypayData.getDescription() != null) {
                        // On PAID, eleven keys go into the map: the product id passed in, plus ten
                        // fields copied from the status response.
                        if (entrEasypayData.getTransaction_status().equals("PAID")) {
                            Toast.makeText(baseActivity, "PAID", Toast.LENGTH_SHORT).show();
                            lytLoader.setVisibility(View.GONE);
                            HashMap<String, Object> mPaymentResponse = new HashMap();
                            mPaymentResponse.put("product_id", productID);
                            mPaymentResponse.put("store_id", entrEasypayData.getStore_id());
                            mPaymentResponse.put("store_name", entrEasypayData.getStore_name());
                            mPaymentResponse.put("msisdn", entrEasypayData.getMsisdn());
                            mPaymentResponse.put("transaction_id", entrEasypayData.getTransaction_id());
                            mPaymentResponse.put("transaction_amount", entrEasypayData.getTransaction_amount());
                            mPaymentResponse.put("transaction_status", entrEasypayData.getTransaction_status());
                            mPaymentResponse.put("payment_method", entrEasypayData.getPayment_method());
                            mPaymentResponse.put("order_id", entrEasypayData.getOrder_id());
                            mPaymentResponse.put("order_datetime", entrEasypayData.getOrder_datetime());
                            mPaymentResponse.put("paid_datetime", entrEasypayData.getPaid_datetime());
                            // "MA" is the only method for which EPayTransaction shows its success
                            // alert.
                            EPayTransaction("MA", mPaymentResponse);
                        } else if (entrEasypayData.getTransaction_status().equals("FAILED")) {
                            lytLoader.setVisibility(View.GONE);
                        } else {
                            lytLoader.setVisibility(View.GONE);
                        }
                    } else {
                        lytLoader.setVisibility(View.GONE);
                    }
                } else {
                    lytLoader.setVisibility(View.GONE);
                    Toast.makeText(baseActivity, "Not data found!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<EntrEasypayData> call, Throwable t) {
                lytLoader.setVisibility(View.GONE);
                t.printStackTrace();
            }
        });
    }

    /**
     * Non-cancelable, so Ok is the only way out. Tapping it starts the status check for the given
     * order and product, then dismisses the dialog.
     */
    public void AlertMessgeBoxEPay(String message, String orderID, int productID) {
        final Dialog dialog = new Dialog(baseActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_family_message);
        dialog.setCancelable(false);
        LinearLayout lyalt1 = (LinearLayout) dialog.findViewById(R.id.lyalt1);
        LinearLayout lyalt2 = (LinearLayout) dialog.findViewById(R.id.lyalt2);
        LinearLayout lytFriendRemove = (LinearLayout) dialog.findViewById(R.id.alert_friend_remove);
        RelativeLayout lyrDialog = (RelativeLayout) dialog.findViewById(R.id.lyrDialog);
        SimpleDraweeView imguser = (SimpleDraweeView) dialog.findViewById(R.id.profileImg);
        CustomTextView txtmessage = (CustomTextView) dialog.findViewById(R.id.txtmessage);
        Button abtnYes = (Button) dialog.findViewById(R.id.abtnYes);
        CardView crd2 = (CardView) dialog.findViewById(R.id.crd2);
        // The visibility is set just before it is tested, so this branch always runs.
        lytFriendRemove.setVisibility(View.VISIBLE);
        if (lytFriendRemove.getVisibility() == View.VISIBLE) {
            lyalt1.setVisibility(View.GONE);
            lyalt2.setVisibility(View.VISIBLE);
            imguser.setVisibility(View.GONE);
            crd2.setBackgroundResource(R.color.errorRed);
            abtnYes.setText("Ok");
            txtmessage.setText(message);
            abtnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getLoopChecking(orderID, productID);
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
    }

    /**
     * Posts the payment map with the member's bearer token. A true status shows the membership
     * success alert only when the method is "MA"; with "CC" or any other method nothing is shown.
     * That alert passes forLogout as true, so its Ok button logs the member out.
     */
    public void EPayTransaction(String paymentMethod, HashMap<String, Object> mPaymentResponse) {
        baseActivity.mWebService.EpayTransData("https://shop-api.example/api/post-transaction", "Bearer " +
                ((BaseActivity) baseActivity).pref.getString("user_session", ""), mPaymentResponse).enqueue(new Callback<EntrEasypayTransaction>() {
            @Override
            public void onResponse(Call<EntrEasypayTransaction> call, Response<EntrEasypayTransaction> response) {
                if (response.body() != null) {
                    entrEasypayTransaction = response.body();
                    if (entrEasypayTransaction.isStatus()) {
                        if (!paymentMethod.equals("CC")) {
                            if (paymentMethod.equals("MA")) {
                                AlertMessgeBox("Dear Customer, Membership key successfully active.", false, true);
                            }
                        }
                    }
                } else {
                    Gson gson = new Gson();
                    try {
                        // A false status in the error body is shown in a red, non-logout alert; a
                        // read failure is only logged.
                        entrError = gson.fromJson(response.errorBody().string(), EntrError.class);
                        if (!entrError.isStatus()) {
                            AlertMessgeBox(entrError.getMessage(), false, false);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();

                    }
                }
            }

            @Override
            public void onFailure(Call<EntrEasypayTransaction> call, Throwable t) {
                t.printStackTrace();
                // Every failure, whatever its cause, is reported as a disabled internet
                // connection.
                connectionDetector.showAlertDialog(baseActivity, "Internet Connection", "Internet Connection is disable", false);
            }
        });
    }





    /**
     * isWarning picks the card color, grey-gold or red. forLogout picks what Ok does: log out when
     * connected, or only close the dialog. The "GOLD" banner tag restyles the backgrounds and text
     * color.
     */
    public void AlertMessgeBox(String message, boolean isWarning, boolean forLogout) {
        final Dialog dialog = new Dialog(baseActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_family_message);
        dialog.setCancelable(false);
        LinearLayout lyalt1 = (LinearLayout) dialog.findViewById(R.id.lyalt1);
        LinearLayout lyalt2 = (LinearLayout) dialog.findViewById(R.id.lyalt2);
        LinearLayout lytFriendRemove = (LinearLayout) dialog.findViewById(R.id.alert_friend_remove);
        RelativeLayout lyrDialog = (RelativeLayout) dialog.findViewById(R.id.lyrDialog);
        SimpleDraweeView imguser = (SimpleDraweeView) dialog.findViewById(R.id.profileImg);
        CustomTextView txtmessage = (CustomTextView) dialog.findViewById(R.id.txtmessage);
        Button abtnYes = (Button) dialog.findViewById(R.id.abtnYes);
        CardView crd2 = (CardView) dialog.findViewById(R.id.crd2);
        if (baseActivity.pref.getString("banner_tag", "").equals("GOLD")) {
            lyrDialog.setBackgroundResource(R.drawable.background_redeem_gold_button);
            lytFriendRemove.setBackgroundResource(R.drawable.background_redeem_gold_button);
            txtmessage.setTextColor(Color.parseColor("#C59508"));
        }
        lytFriendRemove.setVisibility(View.VISIBLE);
        if (lytFriendRemove.getVisibility() == View.VISIBLE) {
            lyalt1.setVisibility(View.GONE);
            lyalt2.setVisibility(View.VISIBLE);
            imguser.setVisibility(View.GONE);
            if (isWarning) {
                crd2.setBackgroundResource(R.color.gold_grey);
            } else {
                crd2.setBackgroundResource(R.color.errorRed);
            }
            if (forLogout) {
                txtmessage.setText(message);
                abtnYes.setText("Ok");
                abtnYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Logout requires the hosting activity to be a SliderMainActivity,
                        // otherwise the cast throws. The dialog is dismissed whether or not a
                        // connection exists.
                        if (connectionDetector.isConnectingToInternet()) {
                            ((SliderMainActivity) baseActivity).Logout();
                        } else {
                            connectionDetector.showAlertDialog(baseActivity, "Internet Connection", "Internet Connection is disable", false);
                        }
                        dialog.dismiss();
                    }
                });
            } else {
                txtmessage.setText(message);
                abtnYes.setText("Ok");
                abtnYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        }
        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only requests a collection; the runtime may ignore it.
        System.gc();
    }
}
