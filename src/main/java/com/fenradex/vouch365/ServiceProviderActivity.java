/*
 * Shows one vendor's screen with offers, details and reviews tabs, plus favorite, review and
 * QR-redeem actions. onCreate reads the vendor id and tab name from the intent, themes the views
 * when banner_tag is GOLD, shows a loader and calls getSPDetails. getSPDetails fetches the company
 * details, and its first success builds the three tab fragments that later calls update in place.
 * The favorite button flips the local flag and icon at once, and Favorites confirms or reverts
 * them. A successful redeem reloads the offers tab and opens the review dialog; a posted review
 * refreshes the reviews tab.
 */
package com.fenradex.vouch365;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.fenradex.vouch365.Adapters.FragmentTabAdapter;
import com.fenradex.vouch365.Common.AppConstants;
import com.fenradex.vouch365.Common.BrandQrDialog;
import com.fenradex.vouch365.Common.CustomTextView;
import com.fenradex.vouch365.Common.SharedMethode;
import com.fenradex.vouch365.Common.WebServiceFactory;
import com.fenradex.vouch365.DialogFragments.BranchSelectionDialog;
import com.fenradex.vouch365.Fragments.SPDetailsFragment;
import com.fenradex.vouch365.Fragments.SPOffersFragment;
import com.fenradex.vouch365.Fragments.SPReviewFragment;
import com.fenradex.vouch365.Interfaces.QRSharedCallback;
import com.fenradex.vouch365.Model.CompanyData;
import com.fenradex.vouch365.Model.CompanyDetails;
import com.fenradex.vouch365.Model.EntrError;
import com.fenradex.vouch365.Model.EntrUserData;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.whinc.widget.ratingbar.RatingBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Branch selection reloads details for another location id, and the QR callback builds a redeem
 * dialog for the vendor in mCompanyDataDetails.
 */
public class ServiceProviderActivity extends BaseActivity implements BranchSelectionDialog.BranchSelectionListener, QRSharedCallback {

    private ViewPager vpServiceProvider;
    private TabLayout mTabLayout;
    /**
     * Filled on the first successful details load in the fixed order offers, details, reviews; the
     * casts at indexes 0, 1 and 2 elsewhere depend on that order.
     */
    private List<Fragment> mFragmentList;
    private FragmentTabAdapter fragmentTabAdapter;
    private ImageView navBack, btnFav;
    private TextView txtSPName;
    /**
     * Last successful details response; its favorite flag is kept in step with the icon by the
     * click handler, Favorites and getSPDetails.
     */
    private CompanyData.Data mCompanyData;
    private CompanyDetails mCompanyDataDetails;
    private String tabTitle;
    private RelativeLayout lytLoader;
    private LinearLayout lytView, lyrView;
    private Animation fadeOut;
    private AppCompatImageView imgLoader;
    /**
     * Vendor id and tab name from the intent; mspID feeds the review post and favorite requests,
     * mtabName every details request and the QR dialog.
     */
    private String mspID, mtabName;
    private Handler timer;
    private Runnable task;
    private AnimationDrawable animationDrawable;
    private EntrUserData entrUserData;
    /**
     * Last parsed response bodies, shared by the postReview and Favorites callbacks.
     */
    private EntrError entrError;
    public Dialog dialogReviews;
    /**
     * Kept as a field so postReview's callbacks can re-enable the submit button of the current
     * dialog.
     */
    private Button btnsubmit;

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


