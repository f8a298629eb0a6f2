/*
 * Robolectric tests of ServiceProviderActivity, opened either from the main screen's vendor list
 * or from an intent built like a list row's, covering its three tabs and the voucher actions:
 * branch choice, favourites, PIN and QR redemption, reviews, ping, swap, reimburse, call, share
 * and purchase through the cart. Most tests seed preferences with member(), then openVendor waits
 * until the offers list holds more than its header row. Vouchers are found by id with positionOf
 * and tapped with tapVoucher, and the dialog each tap opens is read through latestDialog and
 * shown(). Results are checked against the shared backend's state: owners, redeemed flags, points,
 * savings, reviews and favourites.
 */
package com.fenradex.vouch365;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ecloud.pulltozoomview.PullToZoomListViewEx;
import com.fenradex.vouch365.DialogFragments.BranchSelectionDialog;
import com.fenradex.vouch365.Fragments.SPDetailsFragment;
import com.fenradex.vouch365.Fragments.SPOffersFragment;
import com.fenradex.vouch365.Fragments.SPReviewFragment;
import com.fenradex.vouch365.Model.CompanyData;
import com.fenradex.vouch365.Model.CompanyDetails;
import com.fenradex.vouch365.Model.EntrSwapData;
import com.google.android.material.tabs.TabLayout;
import com.whinc.widget.ratingbar.RatingBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** The vendor page (offers, details, reviews), its vouchers and their actions. */
public class VendorPageTest extends AppTestSupport {

    /**
     * Members the backend knows; RETAIL is used for ping and swap, GOLD for reimburse, FRIEND as a
     * recipient.
     */
    private static final String DEMO = "demo@vouch365.example";
    private static final String RETAIL = "retail@vouch365.example";
    private static final String GOLD = "gold@vouch365.example";
    private static final String FRIEND = "friend@vouch365.example";

    @Test
    public void vendorOpensFromTheOffersTabAndTheHeartTogglesTheFavourite() {
        // signInIntent starts the main screen as a finished sign-in would.
        SliderMainActivity main = Robolectric.buildActivity(SliderMainActivity.class, signInIntent(DEMO)).setup().get();
        // Tab 1 of the static tab adapter holds the vendor list.
        ListView vendors = SliderMainActivity.tabAdapter.getItem(1).getView().findViewById(R.id.listView);
        waitUntil("vendor list", () -> vendors.getAdapter().getCount() > 0);
        int glow = 0;
        // Scans for vendor 4 with no upper bound, so an absent vendor ends in an index error.
        while (((CompanyData.Data) vendors.getAdapter().getItem(glow)).getId() != 4) {
            glow++;
        }
        // Clicks the row at that position with row id 4, as a user tap would.
        vendors.performItemClick(vendors.getAdapter().getView(glow, null, vendors), glow, 4);

        ServiceProviderActivity page = follow(main, ServiceProviderActivity.class);
        TextView name = page.findViewById(R.id.txtSPName);
        // Waits for both the vendor's name and the reviews fragment, which arrive separately.
        waitUntil("vendor page", () -> "Glow Spa".equals(name.getText().toString()) && fragment(page, SPReviewFragment.class) != null);
        TabLayout tabs = page.findViewById(R.id.tabLayout);
        assertEquals("Offers Details Reviews", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText());
        // Position 1 is the first voucher row; 0 is the zoom header.
        assertTrue(textsOf(voucherList(page).getAdapter().getView(1, null, voucherList(page))).contains("Free Manicure with Facial"));
        assertTrue(textsOf(fragment(page, SPDetailsFragment.class).getView()).contains("Tariq Road, PECHS, Karachi"));
        // Vendor 4 has one branch, so no branch dialog is added under the "dialog" tag.
        assertNull("one branch: no branch list", page.getFragmentManager().findFragmentByTag("dialog"));

        // The heart toggles: first tap adds vendor 4 to DEMO's favourites, second removes it.
        page.findViewById(R.id.btnFav).performClick();
        waitUntil("added to favourites", () -> backend.favorites(DEMO).contains(4));
        page.findViewById(R.id.btnFav).performClick();
        waitUntil("removed from favourites", () -> backend.favorites(DEMO).isEmpty());
    }

