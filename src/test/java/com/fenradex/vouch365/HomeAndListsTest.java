/*
 * Robolectric tests that sign a member in through the launcher, open the main screen and drive its
 * tabs: home, offers, social and shop. Each test arranges the test backend's data first, for
 * example by posting a redemption or a favourite, clearing slides, holding replies or stopping the
 * server. It then checks views, stored preferences and the intents the screens start. Because web
 * replies arrive asynchronously, every check on loaded data first waits with waitUntil. The
 * helpers at the end reach into fragments, adapters and dialogs directly: they bind rows by hand,
 * pick cities from the bottom sheet, and simulate a pull-to-refresh gesture.
 */
package com.fenradex.vouch365;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.fenradex.vouch365.Common.AppConstants;
import com.fenradex.vouch365.Common.CitySelectionBottomSheet;
import com.fenradex.vouch365.Fragments.ProductFragment;
import com.fenradex.vouch365.Fragments.SocialCategoryMenu;
import com.fenradex.vouch365.fcm.MyFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The main screen, the home tab, the vendor lists, search, the shop and social. */
public class HomeAndListsTest extends AppTestSupport {

    /**
     * The demo member, whose upsell text further down shows a fusion-tier membership.
     */
    private static final String DEMO = "demo@vouch365.example";

    @Test
    public void homeLoadsTheCitysSlidersAndItsTilesOpen() throws Exception {
        // Posted before the screen opens, so the figures fetched during the home load already
        // include this redemption.
        postAs(DEMO, "/api/redemption", "voucher_id=101&vendor_id=2&pin=2345"); // saves 800
        SliderMainActivity main = home(DEMO);
        Fragment home = tab(0);

        // Tab 3 (the shop) is enabled here; in the rejected-session test it stays disabled, so
        // this shows the home finished unlocking.
        assertTrue(main.tabLayout.getTabAt(3).view.isEnabled());
        assertEquals(View.VISIBLE, main.dialCall.getVisibility());
        assertEquals("Karachi", SliderMainActivity.spinner.getText().toString());
        assertEquals(2, this.<ViewPager>in(home, R.id.vpHeader).getAdapter().getCount()); // Karachi's top slides
        assertEquals("Trending", this.<TextView>in(home, R.id.txt_trending).getText().toString());
        assertEquals("Featured", this.<TextView>in(home, R.id.txtbottomTitle).getText().toString());
        RecyclerView categories = in(home, R.id.categoryIcon);
        waitUntil("category grid", () -> categories.getAdapter() != null);
        // Six category tiles come back for the demo member's city.
        assertEquals(6, categories.getAdapter().getItemCount());
        assertEquals(6, this.<RecyclerView>in(home, R.id.vpExplor).getAdapter().getItemCount());

        // The dialogs below are opened only after the figures have arrived, otherwise they could
        // still show older values.
        waitUntil("figures stored", () -> "800".equals(prefs().getString("mySavings", null)));
        in(home, R.id.lyt_features_points).performClick();
        Dialog points = latestDialog();
        // 500 points are available, and the one redemption posted above gives a count of 1.
        assertEquals("500", ((TextView) points.findViewById(R.id.vpAvailable)).getText().toString());
        assertEquals("1", ((TextView) points.findViewById(R.id.redempcounts)).getText().toString());
        points.findViewById(R.id.btnclose).performClick();
        assertFalse(points.isShowing());
        in(home, R.id.lyt_features_savings).performClick();
        // The savings dialog shows the 800 that the posted redemption saved.
        assertEquals("800", ((TextView) latestDialog().findViewById(R.id.txtmysavings)).getText().toString());
    }