    /**
     * Builds a new review dialog on every call, so the dialogReviews field always points at the
     * latest one. It is not cancelable, so only the cross, the close button or a successful post
     * closes it.
     */
    public void VendorReviews(){
        dialogReviews = new Dialog(ServiceProviderActivity.this);
        dialogReviews.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogReviews.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        dialogReviews.setContentView(R.layout.dialog_review);
        dialogReviews.setCancelable(false);
        final ImageView btnCross = dialogReviews.findViewById(R.id.btncross);
        final RatingBar ratingBar = dialogReviews.findViewById(R.id.ratingBar);
        final EditText editReview = dialogReviews.findViewById(R.id.editReview);
        final CustomTextView txtRateEarn = dialogReviews.findViewById(R.id.txtrate_earn);
        // An empty or missing review_text pref hides the earn label instead of showing blank text.
        if(pref.getString("review_text","").equals(""))
        {
            txtRateEarn.setVisibility(View.GONE);

        }
        else {
            txtRateEarn.setText(pref.getString("review_text",""));
        }
        btnsubmit = dialogReviews.findViewById(R.id.btn_submit);
        Button btnClose = dialogReviews.findViewById(R.id.btn_close);
        RelativeLayout relyReview = dialogReviews.findViewById(R.id.relyreview);
        LinearLayout lryReview = dialogReviews.findViewById(R.id.lryreview);
        CustomTextView reviewTitle = dialogReviews.findViewById(R.id.review_title);
        // The default here is "GOLD", so a missing banner_tag gives this dialog the gold theme,
        // while onCreate's default of "" leaves the screen unthemed.
        if (pref.getString("banner_tag", "GOLD").equals("GOLD")) {
            relyReview.setBackgroundResource(R.color.gold_tabbar);
            lryReview.setBackgroundResource(R.color.gold_tabbar);
            btnCross.setColorFilter(getResources().getColor(R.color.gold_tabbar_tranform), android.graphics.PorterDuff.Mode.SRC_IN);
            reviewTitle.setTextColor(Color.parseColor("#C59508"));
            txtRateEarn.setTextColor(Color.parseColor("#C59508"));
            editReview.setTextColor(Color.parseColor("#C59508"));


        } else {
            relyReview.setBackgroundResource(R.color.white);
            lryReview.setBackgroundResource(R.color.white);
            btnCross.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);


        }
        btnCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialogReviews.dismiss();

            }
        });
        btnsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both text and stars are needed: text with zero stars, or stars with no text,
                // does nothing and shows no message.
                if (editReview.getText().length() > 0 && ratingBar.getCount() > 0) {

                    // Disabling blocks repeat taps from sending duplicate reviews. The button is
                    // enabled again only when an error body comes back or the post fails.
                    btnsubmit.setEnabled(false);
                    // mspID must parse as a decimal int here; a non-numeric id throws
                    // NumberFormatException inside the click handler.
                    postReview(editReview.getText().toString(),
                            Integer.parseInt(mspID),
                            ratingBar.getCount());
                }
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogReviews.dismiss();
            }
        });

        dialogReviews.show();
    }
    /**
     * Posts the review. On a true status it closes the dialog, shows the server message and
     * reloads the reviews tab, index 2, for the vendor the review was posted for.
     */
    private void postReview(String feedback, int vendor_id, int rating) {
        // vendor_id goes into this body as an int, while Favorites sends it as the string mspID.
        HashMap<String, Object> requestBody = new HashMap<>();
        requestBody.put("feedback",feedback);
        requestBody.put("vendor_id",vendor_id);
        requestBody.put("rating", rating);
        // The bearer token comes from the user_session pref; a missing session sends "Bearer "
        // with nothing after it.
        mWebService.getReviews("https://api.deals-app.example/api/vendor/feedback", "Bearer " + pref.getString("user_session",""), requestBody).enqueue(new Callback<EntrUserData>() {
            @Override
            public void onResponse(Call<EntrUserData> call, Response<EntrUserData> response) {
                // Retrofit leaves the body null on a non-success status code, so the else branch
                // reads the error body instead.
                if(response.body() != null) {
                    entrUserData = response.body();
                    if(entrUserData.isStatus()) {
                        dialogReviews.cancel();
                        AlertMessgeBox(entrUserData.getMessage(),true);
                        ((SPReviewFragment) mFragmentList.get(2)).refreshReviews(mspID);
                    }

                } else {
                    Gson gson = new Gson();
                    try {
                        // Re-enabled before parsing, so an unreadable error body still leaves the
                        // button usable.
                        btnsubmit.setEnabled(true);
                        entrError = gson.fromJson(response.errorBody().string(), EntrError.class);
                        // A message is shown only when the error body parses and its status is
                        // false.
                        if(entrError != null && !entrError.isStatus()) {
                            AlertMessgeBox(entrError.getMessage(),false);
                        }

                    } catch (IOException | JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<EntrUserData> call, Throwable t) {
                btnsubmit.setEnabled(true);
                t.printStackTrace();
            }
        });
    }

    String detailsUrl;
    /**
     * Three intent paths: action "MainView" copies the user profile from the extras into prefs and
     * takes the vendor id and tab name from them too, ACTION_VIEW sets nothing, and any other
     * intent supplies the vendor id and tab name.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView runs first so every findViewById below finds the layout's views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_provider);

        SharedMethode.getInstance().setContext(this);
        if (getIntent() != null) {
            String intentAction = getIntent().getAction();
            // getAction may be null, so the null check keeps equals from being called on null.
            if (intentAction != null && intentAction.equals("MainView")) {
                mspID = getIntent().getStringExtra("sp_ID");
                mtabName = getIntent().getStringExtra("tabname");
                // String.valueOf turns a missing extra into the text "null", while the plain
                // putString calls below store null, which SharedPreferences treats as removing the
                // key.
                pref.edit().putString("user_id", String.valueOf(getIntent().getStringExtra("key_user_id"))).apply();
                pref.edit().putString("user_fname", getIntent().getStringExtra("key_fname")).apply();
                pref.edit().putString("user_lname", getIntent().getStringExtra("key_lname")).apply();
                pref.edit().putString("user_email", getIntent().getStringExtra("key_user_email")).apply();
                pref.edit().putString("user_phone", getIntent().getStringExtra("key_user_phone")).apply();
                // The active flag and the five popup keys below get fixed values whatever the
                // intent carries.
                pref.edit().putInt("user_active", 1).apply();
                pref.edit().putString("user_profile", getIntent().getStringExtra("key_user_profile")).apply();
                pref.edit().putString("Notics", String.valueOf(getIntent().getStringExtra("Notics"))).apply();
                pref.edit().putString("callbutton", String.valueOf(getIntent().getStringExtra("callbutton"))).apply();
                pref.edit().putString(AppConstants.key_pop_landing, "1").apply();
                pref.edit().putString(AppConstants.key_pop_gold, "2").apply();
                pref.edit().putString(AppConstants.key_pop_retail, "3").apply();
                pref.edit().putString(AppConstants.key_pop_fusion, "4").apply();
                pref.edit().putString(AppConstants.key_pop_guid, "5").apply();
                pref.edit().putString("memberkeyid", String.valueOf(getIntent().getStringExtra("membershipID"))).apply();
                // A missing membershipName is stored as "NULL", the upper-cased form of "null".
                pref.edit().putString("memberkeyname", String.valueOf(getIntent().getStringExtra("membershipName")).toUpperCase()).apply();
                pref.edit().putString("profile_city_name", String.valueOf(getIntent().getStringExtra("key_city_name"))).apply();
                pref.edit().putString("profile_city_id", String.valueOf(getIntent().getStringExtra("key_city_id"))).apply();
                pref.edit().putString("upgrade_text", String.valueOf(getIntent().getStringExtra("upgrade_text"))).apply();
                pref.edit().putString("upgrade_banner", String.valueOf(getIntent().getStringExtra("upgrade_banner"))).apply();
                pref.edit().putString("smilesTagline", String.valueOf(getIntent().getStringExtra("smilesTagline"))).apply();

                // profile_city_name was written just above, and apply updates the in-memory prefs
                // at once, so this unsubscribes from the city topic in the intent, or "null".
                FirebaseMessaging.getInstance().unsubscribeFromTopic(pref.getString("profile_city_name", "default"));
                // The token calls run on a separate thread and their results are not waited for;
                // auto-init is switched off after a new token is requested.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FirebaseMessaging.getInstance().deleteToken();
                        FirebaseMessaging.getInstance().getToken();
                        FirebaseMessaging.getInstance().setAutoInitEnabled(false);
                        Log.d("onCreate Thread","InstanceId removed and regenerated.");
                    }
                }).start();
                Log.d("onCreate", "setContentView " + pref.getString("profile_city_name", "default"));
                // membershipID "1" gives FUSION, "2" RETAIL and "3" GOLD with the voucher prefs
                // copied; any other value gives RETAIL and leaves the voucher prefs unchanged. The
                // extra must be present, since equals is called on it.
                if (getIntent().getStringExtra("membershipID").equals("1")) {
                    pref.edit().putString("banner_tag", "FUSION").apply();
                    pref.edit().putString("single_voucher_purchase", String.valueOf(getIntent().getStringExtra("voucher_purchase"))).apply();
                    pref.edit().putString("single_voucher_price", String.valueOf(getIntent().getStringExtra("voucher_price"))).apply();

                } else if (getIntent().getStringExtra("membershipID").equals("2")) {
                    pref.edit().putString("banner_tag", "RETAIL").apply();
                    pref.edit().putString("single_voucher_purchase", String.valueOf(getIntent().getStringExtra("voucher_purchase"))).apply();
                    pref.edit().putString("single_voucher_price", String.valueOf(getIntent().getStringExtra("voucher_price"))).apply();

                } else if (getIntent().getStringExtra("membershipID").equals("3")) {
                    pref.edit().putString("banner_tag", "GOLD").apply();
                    pref.edit().putString("single_voucher_purchase", String.valueOf(getIntent().getStringExtra("voucher_purchase"))).apply();
                    pref.edit().putString("single_voucher_price", String.valueOf(getIntent().getStringExtra("voucher_price"))).apply();

                } else {
                    pref.edit().putString("banner_tag", "RETAIL").apply();
                }
            } else if (intentAction == Intent.ACTION_VIEW) {

            } else {
                // Besides the two actions above, this path needs the intent to carry extras, or
                // getExtras() returns null here.
                mspID = getIntent().getExtras().getString("sp_ID");
                mtabName = getIntent().getExtras().getString("tabname");
            }
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        // getRootView returns the top view of the window, so these lookups search the whole
        // screen, not only the toolbar.
        View toolbarView = toolbar.getRootView();
        navBack = toolbarView.findViewById(R.id.navBack);
        txtSPName = toolbarView.findViewById(R.id.txtSPName);
        btnFav = toolbarView.findViewById(R.id.btnFav);
        mTabLayout = findViewById(R.id.tabLayout);


        vpServiceProvider = findViewById(R.id.vpServiceProvider);
        fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);

        imgLoader = findViewById(R.id.imgLoader);
        lytLoader = findViewById(R.id.lytLoader);
        lyrView = findViewById(R.id.activity_service_provider_details);
        lytView = findViewById(R.id.lytView);

        // Only an explicit GOLD recolors the screen; gold text and indicator use the fixed color
        // #C59508.
        if (pref.getString("banner_tag", "").equals("GOLD")) {
            vpServiceProvider.setBackgroundResource(R.color.gold_tabbar);
            toolbar.setBackgroundResource(R.color.gold_tabbar);
            navBack.setColorFilter(getResources().getColor(R.color.gold_text), android.graphics.PorterDuff.Mode.SRC_IN);
            btnFav.setColorFilter(getResources().getColor(R.color.gold_text), android.graphics.PorterDuff.Mode.SRC_IN);
            txtSPName.setTextColor(Color.parseColor("#C59508"));

            mTabLayout.setBackgroundResource(R.color.gold_tabbar);
            mTabLayout.setTabTextColors(ColorStateList.valueOf(Color.parseColor("#C59508")));
            mTabLayout.setSelectedTabIndicatorColor(Color.parseColor("#C59508"));
            lyrView.setBackgroundResource(R.color.gold_tabbar);
            lytView.setBackgroundResource(R.color.gold_tabbar);
            lytLoader.setBackgroundResource(R.color.gold_tabbar);
        }

        navBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The four keys are cleared before finish, so they do not carry over to the next
                // screen that reads them.
                pref.edit().remove("durl").apply();
                pref.edit().remove("isURL").apply();
                pref.edit().remove("spID").apply();
                pref.edit().remove("vcID").apply();
                finish();
            }
        });


        // The loader stays until getSPDetails succeeds with a true status; a failure or false
        // status leaves it showing.
        lytLoader.setVisibility(View.VISIBLE);
        // API 21 and up gets an animated loader; older versions get a static vector image of the
        // matching theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (pref.getString("banner_tag", "").equals("GOLD")) {
                imgLoader.setBackgroundResource(R.drawable.animation_drawable_gloader);

            } else {
                imgLoader.setBackgroundResource(R.drawable.animation_drawable_loader);
            }
            // The cast needs the chosen background resource to inflate as an AnimationDrawable.
            animationDrawable = (AnimationDrawable) imgLoader.getBackground();
            animationDrawable.start();
        } else {
            if (pref.getString("banner_tag", "").equals("GOLD")) {
                imgLoader.setImageResource(R.drawable.vector_drawable_az52);

            } else {
                imgLoader.setImageResource(R.drawable.vector_drawable_az);
            }

        }
        getSPDetails(mspID, mtabName);

        btnFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // mCompanyDataDetails is null until getSPDetails has succeeded once, so a tap
                // before then does nothing. The icon and flag flip at once, before the server
                // answers, and flip back if the request fails.
                if (mCompanyDataDetails == null)
                    return;
                // Only the values 1 and 0 act; getSPDetails sets the flag to one of them on every
                // successful load.
                if (mCompanyDataDetails.getData().getFavorite() == 1) {
                    Favorites("https://api.deals-app.example/api/user/favorite/remove", mspID, false);
                    btnFav.setImageResource(R.drawable.icon_favorite_off);
                    mCompanyDataDetails.getData().setFavorite(0);
                } else if (mCompanyDataDetails.getData().getFavorite() == 0) {
                    Favorites("https://api.deals-app.example/api/user/favorite/add", mspID, true);
                    mCompanyDataDetails.getData().setFavorite(1);
                    btnFav.setImageResource(R.drawable.icon_favorite_on);
                }
            }
        });
    }

    public boolean isPremium() {
        // The literal comes first, so a null tabTitle gives false.
        return "PREMIUM".equals(tabTitle);
    }

    public String getTabTitle() {
        return tabTitle;
    }

    /**
     * Builds the URL from the id, tab and membership pref; for spID "12", tabname "deals" and
     * memberkeyid "3" the path ends vendor/12/deals?membership_id=3. Also called by
     * onBranchSelected with a location id.
     */
    public void getSPDetails(String spID, String tabname) {

        // Created lazily in case the base activity has not set it up yet.
        if (mWebService == null)
            mWebService = WebServiceFactory.getInstance();
        Log.d("fffffffffffffff",tabname);

        detailsUrl = "https://api.deals-app.example/api/vendor/" + spID + "/" + tabname + "?membership_id=" + pref.getString("memberkeyid", "");
        Log.d("vspID",detailsUrl.toString() + "\n" + pref.getString("memberkeyid", ""));

        mWebService.getCompanyDetails(detailsUrl, "Bearer " + pref.getString("user_session", "")).enqueue(new Callback<CompanyDetails>() {
            @Override
            public void onResponse(Call<CompanyDetails> call, Response<CompanyDetails> response) {
                if (response.body() != null) {
                    mCompanyDataDetails = response.body();
                    // A false status stores the response but changes nothing on screen, so the
                    // loader keeps showing.
                    if (mCompanyDataDetails.isStatus()) {
                        // Any favorite value other than 1 is stored back as 0, so the click
                        // handler's two branches cover every state.
                        if (mCompanyDataDetails.getData().getFavorite() == 1) {
                            btnFav.setImageResource(R.drawable.icon_favorite_on);
                            mCompanyDataDetails.getData().setFavorite(1);
                        } else {
                            btnFav.setImageResource(R.drawable.icon_favorite_off);
                            mCompanyDataDetails.getData().setFavorite(0);
                        }

                        txtSPName.setText(mCompanyDataDetails.getData().getName());
                        pref.edit().putString("newYear", mCompanyDataDetails.getData().getYear()).apply();

                        // The coordinates are compared as text, so an exact 0.0 latitude or
                        // longitude skips the distance, and so does a provider that cannot give a
                        // location.
                        if (mGPS.canGetLocation() && !String.valueOf(mGPS.getLatitude()).equals("0.0") && !String.valueOf(mGPS.getLongitude()).equals("0.0")) {
                            float distanceTmp = mGPS.getDistanceBetweenTwoPoints(mGPS.getLatitude(), mGPS.getLongitude(), mCompanyDataDetails.getData().getLatitude(), mCompanyDataDetails.getData().getLongitude());
                            // metres to kilometres
                            float distanceFloat = distanceTmp / 1000;
                            mCompanyDataDetails.getData().setDistance(distanceFloat);
                        }

                        // The first success builds the adapter; later loads, such as a branch
                        // change, pass the new data to the existing fragments instead of replacing
                        // them.
                        if (mFragmentList == null) {

                            mFragmentList = new ArrayList<>();
                            mFragmentList.add(SPOffersFragment.newInstance("https://api.deals-app.example/api/vendor/", mCompanyDataDetails, spID, tabname));
                            mFragmentList.add(SPDetailsFragment.newInstance("https://api.deals-app.example/api/vendor/1", mCompanyDataDetails, spID, tabname));
                            mFragmentList.add(SPReviewFragment.newInstance("https://api.deals-app.example/api/vendor/feedback", mCompanyDataDetails, spID, tabname));
                            fragmentTabAdapter = new FragmentTabAdapter(getSupportFragmentManager(), mFragmentList);
                            vpServiceProvider.setAdapter(fragmentTabAdapter);
                            // With a limit of 3 and three pages, the pager keeps all three
                            // fragments alive, so updateData and refreshReviews reach fragments
                            // that still exist.
                            vpServiceProvider.setOffscreenPageLimit(3);
                            mTabLayout.setupWithViewPager(vpServiceProvider);
                        }else{
                            ((SPOffersFragment) mFragmentList.get(0)).updateData(spID, mCompanyDataDetails);
                            ((SPDetailsFragment) mFragmentList.get(1)).updateData(spID, mCompanyDataDetails);
                            ((SPReviewFragment) mFragmentList.get(2)).updateData(spID, mCompanyDataDetails);
                        }

                        lytLoader.setVisibility(View.GONE);
                        lytView.setVisibility(View.VISIBLE);
                        vpServiceProvider.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Call<CompanyDetails> call, Throwable t) {
                // Failures are only logged; the loader stays visible and there is no retry.
                t.printStackTrace();
            }
        });

    }

    /**
     * The url picks add or remove. The state and icon are set again only when the url and
     * isChecked agree and status is true, and set back when the request fails.
     */
    private void Favorites(final String url, String vendor_id, final boolean isChecked) {
        HashMap<String, Object> requestBody = new HashMap<>();
        // vendor_id is the string given by the caller, which is always mspID in this class.
        requestBody.put("vendor_id", vendor_id);
        if (mWebService == null)
            mWebService = WebServiceFactory.getInstance();
        mWebService.Add_OR_Remove_Favourite(url, "Bearer " + pref.getString("user_session", ""), requestBody).enqueue(new Callback<EntrUserData>() {
            @Override
            public void onResponse(Call<EntrUserData> call, Response<EntrUserData> response) {
                // A null body leaves the optimistic flag and icon in place, with no message and no
                // revert.
                if (response.body() != null) {
                    entrUserData = response.body();
                    if (entrUserData.isStatus()) {

                        if (url.equals("https://api.deals-app.example/api/user/favorite/add") && isChecked) {
                            Toast.makeText(ServiceProviderActivity.this, entrUserData.getMessage(), Toast.LENGTH_SHORT).show();
                            mCompanyDataDetails.getData().setFavorite(1);
                            btnFav.setImageResource(R.drawable.icon_favorite_on);
                        } else if (url.equals("https://api.deals-app.example/api/user/favorite/remove") && !isChecked) {
                            Toast.makeText(ServiceProviderActivity.this, entrUserData.getMessage(), Toast.LENGTH_SHORT).show();
                            mCompanyDataDetails.getData().setFavorite(0);
                           btnFav.setImageResource(R.drawable.icon_favorite_off);
                        }
                    }

                }
            }

            @Override
            public void onFailure(Call<EntrUserData> call, Throwable t) {
                // Reverts the optimistic flip: a failed add (isChecked true) goes back to 0 with
                // the off icon, a failed remove back to 1 with the on icon.
                mCompanyDataDetails.getData().setFavorite(isChecked ? 0 : 1);
                btnFav.setImageResource(isChecked ? R.drawable.icon_favorite_off : R.drawable.icon_favorite_on);
            }
        });
    }

    @Override
    public void onBranchSelected(CompanyDetails.Data.Locations selectedLocation) {
        // Only the details request uses the branch id; mspID stays as it was, so reviews and
        // favorites still use the id from the intent.
        getSPDetails(String.valueOf(selectedLocation.getId()), mtabName);

    }

    @Override
    public void Callback(int Mcode, int Dcode, int Pcode, int Scode, int membership_ID) {
        // Needs mCompanyDataDetails to be loaded, since the name, id and logo are read from it;
        // the five codes are passed on in the order they arrive.
        BrandQrDialog brandQrDialog = new BrandQrDialog(this, mCompanyDataDetails.getData().getName(), String.valueOf(mCompanyDataDetails.getData().getId()), mCompanyDataDetails.getData().getLogo(), "grey", mtabName, Mcode, Dcode, Pcode, Scode, membership_ID);
        brandQrDialog.dialogCloseListener = new BrandQrDialog.DialogCloseListeners() {
            @Override
            public void onRedeemSuccess() {
                ((SPOffersFragment) mFragmentList.get(0)).ReloadSPOffers();
                VendorReviews();
            }

            @Override
            public void onRedeemFail() {

            }
        };
    }
}