    @Test
    public void aVendorWithSeveralBranchesOffersThemAndShowsThePickedOne() {
        member(DEMO);
        ServiceProviderActivity page = openVendor("1", "1");
        // Vendor 1 has three branches, so the page opens the branch dialog itself.
        BranchSelectionDialog branches = (BranchSelectionDialog) page.getFragmentManager().findFragmentByTag("dialog");
        ListView list = branches.getView().findViewById(R.id.lstBranches);
        assertEquals(3, list.getCount());
        // Picks the second branch, index 1.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

        // The header's locality and the details tab both switch to the picked branch.
        TextView locality = header(page, R.id.txtSPLocation);
        waitUntil("picked branch shown", () -> "DHA Phase 6".equals(locality.getText().toString()));
        assertTrue(textsOf(fragment(page, SPDetailsFragment.class).getView()).contains("Bukhari Commercial, DHA, Karachi"));
        // Picking a branch closes the dialog.
        assertFalse(branches.isAdded());

        // The list now carries the picked branch: its QR code redeems there, and the row shows it.
        tapVoucher(page, 101).findViewById(R.id.redeem_qr_button).performClick();
        QRScannerActivity scanner = follow(page, QRScannerActivity.class);
        ((EditText) scanner.findViewById(R.id.edtQrCode)).setText("2345");
        scanner.findViewById(R.id.btnScan).performClick();
        // A valid code finishes the scanner and hands over to the QR confirm dialog.
        assertTrue(scanner.isFinishing());
        latestDialog().findViewById(R.id.btnQrRedeem).performClick();
        waitUntil("redeemed via QR", () -> backend.isRedeemed(101));
        waitUntil("row redeemed", () -> textsOf(row(page, 101)).contains("Already Redeemed"));
    }

    @Test
    public void redeemWithTheVendorPinMarksTheVoucherAndAsksForAReview() {
        member(DEMO);
        ServiceProviderActivity page = openVendor("1", "1");
        Dialog brand = tapVoucher(page, 101);
        brand.findViewById(R.id.redeem_button).performClick();
        // The PIN goes into the field with id dummy.
        EditText pin = brand.findViewById(R.id.dummy);
        // Neither an empty nor a two-digit PIN sends anything, so the brand dialog stays the
        // newest.
        settle();
        pin.setText("12");
        settle();
        assertSame("an empty or short pin is not sent", brand, latestDialog());

        // No button is pressed: entering a four-digit PIN starts the request, as the wait for a
        // new dialog shows.
        pin.setText("9999");
        waitUntil("wrong pin answered", () -> latestDialog() != brand);
        assertTrue(textsOf(latestDialog().getWindow().getDecorView()).contains("Invalid PIN"));
        assertFalse(backend.isRedeemed(101));
        // Dismisses the Invalid PIN alert before the right PIN.
        latestDialog().findViewById(R.id.abtnYes).performClick();

        pin.setText("1234");
        TextView reference = brand.findViewById(R.id.referenceCode);
        waitUntil("redeemed", () -> reference.getText().length() > 0);
        assertTrue(backend.isRedeemed(101));
        // A successful redemption fills the reference code and adds 800 to the member's savings.
        assertEquals("RD100001", reference.getText().toString());
        assertEquals(800, backend.memberByEmail(DEMO).savings);
        brand.findViewById(R.id.doneBtn).performClick();
        // Closing the success view opens the review prompt.
        assertTrue(page.dialogReviews.isShowing());
        assertTrue(textsOf(row(page, 101)).contains("Already Redeemed"));
    }

    @Test
    public void redeemViaQrCodeWithTheVendorCodeOnly() {
        member(DEMO);
        ServiceProviderActivity page = openVendor("1", "1");
        tapVoucher(page, 101).findViewById(R.id.redeem_qr_button).performClick();
        // Keeps the scanner intent so the same scan can be replayed later.
        Intent scan = shadowOf(page).peekNextStartedActivity();
        QRScannerActivity scanner = follow(page, QRScannerActivity.class);
        EditText code = scanner.findViewById(R.id.edtQrCode);
        code.setText("4567");
        scanner.findViewById(R.id.btnScan).performClick();
        // A wrong code only shows a toast and leaves the scanner open.
        assertEquals("Invalid QR code", ShadowToast.getTextOfLatestToast());
        assertFalse(scanner.isFinishing());

        code.setText("1234");
        scanner.findViewById(R.id.btnScan).performClick();
        assertTrue(scanner.isFinishing());
        Dialog qr = latestDialog();
        // The QR dialog names the vendor, Burger Bay.
        assertTrue(textsOf(qr.getWindow().getDecorView()).contains("Burger Bay"));
        qr.findViewById(R.id.btnQrRedeem).performClick();
        waitUntil("redeemed via QR", () -> backend.isRedeemed(101));
        waitUntil("review prompt", () -> page.dialogReviews != null && page.dialogReviews.isShowing());

        // The same scan again: the server refuses and the QR dialog shows why.
        QRScannerActivity again = Robolectric.buildActivity(QRScannerActivity.class, scan).setup().get();
        ((EditText) again.findViewById(R.id.edtQrCode)).setText("1234");
        again.findViewById(R.id.btnScan).performClick();
        Dialog refused = latestDialog();
        refused.findViewById(R.id.btnQrRedeem).performClick();
        TextView message = refused.findViewById(R.id.txtQrMessage);
        // The refusal appears inside the QR dialog once its message view turns visible.
        waitUntil("refusal shown", () -> message.getVisibility() == View.VISIBLE);
        assertEquals("This voucher has already been redeemed.", message.getText().toString());
    }

