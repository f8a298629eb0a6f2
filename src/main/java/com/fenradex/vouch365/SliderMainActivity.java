/*
 * A home screen that, when launched with the action "home", first copies the sign-in extras into
 * shared preferences and derives membership-based values from them, then builds the toolbar and a
 * fixed four-tab pager. The toolbar's city label reads those preferences, so the "home" block must
 * run before it. The Shop tab is index 3; the "buy" action depends on that, so reordering the
 * addFrag calls would break it. Menu items open other screens or log out through BaseActivity.
 */
package com.fenradex.vouch365;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.fenradex.vouch365.Adapters.TabAdapter;
import com.fenradex.vouch365.Common.AppConstants;
import com.fenradex.vouch365.Common.CitySelectionBottomSheet;
import com.fenradex.vouch365.Common.CustomTextView;
import com.fenradex.vouch365.Fragments.GenericOfferListFragment;
import com.fenradex.vouch365.Fragments.ProductFragment;
import com.fenradex.vouch365.Fragments.SliderHomeFragment;
import com.fenradex.vouch365.Fragments.SocialCategoryMenu;
import com.google.android.material.tabs.TabLayout;

/**
 * Main screen: the city label and the dial button in the toolbar, an options menu, and four tabs
 * (0 Home, 1 Offers, 2 Social, 3 Shop). Action "home" stores the sign-in extras in preferences;
 * action "buy" opens the shop tab.
 */
public class SliderMainActivity extends BaseActivity {