    // Also the session check's refusal: the server's message, the launcher, the stored figures kept.
    @Test
    public void rejectedSessionKeepsTheHomeLocked() {
        // A real sign-in first supplies a valid intent; the session is then replaced so the check
        // made by the main screen is refused.
        Intent signedIn = signInIntent(DEMO);
        prefs().edit().putString("user_session", "expired").putString("av_points", "0").commit();
        SliderMainActivity main = Robolectric.buildActivity(SliderMainActivity.class, signedIn).setup().get();
        waitUntil("error toast", () -> "Unauthenticated.".equals(ShadowToast.getTextOfLatestToast()));
        // Lets any remaining replies run, so the locked state checked below is the final state.
        settle();
        assertEquals(View.VISIBLE, tab(0).getView().findViewById(R.id.lytLoader).getVisibility());
        assertFalse(main.tabLayout.getTabAt(3).view.isEnabled());
        assertFalse(main.lytCitySpinner.isEnabled());
        assertEquals(View.GONE, main.dialCall.getVisibility());
        // After a refusal the main screen sends the user back to PreSkipActivity.
        assertEquals(PreSkipActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("0", prefs().getString("av_points", null));
    }

    @Test
    public void upsellPanelFollowsTheTier() {
        // DEMO's panel offers RETAIL, and its Purchase button jumps to the shop tab at index 3.
        SliderMainActivity fusion = home(DEMO);
        assertEquals("Upgrade to RETAIL for more vouchers", this.<TextView>in(tab(0), R.id.txtpurchase).getText().toString());
        TextView purchase = in(tab(0), R.id.txtshop);
        assertEquals("Purchase", purchase.getText().toString());
        purchase.performClick();
        assertEquals(3, fusion.viewPager.getCurrentItem());

        SliderMainActivity retail = home("retail@vouch365.example");
        assertEquals("Upgrade to GOLD for every voucher", this.<TextView>in(tab(0), R.id.txtpurchase).getText().toString());
        TextView upgrade = in(tab(0), R.id.txtshop);
        assertEquals("Upgrade to Gold", upgrade.getText().toString());
        upgrade.performClick();
        assertEquals(3, retail.viewPager.getCurrentItem());

        // A GOLD member has nothing to upgrade to, so both upsell parts are hidden and the search
        // text turns white.
        home("gold@vouch365.example");
        assertEquals(View.GONE, in(tab(0), R.id.relyPurchase).getVisibility());
        assertEquals(View.GONE, in(tab(0), R.id.laytPurchase_Buttons).getVisibility());
        assertEquals(Color.WHITE, this.<EditText>in(tab(0), R.id.editSearchQuery).getCurrentTextColor());
    }

    @Test
    public void cityPickRelabelsAndReloadsHomeAndThePulledOffersList() throws Exception {
        SliderMainActivity main = home(DEMO);
        ListView offers = in(tab(1), R.id.listView);
        // Karachi, the starting city, has three vendors in the offers tab.
        waitUntil("Karachi's vendors", () -> offers.getAdapter().getCount() == 3);

        main.lytCitySpinner.performClick();
        pickCity(main, "Islamabad"); // no vendors: the pull shows the server's message in place of the list
        waitUntil("Islamabad's home", () -> homeLoaded());
        // The pull is made on tab 1 while Islamabad is selected, so its empty reply drives the
        // error panel.
        pullToRefresh(in(tab(1), R.id.refresher));
        waitUntil("error panel", () -> in(tab(1), R.id.lyr_reds).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, offers.getVisibility());

        main.lytCitySpinner.performClick();
        pickCity(main, "Lahore");
        assertEquals("Lahore", SliderMainActivity.spinner.getText().toString());
        // Lahore's city id "2" is what the later requests send.
        assertEquals("2", prefs().getString("city_id", ""));
        waitUntil("Lahore's home", () -> homeLoaded()
                && this.<ViewPager>in(tab(0), R.id.vpHeader).getAdapter().getCount() == 1);
        assertTrue(textsOf(bound(in(tab(0), R.id.vp1), 0).itemView).contains("Free Rides"));

        assertEquals(3, offers.getAdapter().getCount()); // kept until pulled
        main.tabLayout.getTabAt(1).select();
        SwipeRefreshLayout refresher = in(tab(1), R.id.refresher);
        pullToRefresh(refresher);
        // Each row reads as vendor name, a line break, then the area.
        waitUntil("Lahore's vendors", () -> rows(offers).equals(Arrays.asList("Burger Bay\nGulberg", "Fun Zone\nJohar Town")));
        assertEquals(View.VISIBLE, offers.getVisibility());
        assertEquals(View.GONE, in(tab(1), R.id.lyr_reds).getVisibility());
    }

    @Test
    public void homeLoadsWithoutTopAndBottomSlides() {
        // With both slide sets empty, the home must still unlock and keep its fixed titles.
        backend.clearSlides("top");
        backend.clearSlides("bottom");
        SliderMainActivity main = home(DEMO);
        assertTrue(main.tabLayout.getTabAt(3).view.isEnabled());
        assertEquals("Featured", this.<TextView>in(tab(0), R.id.txtbottomTitle).getText().toString());
    }

    @Test
    public void homeIgnoresALateAnswerAndUnlocksWhenTheSlidersFail() {
        Intent closed = signInIntent(DEMO);
        backend.hold(true);
        // The backend holds its replies, so the screen is destroyed while its requests are still
        // open.
        Robolectric.buildActivity(SliderMainActivity.class, closed).setup().pause().stop().destroy(); // closed while loading
        backend.hold(false);
        // The held replies now reach a destroyed screen; the test passes only if nothing fails on
        // them.
        settle(); // the answers arrive after the screen is gone

        // The sign-in is done before the server stops, because sign-in itself needs the network.
        Intent signedIn = signInIntent(DEMO);
        backend.stop(); // no network
        SliderMainActivity main = Robolectric.buildActivity(SliderMainActivity.class, signedIn).setup().get();
        // With every request failing, the home still unlocks: the loader goes and the controls
        // turn on.
        waitUntil("home unlocked", () -> homeLoaded());
        assertTrue(main.tabLayout.getTabAt(3).view.isEnabled());
        assertTrue(main.lytCitySpinner.isEnabled());
        assertEquals(View.VISIBLE, main.dialCall.getVisibility());
        assertEquals("Internet Connection is disable", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void searchKeyOpensTheMatchingVendorsOfTheCityOnce() {
        SliderMainActivity main = home(DEMO);
        EditText search = in(tab(0), R.id.editSearchQuery);
        // As on a device, the focused window gets the Enter key that an unconsumed Search action is sent on as.
        ((ShadowViewRootImpl) Shadow.extract(search.getViewRootImpl())).callWindowFocusChanged(true);
        search.requestFocus();
        search.setText("burger");
        // The Search action is sent first and then, as on a device, turned into an Enter key
        // press.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Runs the posted work so the key event made from the action is handled before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        SearchEnginActivity results = follow(main, SearchEnginActivity.class);
        // The action and its Enter key together must start the results screen only once.
        assertNull("opened once", shadowOf(main).getNextStartedActivity());
        ListView list = results.findViewById(R.id.listView);
        // Lahore's Burger Bay and Karachi's Glow Spa stay out.
        waitUntil("matching rows", () -> rows(list).equals(Arrays.asList("Burger Bay\nClifton", "Burger Bay\nDHA Phase 6")));
        // A real Enter press, down and then up, has to open the results once more, and again only
        // once.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        follow(main, SearchEnginActivity.class);
        assertNull("Enter opened once", shadowOf(main).getNextStartedActivity());

        // A GOLD member's results: the tapped row of the filtered list opens its own vendor.
        SliderMainActivity gold = home("gold@vouch365.example");
        EditText goldSearch = in(tab(0), R.id.editSearchQuery);
        goldSearch.setText("glow");
        goldSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SearchEnginActivity goldResults = follow(gold, SearchEnginActivity.class);
        ListView goldList = goldResults.findViewById(R.id.listView);
        waitUntil("Glow Spa alone", () -> rows(goldList).equals(Arrays.asList("Glow Spa\nPECHS")));
        // The click is made with a row built by getView, because Robolectric lays out no list
        // children.
        goldList.performItemClick(goldList.getAdapter().getView(0, null, goldList), 0, goldList.getAdapter().getItemId(0));
        // Glow Spa's id travels both as the sp_ID extra and in the key_spID pref.
        assertEquals("4", shadowOf(goldResults).getNextStartedActivity().getStringExtra("sp_ID"));
        assertEquals("4", prefs().getString("key_spID", ""));
    }

    @Test
    public void categoryTileListsItsVendorsNearestFirstAndOpensOne() {
        // Permission is granted and a last known GPS fix named dha is set, so the vendor list can
        // be sorted by distance from it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location dha = new Location(LocationManager.GPS_PROVIDER);
        dha.setLatitude(24.800);
        dha.setLongitude(67.065);
        dha.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, dha);

        SliderMainActivity main = home(DEMO);
        RecyclerView categories = in(tab(0), R.id.categoryIcon);
        waitUntil("category grid", () -> categories.getAdapter() != null);
        // Tiles are found by their text rather than by position, so the order of the grid does not
        // matter.
        tile(categories, "Food & Drinks").performClick();

        ServiceProviderListActivity category = follow(main, ServiceProviderListActivity.class);
        assertEquals("Food & Drinks", ((TextView) category.findViewById(R.id.txtTitle)).getText().toString());
        ViewPager pager = category.findViewById(R.id.viewPager);
        waitUntil("offer type tabs", () -> pager.getAdapter() != null);
        // The category screen has four offer-type pages, in this order.
        assertEquals(Arrays.asList("fusion", "retail", "gold", "delivery"), titles(pager));

        ListView fusion = pageView(pager, 0).findViewById(R.id.listView);
        waitUntil("fusion vendors", () -> fusion.getAdapter().getCount() == 2);
        List<String> rows = rows(fusion);
        assertTrue(rows.get(0), rows.get(0).startsWith("Burger Bay\nDHA Phase 6\n0.")); // under a km away
        // Clifton comes second because it is farther from the fix than DHA Phase 6.
        assertTrue(rows.get(1), rows.get(1).startsWith("Burger Bay\nClifton\n"));
        fusion.performItemClick(fusion.getAdapter().getView(0, null, fusion), 0, fusion.getAdapter().getItemId(0));
        Intent vendor = shadowOf(category).getNextStartedActivity();
        assertEquals(ServiceProviderActivity.class.getName(), vendor.getComponent().getClassName());
        assertEquals("2", vendor.getStringExtra("sp_ID"));
        // The vendor screen receives the vendor id and a tabname of "1" from the first page.
        assertEquals("1", vendor.getStringExtra("tabname"));

        pager.setCurrentItem(2); // no Burger Bay voucher of the gold type
        View gold = pageView(pager, 2);
        waitUntil("error panel", () -> gold.findViewById(R.id.lyr_reds).getVisibility() == View.VISIBLE);
        // An empty page shows this fixed note instead of a server message, and hides the list.
        assertEquals("No vendors found", ((TextView) gold.findViewById(R.id.txttop)).getText().toString());
        assertEquals(View.GONE, gold.findViewById(R.id.listView).getVisibility());
    }

    @Test
    public void shopListsTheTiersProductsFiltersAndOpensTheCart() {
        SliderMainActivity main = home(DEMO);
        main.tabLayout.getTabAt(3).select();
        RecyclerView products = in(tab(3), R.id.rvProducts);
        waitUntil("products", () -> products.getAdapter() != null);
        // The demo member can see two products.
        assertEquals(2, products.getAdapter().getItemCount());

        this.<EditText>in(tab(3), R.id.proEdtSearch).setText("GOLD");
        // The filter applies on setText, so the count drops to one without any wait.
        assertEquals(1, products.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = bound(products, 0);
        assertTrue(textsOf(row.itemView).contains("Gold Membership"));
        row.itemView.performClick();
        Intent cart = shadowOf(main).getNextStartedActivity();
        assertEquals(CartActivity.class.getName(), cart.getComponent().getClassName());
        assertEquals("ProCartView", cart.getAction());
        // The id, name and price of the product travel as string extras on the "ProCartView"
        // intent.
        assertEquals("12", cart.getStringExtra("proID"));
        assertEquals("Gold Membership", cart.getStringExtra("proName"));
        assertEquals("3500", cart.getStringExtra("proPrice"));

        // After a purchase BrandDialog comes back to the main screen with "buy": the shop tab.
        Intent buy = new Intent(RuntimeEnvironment.getApplication(), SliderMainActivity.class).setAction("buy")
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // A "buy" intent opens the main screen straight onto the shop tab, index 3.
        assertEquals(3, Robolectric.buildActivity(SliderMainActivity.class, buy).setup().get().viewPager.getCurrentItem());

        home("gold@vouch365.example"); // nothing left to buy
        // txtntf is a static view of ProductFragment, read once the gold member's empty reply
        // arrives.
        waitUntil("no products", () -> ProductFragment.txtntf.getVisibility() == View.VISIBLE);
        assertEquals("No products found", ProductFragment.txtntf.getText().toString());
    }

    @Test
    public void favouritesAndRedemptionHistoryListTheMembersVendors() throws Exception {
        SliderMainActivity main = home(DEMO);
        in(tab(0), R.id.lyt_features_favorites).performClick();
        FavoritiesActivity none = follow(main, FavoritiesActivity.class);
        // Before any favourite exists, the list is replaced by this note.
        waitUntil("empty message", () -> none.findViewById(R.id.lyr_reds).getVisibility() == View.VISIBLE);
        assertEquals("You have no favourites yet.", ((TextView) none.findViewById(R.id.txttop)).getText().toString());

        // Both changes go straight to the backend; the screens only see them when they are opened
        // again.
        postAs(DEMO, "/api/user/favorite/add", "vendor_id=4");
        postAs(DEMO, "/api/redemption", "voucher_id=101&vendor_id=2&pin=2345");

        // Opening the screen again triggers a fresh fetch, and follow fails unless this click
        // really started FavoritiesActivity.
        in(tab(0), R.id.lyt_features_favorites).performClick();
        ListView favourites = follow(main, FavoritiesActivity.class).findViewById(R.id.listView);
        waitUntil("favourites", () -> rows(favourites).equals(Arrays.asList("Glow Spa\nPECHS")));
        in(tab(0), R.id.lyt_features_redemption).performClick();
        ListView redeemed = follow(main, RedemptionHistoryActivity.class).findViewById(R.id.listView);
        // Only the vendor from the posted redemption is listed, with its area.
        waitUntil("redemptions", () -> rows(redeemed).equals(Arrays.asList("Burger Bay\nDHA Phase 6")));
    }

    // The Social tab; sign-in also sends the push token and looks for a pending friend request,
    // which puts a dot on "Requests". "Make plans" leads to the same requests screen.
    @Test
    public void socialTabShowsCityCategoriesRequestsAndPlans() {
        SliderMainActivity retail = home("retail@vouch365.example");
        // Lets the sign-in's background calls finish before the dot is checked.
        settle();
        retail.tabLayout.getTabAt(2).select();
        // The retail member has no friend request, so no dot is shown.
        assertEquals("no friend request: no dot", View.GONE, in(tab(2), R.id.requestDot).getVisibility());
        in(tab(2), R.id.btnRequests).performClick();
        SocialActivity none = follow(retail, SocialActivity.class);
        waitUntil("empty note", () -> none.findViewById(R.id.txtEmpty).getVisibility() == View.VISIBLE);
        assertEquals("No pending requests", ((TextView) none.findViewById(R.id.txtEmpty)).getText().toString());

        // The service stores the token first, so the sign-in inside the next home() finds it and
        // sends it.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("push-token-1");
        SliderMainActivity main = home(DEMO);
        waitUntil("token sent", () -> "push-token-1".equals(backend.memberByEmail(DEMO).fcm_token));
        // alertDot "1" is stored once a pending friend request is found, and it drives the dot
        // checked next.
        waitUntil("friend request found", () -> "1".equals(prefs().getString("alertDot", "")));
        main.tabLayout.getTabAt(2).select();
        assertEquals(View.VISIBLE, in(tab(2), R.id.requestDot).getVisibility());
        // The social tab opens on the city chosen on the home tab.
        assertEquals("Karachi", SocialCategoryMenu.txtspinnerSocial.getText().toString());
        RecyclerView categories = in(tab(2), R.id.socialCategory);
        waitUntil("social categories", () -> categories.getAdapter() != null);
        assertEquals(6, categories.getAdapter().getItemCount());
        in(tab(2), R.id.lytCitySpinnerSocial).performClick();
        pickCity(main, "Islamabad");
        // Picking a city in the social sheet updates the static social label.
        assertEquals("Islamabad", SocialCategoryMenu.txtspinnerSocial.getText().toString());

        in(tab(2), R.id.btnRequests).performClick();
        SocialActivity social = follow(main, SocialActivity.class);
        ListView list = social.findViewById(R.id.listRequests);
        waitUntil("requests", () -> list.getAdapter() != null);
        // The one pending request shows its type line and then the sender's name.
        assertEquals(Arrays.asList("friend\nFiona Friend"), rows(list));
        assertEquals(View.GONE, social.findViewById(R.id.txtEmpty).getVisibility());

        in(tab(2), R.id.btnMakePlans).performClick();
        // The plans dialog is held by the main screen in mDialog, not by the fragment.
        Dialog plans = main.mDialog;
        plans.findViewById(R.id.txtpickDate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog date = (DatePickerDialog) latestDialog();
        // The month argument counts from zero, which is why 0 here shows as 01 in the text checked
        // below.
        date.updateDate(2027, 0, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        plans.findViewById(R.id.txtpickTime).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) latestDialog();
        time.updateTime(19, 30);
        // Each picker writes its value into the plans dialog only when its positive button is
        // pressed.
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2027-01-15 19:30", ((TextView) plans.findViewById(R.id.txtpickDate)).getText() + " "
                + ((TextView) plans.findViewById(R.id.txtpickTime)).getText());
        plans.findViewById(R.id.btnRequest).performClick();
        // This activity is started from the application context, so it is read from the
        // application's shadow and not the main screen's.
        Intent requests = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SocialActivity.class.getName(), requests.getComponent().getClassName());
        assertEquals("requests", requests.getAction());
        // Sending the request also dismisses the plans dialog.
        assertFalse(plans.isShowing());
    }

    // Also LicenseActivity's text panel (any other Content is shown as text under its Heading) and
    // BaseActivity's WhatsAppMessageBox.
    @Test
    public void exploreTilesShowTheRulesAndTheWhatsAppLink() {
        SliderMainActivity main = home(DEMO);
        RecyclerView explore = in(tab(0), R.id.vpExplor);

        tile(explore, "Rules of Use").performClick();
        LicenseActivity rules = follow(main, LicenseActivity.class);
        assertEquals(View.VISIBLE, rules.findViewById(R.id.vscroll).getVisibility());
        assertEquals("Rules of Use", ((TextView) rules.findViewById(R.id.heading)).getText().toString());
        // The rules text comes from the main screen's own getRulesOfUse.
        assertEquals(main.getRulesOfUse(), ((TextView) rules.findViewById(R.id.text)).getText().toString());
        // The other panels of LicenseActivity stay hidden when the content is plain text.
        assertEquals(View.GONE, rules.findViewById(R.id.lyappFeed).getVisibility());
        assertEquals(View.GONE, rules.findViewById(R.id.lychangePassword).getVisibility());
        assertEquals(View.GONE, rules.findViewById(R.id.lyMembershipKey).getVisibility());

        tile(explore, "Connect with us").performClick();
        Dialog message = latestDialog();
        assertTrue(message.isShowing());
        assertEquals("Connect with us on WhatsApp for help with your vouchers.",
                ((TextView) message.findViewById(R.id.dtxtmsg)).getText().toString());
        // The dialog's button closes it and opens the link in BaseUrlActivity.
        message.findViewById(R.id.btnPurchase).performClick();
        assertFalse(message.isShowing());
        BaseUrlActivity page = follow(main, BaseUrlActivity.class);
        assertEquals("https://wa.me/920000365365", page.getIntent().getStringExtra("BaseUrl"));
        assertEquals("Welcome to Vouch365", ((TextView) page.findViewById(R.id.txtTitle)).getText().toString());
    }

    @Test
    public void campaignPopupShowsOnTheSecondHomeLoadUntilClosed() {
        SliderMainActivity main = home(DEMO);
        settle();
        // The first home load only stores skip_tag_fusion "1" and shows no popup.
        assertEquals("1", prefs().getString("skip_tag_fusion", ""));
        assertTrue(main.mDialog == null || !main.mDialog.isShowing());

        main.lytCitySpinner.performClick();
        pickCity(main, "Lahore");
        // The second home load, caused by the city change, shows the campaign popup.
        waitUntil("campaign popup", () -> main.mDialog != null && main.mDialog.isShowing());
        Dialog popup = main.mDialog;
        assertNotNull(popup.findViewById(R.id.mdlogo));
        popup.findViewById(R.id.btnClose).performClick();
        assertFalse(popup.isShowing());
        // Closing the popup stores "xfusion" under key_pop_fusion.
        assertEquals("xfusion", prefs().getString(AppConstants.key_pop_fusion, ""));

        main.lytCitySpinner.performClick();
        pickCity(main, "Karachi");
        waitUntil("Karachi's home", () -> homeLoaded());
        settle();
        // The same dialog object is still there and hidden, so the third load did not create or
        // show the popup again.
        assertSame(popup, main.mDialog);
        assertFalse(popup.isShowing());
    }

    // ---- helpers ----------------------------------------------------------------------------

    /** A signed-in main screen whose home tab has finished loading. */
    private SliderMainActivity home(String email) {
        // Every call signs in again through the launcher, so a test can open several main screens
        // for different members.
        SliderMainActivity main = Robolectric.buildActivity(SliderMainActivity.class, signInIntent(email)).setup().get();
        waitUntil("home loaded", () -> homeLoaded());
        return main;
    }

    private static boolean homeLoaded() {
        // The home counts as loaded once its loader view is gone.
        return tab(0).getView().findViewById(R.id.lytLoader).getVisibility() == View.GONE;
    }

    private static Fragment tab(int index) {
        // The tab fragments are read through a static field of SliderMainActivity, so no activity
        // is passed in.
        return SliderMainActivity.tabAdapter.getItem(index);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T in(Fragment fragment, int id) {
        // The cast is unchecked: a view of the wrong type fails with ClassCastException at the
        // caller's assignment.
        return (T) fragment.getView().findViewById(id);
    }

    /** The row at the position, bound by the list's adapter as it would be on screen. */
    @SuppressWarnings("unchecked")
    private static RecyclerView.ViewHolder bound(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // A new holder is created and bound on every call, outside any layout pass; clicks on it
        // reach the adapter's listeners even though the holder is not attached to the list.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    /** The bound tile that shows the text. */
    private static View tile(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = bound(list, i).itemView;
            // The text must end a line, so a line that only begins with it does not match; the
            // first match wins.
            if (textsOf(row).contains(text + "\n")) {
                return row;
            }
        }
        // The test fails if no bound tile has the text.
        throw new AssertionError("no tile " + text);
    }

    /** The texts of each row of a list, as its adapter draws them. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row each time; trim drops the
            // newline that textsOf adds at the end.
            rows.add(textsOf(list.getAdapter().getView(i, null, list)).trim());
        }
        return rows;
    }

    private static List<String> titles(ViewPager pager) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // String.valueOf turns a null title into the text "null" instead of throwing.
            titles.add(String.valueOf(pager.getAdapter().getPageTitle(i)));
        }
        return titles;
    }

    private static View pageView(ViewPager pager, int index) {
        // The pager's adapter is assumed to be a FragmentPagerAdapter; the page fragment may not
        // have a view yet, so the code waits for one.
        Fragment page = ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(index);
        waitUntil("page " + index, () -> page.getView() != null);
        return page.getView();
    }

    /** Picks the city in the open city sheet once its rows have loaded. */
    private static void pickCity(FragmentActivity activity, String city) {
        // The sheet is found by its class-name tag and counts as ready only once its city list has
        // an adapter.
        waitUntil("city sheet", () -> {
            CitySelectionBottomSheet sheet = (CitySelectionBottomSheet) activity.getSupportFragmentManager()
                    .findFragmentByTag(CitySelectionBottomSheet.class.getName());
            return sheet != null && sheet.getView() != null
                    && ((RecyclerView) sheet.getView().findViewById(R.id.rvCities)).getAdapter() != null;
        });
        CitySelectionBottomSheet sheet = (CitySelectionBottomSheet) activity.getSupportFragmentManager()
                .findFragmentByTag(CitySelectionBottomSheet.class.getName());
        // Tapping the city's tile makes the pick, then the posted work is run.
        tile(sheet.getView().findViewById(R.id.rvCities), city).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A user's pull on the list: down, a long drag, up. The spinner then settles in a view
     * animation whose end (View.onAnimationEnd, reached only when frames are drawn) calls the
     * listener; Robolectric draws no frames, so the test hands over to the listener itself.
     */
    private static void pullToRefresh(SwipeRefreshLayout refresher) throws Exception {
        long t = SystemClock.uptimeMillis();
        // The pull is 400 dp in pixels; at density 1 that is 400 px, so the ten moves go from y=5
        // to y=405 in steps of 40.
        float drag = 400 * refresher.getResources().getDisplayMetrics().density;
        refresher.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
        for (int i = 1; i <= 10; i++) {
            refresher.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, 5 + drag * i / 10, 0));
        }
        refresher.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, 5 + drag, 0));
        // Checks that the layout accepted the gesture before the listener is called by hand.
        assertTrue("pull accepted", refresher.isRefreshing());
        // Reflection on the private field mListener; a SwipeRefreshLayout version that renames it
        // makes this throw NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresher)).onRefresh();
    }

}