    // The review prompt follows a redemption; here the no-PIN kind, offer type 4.
    @Test
    public void reviewIsStoredAndListedButNotWithoutText() {
        member(DEMO);
        ServiceProviderActivity page = openVendor("1", "4");
        prefs().edit().putString("key_spID", "4").commit(); // as a slide leaves it: the last vendor opened from the list
        Dialog brand = tapVoucher(page, 103);
        brand.findViewById(R.id.redeem_button).performClick();
        // Offer type 4 redeems without a PIN after confirming in a yes/no box.
        latestDialog().findViewById(R.id.boxbtnYes).performClick();
        waitUntil("redeemed without pin", () -> backend.isRedeemed(103));
        waitUntil("success view", () -> brand.findViewById(R.id.ll_done).getVisibility() == View.VISIBLE);
        brand.findViewById(R.id.doneBtn).performClick();

        Dialog review = page.dialogReviews;
        ((RatingBar) review.findViewById(R.id.ratingBar)).getChildAt(3).performClick();
        // A review without text stays in its dialog and stores nothing.
        review.findViewById(R.id.btn_submit).performClick();
        settle();
        assertTrue(review.isShowing());
        assertTrue(backend.reviews(1).isEmpty());

        ((EditText) review.findViewById(R.id.editReview)).setText("Great burgers");
        review.findViewById(R.id.btn_submit).performClick();
        waitUntil("review stored", () -> !backend.reviews(1).isEmpty());
        Map<String, Object> stored = backend.reviews(1).get(0);
        // The stored review holds the star count and text as entered.
        assertEquals(4, stored.get("rating"));
        assertEquals("Great burgers", stored.get("feedback"));
        ListView listed = fragment(page, SPReviewFragment.class).getView().findViewById(R.id.lstReviews);
        // The reviews tab reloads and lists the new review.
        waitUntil("reviews tab lists it", () -> listed.getAdapter().getCount() == 1);
        assertTrue(textsOf(listed.getAdapter().getView(0, null, listed)).contains("Great burgers"));
        assertFalse(review.isShowing());
    }

    @Test
    public void pingSendsTheVoucherToAnotherMemberOnlyWithAValidEmail() {
        member(RETAIL);
        ServiceProviderActivity page = openVendor("1", "1");
        // Header buttons live in the list's header row; ping shows only once the member's rights
        // are known.
        View ping = header(page, R.id.btnHeaderPing);
        waitUntil("ping offered", () -> ping.getVisibility() == View.VISIBLE);
        ping.performClick();
        // With ping mode on, tapping a voucher opens the ping dialog instead of the brand dialog.
        Dialog dialog = tapVoucher(page, 201);
        EditText email = dialog.findViewById(R.id.edtPingEmail);

        // Sending with nothing entered is refused with a hint.
        dialog.findViewById(R.id.btnpingSend).performClick();
        assertTrue(shown().contains("Please make sure you have either selected a friend or entered a valid email"));
        // No dot after "@" makes the address invalid, and the voucher stays RETAIL's.
        email.setText("friend@vouch365");
        dialog.findViewById(R.id.btnpingSend).performClick();
        assertTrue(shown().contains("Email is not valid!"));
        assertEquals(RETAIL, backend.ownerOf(201));

        email.setText(FRIEND);
        dialog.findViewById(R.id.btnpingSend).performClick();
        // A valid address moves voucher 201 to FRIEND, and RETAIL's points read 250.
        waitUntil("voucher sent", () -> FRIEND.equals(backend.ownerOf(201)));
        waitUntil("confirmation", () -> shown().contains("Voucher sent to " + FRIEND));
        assertEquals(250, backend.memberByEmail(RETAIL).a_vpoints);
        latestDialog().findViewById(R.id.btnswapyes).performClick();
        // A count of 1 leaves only the zoom header, so the sent voucher is gone from the list.
        waitUntil("list reloaded without it", () -> voucherList(page).getAdapter().getCount() == 1);
    }