    /**
     * These fields are static, so each new instance overwrites them and they point to the most
     * recently created screen's label and tab adapter, which can be reached without a reference to
     * the activity.
     */
    public static CustomTextView spinner;
    public static TabAdapter tabAdapter;
    public ViewPager viewPager;
    public ImageView dialCall;
    public TabLayout tabLayout;
    public LinearLayout lytCitySpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slider_main);

        if (getIntent() != null && "home".equals(getIntent().getAction())) {
            // The same keys as ServiceProviderActivity's "MainView" block.
            pref.edit().putString("user_id", String.valueOf(getIntent().getStringExtra("key_user_id"))).apply();
            pref.edit().putString("user_fname", getIntent().getStringExtra("key_fname")).apply();
            pref.edit().putString("user_lname", getIntent().getStringExtra("key_lname")).apply();
            pref.edit().putString("user_email", getIntent().getStringExtra("key_user_email")).apply();
            pref.edit().putString("user_phone", getIntent().getStringExtra("key_user_phone")).apply();
            // This is always 1 on this path, whatever the extras say.
            pref.edit().putInt("user_active", 1).apply();
            pref.edit().putString("user_profile", getIntent().getStringExtra("key_user_profile")).apply();
            pref.edit().putString("Notics", String.valueOf(getIntent().getStringExtra("Notics"))).apply();
            pref.edit().putString("callbutton", String.valueOf(getIntent().getStringExtra("callbutton"))).apply();
            // These five popup keys are reset to fixed values on every "home" launch, overwriting
            // whatever was stored before.
            pref.edit().putString(AppConstants.key_pop_landing, "1").apply();
            pref.edit().putString(AppConstants.key_pop_gold, "2").apply();
            pref.edit().putString(AppConstants.key_pop_retail, "3").apply();
            pref.edit().putString(AppConstants.key_pop_fusion, "4").apply();
            pref.edit().putString(AppConstants.key_pop_guid, "5").apply();
            pref.edit().putString("memberkeyid", String.valueOf(getIntent().getStringExtra("membershipID"))).apply();
            // A missing name becomes "NULL" after the upper-casing.
            pref.edit().putString("memberkeyname", String.valueOf(getIntent().getStringExtra("membershipName")).toUpperCase()).apply();
            pref.edit().putString("profile_city_name", String.valueOf(getIntent().getStringExtra("key_city_name"))).apply();
            pref.edit().putString("profile_city_id", String.valueOf(getIntent().getStringExtra("key_city_id"))).apply();
            pref.edit().putString("upgrade_text", String.valueOf(getIntent().getStringExtra("upgrade_text"))).apply();
            pref.edit().putString("upgrade_banner", String.valueOf(getIntent().getStringExtra("upgrade_banner"))).apply();
            pref.edit().putString("smilesTagline", String.valueOf(getIntent().getStringExtra("smilesTagline"))).apply();

            // Sign-in sends the price as single_voucher_price, sign-up as voucher_price.
            String voucherPrice = getIntent().getStringExtra("voucher_price");
            // For example, a sign-up extra voucher_price of "500" wins; a sign-in that sends only
            // single_voucher_price of "500" reaches here with null and takes the fallback.
            if (voucherPrice == null) {
                voucherPrice = getIntent().getStringExtra("single_voucher_price");
            }
            // The id is compared as text. A missing extra gives "null" and, like any id other than
            // 1 to 3, falls into the RETAIL default.
            String membershipID = String.valueOf(getIntent().getStringExtra("membershipID"));
            if (membershipID.equals("1")) {
                pref.edit().putString("banner_tag", "FUSION").apply();
            } else if (membershipID.equals("2")) {
                pref.edit().putString("banner_tag", "RETAIL").apply();
            } else if (membershipID.equals("3")) {
                pref.edit().putString("banner_tag", "GOLD").apply();
            } else {
                pref.edit().putString("banner_tag", "RETAIL").apply();
            }
            // Only ids 1, 2 and 3 get a voucher purchase and price stored; for any other id these
            // keys keep their earlier values.
            if (membershipID.equals("1") || membershipID.equals("2") || membershipID.equals("3")) {
                pref.edit().putString("single_voucher_purchase", String.valueOf(getIntent().getStringExtra("voucher_purchase"))).apply();
                pref.edit().putString("single_voucher_price", String.valueOf(voucherPrice)).apply();
            }
            // The session is stored by now: the push token and the pending-request dot go with it.
            setFCMTokken();
            RequestLoad();
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        // This must come before getSupportActionBar(), which returns the toolbar's bar only after
        // the toolbar is installed here.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        lytCitySpinner = findViewById(R.id.lytCitySpinner);
        spinner = findViewById(R.id.spinner);
        dialCall = findViewById(R.id.dialCall);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        // This prefers a city picked earlier under "city", then the profile city, then "karachi".
        String city = pref.getString("city", pref.getString("profile_city_name", "karachi"));
        // Only the first character is upper-cased, so "karachi" shows as "Karachi"; an empty name
        // is skipped because charAt(0) would throw.
        if (city.length() > 0) {
            spinner.setText(String.valueOf(city.charAt(0)).toUpperCase() + city.substring(1));
        }

        lytCitySpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This passes the current city id with the same fallback order, ending at "1",
                // plus the tag "Main".
                CitySelectionBottomSheet.newInstance(null, pref.getString("city_id", pref.getString("profile_city_id", "1")), "Main")
                        .show(getSupportFragmentManager(), CitySelectionBottomSheet.class.getName());
            }
        });

        dialCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL only fills in the dialer. With no stored callbutton the number is
                // empty, and after a "home" launch without that extra it is the text "null".
                intent.setData(Uri.parse("tel:" + pref.getString("callbutton", "")));
                startActivity(intent);
            }
        });

        tabAdapter = new TabAdapter(getSupportFragmentManager());
        tabAdapter.addFrag(new SliderHomeFragment(), "Home");
        // Unlike the tabs on the category screen, this list gets empty category and offer-type ids
        // and the title "Offers".
        tabAdapter.addFrag(GenericOfferListFragment.newInstance("Offers", "https://api.deals-app.example/api/vendor", "", "Offers", ""), "Offers");
        tabAdapter.addFrag(new SocialCategoryMenu(), "Social");
        tabAdapter.addFrag(new ProductFragment(), "Shop");
        viewPager.setAdapter(tabAdapter);
        // Every tab stays attached: a city pick reloads the home tab whichever tab is shown.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);

        if (getIntent() != null && "buy".equals(getIntent().getAction())) {
            // This runs after the adapter is attached, because setCurrentItem needs the pages to
            // exist; index 3 is the Shop tab added last.
            viewPager.setCurrentItem(3);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_my_information) {
            startActivity(new Intent(this, MyInformationActivity.class));
            overridePendingTransition(R.anim.slide_in_from_right, 0);
            return true;
        } else if (id == R.id.action_change_password) {
            // Both this item and feedback open LicenseActivity; only the Content extra differs,
            // "change_password" versus empty, and Heading is empty for both.
            Intent intent = new Intent(this, LicenseActivity.class);
            intent.putExtra("Content", "change_password");
            intent.putExtra("Heading", "");
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_from_right, 0);
            return true;
        } else if (id == R.id.action_feedback) {
            Intent intent = new Intent(this, LicenseActivity.class);
            intent.putExtra("Content", "");
            intent.putExtra("Heading", "");
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_from_right, 0);
            return true;
        } else if (id == R.id.action_logout) {
            // Logout comes from BaseActivity; returning true marks the item as handled.
            Logout();
            return true;
        }
        // Ids not matched above fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