    // Ping and swap take only an eligible voucher that is not yet redeemed.
    @Test
    public void pingAndSwapRefuseARedeemedVoucher() throws Exception {
        member(RETAIL);
        // Voucher 201 is redeemed through the API before the page opens.
        redeemedBefore(RETAIL, 201);
        ServiceProviderActivity page = openVendor("1", "1");
        View ping = header(page, R.id.btnHeaderPing);
        waitUntil("ping offered", () -> ping.getVisibility() == View.VISIBLE);
        ping.performClick();
        tapVoucher(page, 201);
        assertTrue(shown().contains("You cannot Ping this voucher"));
        // Dismisses the refusal before switching to swap mode.
        latestDialog().findViewById(R.id.btnpingSendMsg).performClick();

        header(page, R.id.txtSwap).performClick();
        tapVoucher(page, 201);
        assertTrue(shown().contains("You cannot Swap this voucher"));
    }

    @Test
    public void swapExchangesTheVoucherForThePickedOne() {
        member(RETAIL);
        ServiceProviderActivity page = openVendor("1", "1");
        View swap = header(page, R.id.txtSwap);
        waitUntil("swap offered", () -> swap.getVisibility() == View.VISIBLE);
        swap.performClick();
        Dialog dialog = tapVoucher(page, 201);

        // Sending before a voucher is picked is refused.
        dialog.findViewById(R.id.btndsend).performClick();
        assertTrue(shown().contains("Select a voucher to Swap!"));

        // The picker lists vouchers on offer; voucher 101 is searched for by id with no bound.
        dialog.findViewById(R.id.btnFood).performClick();
        SwapActivity picker = follow(page, SwapActivity.class);
        ListView offered = picker.findViewById(R.id.lstSwapVouchers);
        waitUntil("vouchers on offer", () -> offered.getAdapter().getCount() > 0);
        int pick = 0;
        while (((EntrSwapData.Data) offered.getAdapter().getItem(pick)).getId() != 101) {
            pick++;
        }
        offered.performItemClick(offered.getAdapter().getView(pick, null, offered), pick, 101);
        // Picking finishes the picker and the swap dialog shows the picked voucher's name.
        assertTrue(picker.isFinishing());
        assertEquals("Buy 1 Get 1 Free Burger", ((TextView) dialog.findViewById(R.id.spcname)).getText().toString());

        dialog.findViewById(R.id.btndsend).performClick();
        // The swap exchanges owners: RETAIL gets 101 and DEMO gets RETAIL's 201.
        waitUntil("swapped", () -> RETAIL.equals(backend.ownerOf(101)));
        assertEquals(DEMO, backend.ownerOf(201));
    }

    @Test
    public void reimburseRestoresARedeemedVoucherForPoints() throws Exception {
        member(GOLD);
        redeemedBefore(GOLD, 301);
        ServiceProviderActivity page = openVendor("1", "1");
        View reimburse = header(page, R.id.btnHeaderReImb);
        waitUntil("reimburse offered", () -> reimburse.getVisibility() == View.VISIBLE);
        reimburse.performClick();
        Dialog ask = tapVoucher(page, 301);
        // Reimburse mode asks for confirmation before acting.
        assertTrue(textsOf(ask.getWindow().getDecorView()).contains("Are you sure you want to reimburse the voucher?"));
        ask.findViewById(R.id.btnswapyes).performClick();
        waitUntil("reimbursed", () -> !backend.isRedeemed(301));
        // Reimbursing clears the redeemed flag, and GOLD's points read 900.
        assertEquals(900, backend.memberByEmail(GOLD).a_vpoints);

        synchronized (backend) { // the stand-in's own lock: fewer points than the reimburse price
            backend.memberByEmail(GOLD).a_vpoints = 60;
        }
        // A fresh page reads the lowered points.
        ServiceProviderActivity poorer = openVendor("1", "1");
        View ping = header(poorer, R.id.btnHeaderPing);
        // The ping button appearing marks the points check as done, after which reimburse must
        // stay hidden.
        waitUntil("points checked", () -> ping.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, header(poorer, R.id.btnHeaderReImb).getVisibility());
    }

    @Test
    public void callDialsTheFirstNumberAndShareSendsTheOutletLink() {
        member(DEMO);
        ServiceProviderActivity page = openVendor("1", "1");
        header(page, R.id.btnHeaderCall).performClick();
        // The call prompt shows the vendor's first number, and confirming dials it.
        assertTrue(shown().contains("Call Burger Bay?\n021-35870001"));
        latestDialog().findViewById(R.id.btnswapyes).performClick();
        // getNextStartedActivity consumes the intent, so the share check next sees only its own.
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:021-35870001", dial.getData().toString());

        header(page, R.id.btnHeaderShare).performClick();
        Intent share = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Fancy going to Burger Bay today? https://www.offers.example/outlets/Karachi/Burger_Bay",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void anIneligibleVoucherCanBeBoughtThroughTheCart() {
        member(DEMO);
        // These preferences enable buying one voucher at price 100.
        prefs().edit().putString("single_voucher_purchase", "1").putString("single_voucher_price", "100").commit();
        ServiceProviderActivity page = openVendor("1", "2");
        Dialog brand = tapVoucher(page, 102);
        TextView get = brand.findViewById(R.id.redeem_qr_button);
        // trim ignores padding around the button text.
        assertEquals("GET THIS VOUCHER", get.getText().toString().trim());
        get.performClick();
        Intent cart = shadowOf(page).getNextStartedActivity();
        assertEquals(CartActivity.class.getName(), cart.getComponent().getClassName());
        assertEquals("CartView", cart.getAction());
        // getIntExtra returns 0 when vcId is missing, which fails the check.
        assertEquals(102, cart.getIntExtra("vcId", 0));
        assertEquals("20% off Family Meal", cart.getStringExtra("vcName"));
        assertEquals("100", cart.getStringExtra("vcPrice"));
        // Leaving for the cart closes the brand dialog.
        assertFalse(brand.isShowing());
    }

    // The heart before the details have loaded (here they never do).
    @Test
    public void theHeartDoesNothingBeforeTheDetailsLoad() {
        member(DEMO);
        // With the backend stopped the details never load; the test passes if the heart tap throws
        // nothing.
        backend.stop();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceProviderActivity.class);
        intent.putExtra("sp_ID", "4");
        intent.putExtra("tabname", "1");
        ServiceProviderActivity page = Robolectric.buildActivity(ServiceProviderActivity.class, intent).setup().get();
        settle();
        page.findViewById(R.id.btnFav).performClick(); // ignored: nothing to mark yet
    }

    // The "MainView" start stores the profile and opens the vendor it carries.
    @Test
    public void theMainViewStartOpensTheVendorItCarries() {
        signedIn(DEMO);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceProviderActivity.class);
        intent.setAction("MainView");
        // The MainView start carries the member's tier and city and must store the city in the
        // profile.
        intent.putExtra("membershipID", String.valueOf(backend.memberByEmail(DEMO).membership_id));
        intent.putExtra("key_city_name", "Karachi");
        intent.putExtra("sp_ID", "4");
        intent.putExtra("tabname", "1");
        ServiceProviderActivity page = Robolectric.buildActivity(ServiceProviderActivity.class, intent).setup().get();
        TextView name = page.findViewById(R.id.txtSPName);
        waitUntil("vendor page", () -> "Glow Spa".equals(name.getText().toString()));
        assertEquals("Karachi", prefs().getString("profile_city_name", ""));
    }

    // An error reply that is not JSON (a gateway's page, or nothing) during a
    // redemption leaves the dialog, and the PIN can be sent again once the server is back.
    @Test
    public void aRedemptionErrorThatIsNotJsonLeavesThePinToSendAgain() throws Exception {
        member(DEMO);
        ServiceProviderActivity page = openVendor("1", "1");
        Dialog brand = tapVoucher(page, 101);
        brand.findViewById(R.id.redeem_button).performClick();
        EditText pin = brand.findViewById(R.id.dummy);
        for (String body : new String[] {"<html><body>502 Bad Gateway</body></html>", ""}) {
            // answerAll returns a counter of answered requests; both an HTML and an empty 502 are
            // tried.
            AtomicInteger asked = answerAll(502, body);
            pin.setText("1234");
            // Waits for the request to be answered, then lets the error handling run.
            waitUntil("gateway answered", () -> asked.get() > 0);
            settle();
        }
        stopCanned();
        // Points backend.url at the backend's own port again before the last try.
        System.setProperty("backend.url", "http://127.0.0.1:" + backend.port());
        // After both errors the dialog is still open and the voucher is not redeemed.
        assertTrue(brand.isShowing());
        assertFalse(backend.isRedeemed(101));
        // The same PIN entered again now redeems it.
        pin.setText("1234");
        TextView reference = brand.findViewById(R.id.referenceCode);
        waitUntil("redeemed", () -> reference.getText().length() > 0);
        assertTrue(backend.isRedeemed(101));
    }

    // ---- helpers ----------------------------------------------------------------------------

    /** What a sign-in leaves in preferences (SliderMainActivity's "home" block): token, tier, banner. */
    private void member(String email) {
        // Tier is the member's membership id; 3 gives banner GOLD, 2 gives RETAIL and any other
        // value FUSION.
        signedIn(email);
        int tier = backend.memberByEmail(email).membership_id;
        prefs().edit().putString("memberkeyid", String.valueOf(tier))
                .putString("banner_tag", tier == 3 ? "GOLD" : tier == 2 ? "RETAIL" : "FUSION").commit();
    }

    /** The vendor page as a vendor list's row opens it (GenericOfferListFragment): its intent and key_spID. */
    private ServiceProviderActivity openVendor(String spId, String offerId) {
        // key_spID is written before the activity is built, as the list row leaves it.
        prefs().edit().putString("key_spID", spId).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceProviderActivity.class);
        intent.putExtra("sp_ID", spId);
        intent.putExtra("tabname", offerId);
        ServiceProviderActivity page = Robolectric.buildActivity(ServiceProviderActivity.class, intent).setup().get();
        // A count above 1 means the header plus at least one voucher.
        waitUntil("vouchers listed", () -> fragment(page, SPOffersFragment.class) != null
                && fragment(page, SPOffersFragment.class).getView() != null
                && voucherList(page).getAdapter() != null && voucherList(page).getAdapter().getCount() > 1);
        return page;
    }

    /** The offers list (position 0 is the zoom header). */
    private static ListView voucherList(ServiceProviderActivity page) {
        // The zoom view wraps the ListView that holds both the header and the voucher rows.
        PullToZoomListViewEx zoom = fragment(page, SPOffersFragment.class).getView().findViewById(R.id.listPullToZoom);
        return zoom.getPullRootView();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T header(ServiceProviderActivity page, int id) {
        // Searches the list, where the header buttons live; a wrong type T fails with
        // ClassCastException at the caller.
        return (T) voucherList(page).findViewById(id);
    }

    /** Taps the voucher's row as drawn by the list and returns the dialog it opens. */
    private static Dialog tapVoucher(ServiceProviderActivity page, int voucherId) {
        ListView list = voucherList(page);
        int position = positionOf(list, voucherId);
        // Passes the voucher id as row id, matching what the list would report.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, voucherId);
        return latestDialog();
    }

    /** The voucher's row as the list draws it now. */
    private static View row(ServiceProviderActivity page, int voucherId) {
        ListView list = voucherList(page);
        // A null convertView makes the adapter build a fresh row from its current data.
        return list.getAdapter().getView(positionOf(list, voucherId), null, list);
    }

    private static int positionOf(ListView list, int voucherId) {
        // Starts at 1 to skip the zoom header, whose item is not voucher data.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            if (((CompanyDetails.Data.Vouchers.VoucherData) list.getAdapter().getItem(i)).getId() == voucherId) {
                return i;
            }
        }
        // An absent voucher fails the test with its id in the message.
        throw new AssertionError("voucher " + voucherId + " not listed");
    }

    private static String shown() {
        return textsOf(latestDialog().getWindow().getDecorView());
    }

    /** Arranges a voucher of vendor 1 already redeemed by the member with the vendor's PIN. */
    private void redeemedBefore(String email, int voucherId) throws Exception {
        // Redeems as the member with vendor 1's PIN 1234 through the API, then checks it took.
        postAs(email, "/api/redemption", "voucher_id=" + voucherId + "&vendor_id=1&pin=1234");
        assertTrue(backend.isRedeemed(voucherId));
    }
}
