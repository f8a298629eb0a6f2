/*
 * Robolectric tests that buy a voucher or a membership product through the four cart screens and
 * check the outcome both on screen (toasts, dialogs, loader visibility, started activities) and in
 * the backend's records (transactions, redemptions, points, membership). Each test signs a member
 * in through shared preferences, opens a cart with the same intent extras a vendor or shop screen
 * would send, clicks a payment radio button and the confirm button, and then plays the card page's
 * answer by calling the cart's listener directly. Asynchronous work is awaited with waitUntil and
 * settle before asserting. The wallet tests swap a cart's wallet client through reflection so that
 * the first order-status check answers PENDING.
 */
package com.fenradex.vouch365;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import co.foree.checkout.WebAppInterface;

import com.ecloud.pulltozoomview.PullToZoomListViewEx;
import com.fenradex.vouch365.Fragments.ProductFragment;
import com.fenradex.vouch365.Fragments.SPOffersFragment;
import com.fenradex.vouch365.Interfaces.WebService;
import com.fenradex.vouch365.Model.CompanyDetails;
import com.fenradex.vouch365.Model.EntrEasypayData;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Buying a voucher or a product on CartActivity (and its variants). */
public class PurchaseTest extends AppTestSupport {

    /** What the card page would send after a payment: the stand-in never does, so tests play it. */
    private static final WebAppInterface.CheckoutResponseModel PAID = new WebAppInterface.CheckoutResponseModel(1, "ref", "msg");

    private static final String DEMO = "demo@vouch365.example";
    private static final String RETAIL = "retail@vouch365.example";
    /**
     * The four cart variants that the loop tests run through one by one; they share no common
     * type, so fields are reached by name through the field helper.
     */
    private static final List<Class<? extends Activity>> CARTS =
            Arrays.asList(CartActivity.class, CartActivity1.class, CartActivity_post.class, CartActivity_put_post.class);

    @Test
    public void voucherCartShowsItemOffersPointsByBalanceAndNeedsAMethod() {
        // Tier "1" also sets banner_tag to FUSION (see signedInAs).
        signedInAs(DEMO, "1");
        // Voucher 101 at price 100; openVoucherCart returns only once the points check has hidden
        // the loader.
        CartActivity cart = openVoucherCart(CartActivity.class, 101, "Buy 1 Get 1 Free Burger");
        String texts = textsOf(cart.findViewById(R.id.lytView));
        assertTrue(texts, texts.contains("Burger Bay") && texts.contains("Buy 1 Get 1 Free Burger") && texts.contains("Rs. 100"));
        assertEquals(View.VISIBLE, cart.findViewById(R.id.lytPayePoints).getVisibility()); // 500 points >= 100

        // With no payment radio button chosen yet, confirming only shows a toast.
        cart.findViewById(R.id.txtconfirmpay).performClick();
        assertEquals("Choose a Payment Method!", ShadowToast.getTextOfLatestToast());

        // points for a voucher that is still usable: the backend refuses and the screen says why
        cart.findViewById(R.id.radioPoint).performClick();
        cart.findViewById(R.id.txtconfirmpay).performClick();
        // A refused points payment must not close the cart or change the balance, which the next
        // two lines check.
        waitUntil("refusal", () -> dialogShows("This voucher has not been redeemed yet."));
        assertFalse(cart.isFinishing());
        assertEquals(500, backend.memberByEmail(DEMO).a_vpoints);

        // A second sign-in replaces the session prefs, so the next cart runs its points check for
        // this member.
        signedInAs("friend@vouch365.example", "1"); // 0 points
        CartActivity poor = openVoucherCart(CartActivity.class, 401, "Buy 1 Get 1 Free Burger");
        // With zero points, which is less than the 100 price, the points option stays hidden.
        assertEquals(View.GONE, poor.findViewById(R.id.lytPayePoints).getVisibility());
    }

    @Test
    public void pointsReimburseFromTheVendorPageAndThePageSaysSo() throws Exception {
        signedInAs(RETAIL, "2");
        // The voucher must already be redeemed so that the vendor page offers buying it again.
        redeem(RETAIL, 201);
        Intent page = new Intent(RuntimeEnvironment.getApplication(), ServiceProviderActivity.class)
                .putExtra("sp_ID", "1").putExtra("tabname", "1");
        ServiceProviderActivity sp = Robolectric.buildActivity(ServiceProviderActivity.class, page).setup().get();
        SPOffersFragment offers = attached(sp, SPOffersFragment.class);
        // The pull-to-zoom view wraps the real ListView; the adapter is read from that inner list.
        ListView list = ((PullToZoomListViewEx) offers.getView().findViewById(R.id.listPullToZoom)).getPullRootView();
        // The count must be above 1 because the adapter also counts list header rows.
        waitUntil("vendor's vouchers", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        tapVoucher(list, 201); // redeemed, ad-compatible vendor: "get it again" goes to the cart

        // follow picks up the CartActivity that the tap on the vendor page started.
        CartActivity cart = follow(sp, CartActivity.class);
        waitUntil("points check", () -> cart.findViewById(R.id.lytLoader).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, cart.findViewById(R.id.lytPayePoints).getVisibility());
        cart.findViewById(R.id.radioPoint).performClick();
        cart.findViewById(R.id.txtconfirmpay).performClick();

        // The cart closing comes first, and the message is then expected on the vendor page's
        // dialog rather than the cart's.
        waitUntil("cart closes", cart::isFinishing);
        waitUntil("vendor page message", () -> dialogShows("Reimburse Voucher add successfully"));
        // Buying with points undoes the redemption and leaves this member at 200 points.
        assertFalse(backend.isRedeemed(201));
        assertEquals(200, backend.memberByEmail(RETAIL).a_vpoints);
    }

    @Test
    public void cardUnpaidRecordsNothingPaidRecordsAndAddsTheVoucher() throws Exception {
        signedInAs(RETAIL, "2");
        redeem(RETAIL, 201);
        // Voucher 201 was redeemed by this member just above, so the cart offers card payment for
        // it.
        CartActivity cart = openVoucherCart(CartActivity.class, 201, "Buy 1 Get 1 Free Burger");
        cart.findViewById(R.id.radioPayCard).performClick();
        cart.findViewById(R.id.txtconfirmpay).performClick();
        settle(); // the stand-in answers unpaid
        assertTrue(backend.transactions().isEmpty());
        assertTrue(backend.isRedeemed(201));
        assertFalse(cart.isFinishing());

        // listener is read directly on CartActivity; the other variants reach it through the field
        // helper.
        cart.listener.dataReceivedCallback(PAID); // the card page answers paid
        waitUntil("cart closes", cart::isFinishing);
        // Exactly one PAID record with card method "CC", amount "100" and this member, and the
        // voucher is no longer redeemed.
        Map<String, String> t = only(backend.transactions());
        assertEquals("PAID", t.get("transaction_status"));
        assertEquals("CC", t.get("payment_method"));
        assertEquals("100", t.get("transaction_amount"));
        assertEquals(RETAIL, t.get("member"));
        assertFalse(backend.isRedeemed(201));
    }

    @Test
    public void walletOrderStatusFailedClearsLoaderAndRecordsNothing() {
        signedInAs(DEMO, "1");
        CartActivity cart = openVoucherCart(CartActivity.class, 101, "Buy 1 Get 1 Free Burger");
        // Chooses the wallet option, which shows a confirmation dialog before anything is sent.
        cart.findViewById(R.id.radioEpaypoint).performClick();
        cart.findViewById(R.id.txtconfirmpay).performClick();
        Dialog processing = latestDialog();
        assertTrue(dialogShows("Processing! Easypaisa Wallet"));

        // The dialog's Yes starts the order-status check, shown by the loader becoming visible.
        processing.findViewById(R.id.abtnYes).performClick();
        View loader = cart.findViewById(R.id.lytLoader);
        assertEquals(View.VISIBLE, loader.getVisibility());
        waitUntil("order status", () -> loader.getVisibility() == View.GONE);
        settle();
        // The order-status request must not appear among the requests LoopbackOnly blocked, so it
        // went to the local server.
        assertFalse("order status asked off the stand-in", LoopbackOnly.blocked.toString().contains("easypaisa"));
        assertTrue(backend.transactions().isEmpty());
        assertFalse(cart.isFinishing());
    }

    @Test
    public void walletPendingStatusOffersTheCheckAgainAndNoAppTokenGoesToThePaymentHost() throws Exception {
        signedInAs(DEMO, "1");
        // The same wallet flow runs on every cart variant, each with its own wrapped client.
        for (Class<? extends Activity> screen : CARTS) {
            Activity cart = openVoucherCart(screen, 101, "Buy 1 Get 1 Free Burger");
            List<String> auths = new ArrayList<>();
            // Reads the cart's ewebService (a null value means read only), wraps it with
            // pendingFirst and writes the wrapper back before any click.
            field(cart, "ewebService", pendingFirst(field(cart, "ewebService", null), auths));
            cart.findViewById(R.id.radioEpaypoint).performClick();
            cart.findViewById(R.id.txtconfirmpay).performClick();
            Dialog processing = latestDialog();
            processing.findViewById(R.id.abtnYes).performClick();
            View loader = cart.findViewById(R.id.lytLoader);
            // The first status check answers PENDING, so the loader clears and a new copy of the
            // confirmation dialog appears.
            waitUntil(screen.getSimpleName() + " pending status", () -> loader.getVisibility() == View.GONE);
            assertTrue(latestDialog() != processing && dialogShows("Processing! Easypaisa Wallet")); // offered again

            latestDialog().findViewById(R.id.abtnYes).performClick(); // the stand-in answers FAILED
            // The second check goes to the real client; waiting for two recorded calls makes sure
            // it was sent.
            waitUntil("second status", () -> auths.size() == 2 && loader.getVisibility() == View.GONE);
            // Both status checks passed a null Authorization argument.
            assertEquals(Arrays.asList(null, null), auths);
            assertTrue(backend.transactions().isEmpty());
        }
    }

    @Test
    public void sessionCheckRefusedOrUnreachableStillClearsTheLoader() {
        // An expired session makes the session check refuse; every variant must still hide the
        // loader and the points option.
        prefs().edit().putString("user_session", "expired").commit();
        for (Class<? extends Activity> screen : CARTS) { // openVoucherCart waits for the loader to go
            assertEquals(View.GONE, openVoucherCart(screen, 101, "Buy 1 Get 1 Free Burger").findViewById(R.id.lytPayePoints).getVisibility());
        }
        // With the backend stopped, the loader wait inside openVoucherCart is the only check: the
        // failure path must still clear the loader.
        backend.stop();
        for (Class<? extends Activity> screen : CARTS) {
            openVoucherCart(screen, 101, "Buy 1 Get 1 Free Burger");
        }
    }

    @Test
    public void paidCardAnswerThatCannotBeRecordedSaysSo() throws Exception {
        signedInAs(DEMO, "1");
        // The carts are kept open so their listeners can be called after the backend stops.
        List<Activity> carts = new ArrayList<>();
        for (Class<? extends Activity> screen : CARTS) {
            Activity cart = openVoucherCart(screen, 101, "Buy 1 Get 1 Free Burger");
            cart.findViewById(R.id.radioPayCard).performClick();
            cart.findViewById(R.id.txtconfirmpay).performClick();
            carts.add(cart);
        }
        // Only two of the four variants write a pending record when the card page opens.
        waitUntil("pending records", () -> backend.transactions().size() == 2); // CartActivity1 and put_post
        settle();
        // Stopping the backend before the paid answer makes every record attempt fail.
        backend.stop();
        for (Activity cart : carts) {
            // Each variant declares its own listener field, read here by reflection.
            WebAppInterface.IOnDataReceived listener = field(cart, "listener", null);
            listener.dataReceivedCallback(PAID);
            waitUntil(cart.getClass().getSimpleName() + " failure message", () -> dialogShows("Internet Connection is disable"));
            // Dismissing the dialog makes sure the next cart's message is matched on a new dialog.
            latestDialog().dismiss();
        }
    }

    @Test
    public void productFromTheShopTabPaidActivatesMembershipAndOkLogsOut() {
        signedIn(DEMO);
        // The extras copy what the home screen receives after sign-in: member tier 1 (FUSION) and
        // a single voucher price of 100.
        Intent home = new Intent(RuntimeEnvironment.getApplication(), SliderMainActivity.class).setAction("home")
                .putExtra("membershipID", "1").putExtra("membershipName", "FUSION").putExtra("key_user_id", "1")
                .putExtra("key_user_email", DEMO).putExtra("key_city_name", "Karachi").putExtra("key_city_id", "1")
                .putExtra("single_voucher_price", "100");
        SliderMainActivity main = Robolectric.buildActivity(SliderMainActivity.class, home).setup().get();
        // The first product row is taken to be the retail membership checked below.
        RecyclerView products = attached(main, ProductFragment.class).rvProducts;
        waitUntil("products", () -> products.getChildCount() > 0);
        products.getChildAt(0).performClick();

        CartActivity cart = follow(main, CartActivity.class);
        String texts = textsOf(cart.findViewById(R.id.lytView));
        assertTrue(texts, texts.contains("Product Detail") && texts.contains("Retail Membership")
                && texts.contains("One year of RETAIL vouchers") && texts.contains("Rs. 1500"));
        // Product carts run no points check, so the loader is already hidden.
        assertEquals(View.GONE, cart.findViewById(R.id.lytLoader).getVisibility());

        cart.findViewById(R.id.radioPayCard).performClick();
        cart.findViewById(R.id.txtconfirmpay).performClick();
        settle(); // the stand-in answers unpaid
        // The card page's paid answer with order reference "ref" shows both the order message and
        // the activation message.
        cart.listener.dataReceivedCallback(PAID);
        waitUntil("order message", () -> dialogShows("Order ID :ref"));
        assertTrue(dialogShows("Membership key successfully active: RETAIL"));
        // The record carries product id "11" and the member's membership id becomes 2.
        assertEquals("11", only(backend.transactions()).get("product_id"));
        assertEquals(2, backend.memberByEmail(DEMO).membership_id);

        // The dialog's OK signs out: it starts PreSkipActivity and empties user_session.
        latestDialog().findViewById(R.id.abtnYes).performClick();
        Intent next = shadowOf(cart).getNextStartedActivity();
        assertEquals(PreSkipActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", prefs().getString("user_session", ""));
    }

    @Test
    public void putPostVariantRecordsPendingThenUpdatesToPaid() {
        signedInAs(DEMO, "1");
        // This variant writes a PENDING record first and updates that same record when paid.
        CartActivity_put_post cart = openVoucherCart(CartActivity_put_post.class, 101, "Buy 1 Get 1 Free Burger");
        cart.findViewById(R.id.radioPayCard).performClick();
        cart.findViewById(R.id.txtconfirmpay).performClick();
        // Waiting for the record before settle makes sure the PENDING row exists before the unpaid
        // answer is handled.
        waitUntil("pending record", () -> backend.transactions().size() == 1);
        settle(); // the stand-in answers unpaid: the record stays PENDING
        assertEquals("PENDING", only(backend.transactions()).get("transaction_status"));
        assertFalse(cart.isFinishing());

        cart.listener.dataReceivedCallback(PAID); // the card page answers paid
        waitUntil("cart closes", cart::isFinishing);
        Map<String, String> t = only(backend.transactions());
        assertEquals("PAID", t.get("transaction_status"));
        // The paid update stores the card page's reference as the transaction id.
        assertEquals("ref", t.get("transaction_id"));
    }

    @Test
    public void putPostVariantPaidProductShowsActivationWhoseOkLogsOut() { // mend 4: Logout() on the screen itself
        signedInAs(DEMO, "1");
        // Action ProCartView with pro* extras opens the cart for a product (id 12, price 3500)
        // instead of a voucher.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CartActivity_put_post.class).setAction("ProCartView")
                .putExtra("proID", "12").putExtra("proName", "Gold Membership")
                .putExtra("proDesc", "One year of every voucher").putExtra("proPrice", "3500");
        // No loader wait is needed here, because product carts run no points check.
        CartActivity_put_post cart = Robolectric.buildActivity(CartActivity_put_post.class, intent).setup().get();
        cart.findViewById(R.id.radioPayCard).performClick();
        cart.findViewById(R.id.txtconfirmpay).performClick();
        waitUntil("pending record", () -> backend.transactions().size() == 1);
        settle(); // the stand-in answers unpaid
        cart.listener.dataReceivedCallback(PAID);
        // On this variant the activation text differs from CartActivity's and does not name the
        // tier.
        waitUntil("activation message", () -> dialogShows("Dear Customer, Membership key successfully active."));
        assertEquals("PAID", only(backend.transactions()).get("transaction_status"));
        // Product 12 raises the member's membership id to 3.
        assertEquals(3, backend.memberByEmail(DEMO).membership_id);

        latestDialog().findViewById(R.id.abtnYes).performClick();
        assertEquals(PreSkipActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", prefs().getString("user_session", ""));
    }

    // ---- helpers --------------------------------------------------------------------------------

    /** A signed-in member's prefs as the session check leaves them. */
    private void signedInAs(String email, String tier) {
        // signedIn sets up the session; the prefs below add the member key and voucher settings
        // that the session check would store.
        signedIn(email);
        // Tier "1" yields banner_tag FUSION and any other tier yields RETAIL; single voucher
        // purchase is enabled at price 100.
        prefs().edit().putString("memberkeyid", tier).putString("banner_tag", tier.equals("1") ? "FUSION" : "RETAIL")
                .putString("single_voucher_purchase", "1").putString("single_voucher_price", "100").commit();
    }

    /** The cart as SPOffersFragment starts it for a voucher of vendor 1, once the points check is back. */
    private <T extends Activity> T openVoucherCart(Class<T> screen, int voucherId, String voucherName) {
        // The intent targets the given variant, so every cart variant is opened with the same
        // extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("vdName", "Burger Bay");
        intent.putExtra("vcName", voucherName);
        // Extras keep their Java types: vSpID and vcId are ints, while vcPrice and vtabName are
        // Strings.
        intent.putExtra("vSpID", 1);
        intent.putExtra("vcId", voucherId);
        intent.putExtra("vcPrice", "100");
        intent.putExtra("vtabName", "1");
        // Action CartView selects the voucher mode of the cart.
        intent.setAction("CartView");
        T cart = Robolectric.buildActivity(screen, intent).setup().get();
        // A cart opened with a session the backend accepts or refuses still clears the loader once
        // the check returns.
        waitUntil("points check", () -> cart.findViewById(R.id.lytLoader).getVisibility() == View.GONE);
        return cart;
    }

    /** Arranges a redeemed voucher through the backend's own redemption path (QR kind: no PIN). */
    private void redeem(String email, int voucherId) throws Exception {
        // For voucher 201 this posts voucher_id=201&vendor_id=1 as the given member.
        postAs(email, "/api/redemption", "voucher_id=" + voucherId + "&vendor_id=1");
        // Fails right away if the redemption did not take, instead of later in the test.
        assertTrue(backend.isRedeemed(voucherId));
    }

    private static void tapVoucher(ListView list, int voucherId) {
        // Starts past the header rows so that adapter positions line up with performItemClick
        // positions.
        for (int pos = list.getHeaderViewsCount(); pos < list.getAdapter().getCount(); pos++) {
            Object item = list.getAdapter().getItem(pos);
            if (item instanceof CompanyDetails.Data.Vouchers.VoucherData
                    && ((CompanyDetails.Data.Vouchers.VoucherData) item).getId() == voucherId) {
                // A fresh row view is built for the click, because the row may not be on screen.
                View row = list.getAdapter().getView(pos, null, list);
                // The position passed includes the headers, matching what the list's item click
                // listener receives.
                list.performItemClick(row, pos, list.getAdapter().getItemId(pos));
                return;
            }
        }
        // Reached only when no VoucherData with that id is listed.
        throw new AssertionError("voucher " + voucherId + " not listed");
    }

    /** The activity's fragment of the type, once its view exists. */
    private static <F extends Fragment> F attached(FragmentActivity activity, Class<F> type) {
        // The fragment is looked up again on each poll, since it may be added or recreated after
        // setup.
        waitUntil(type.getSimpleName(), () -> fragment(activity, type) != null && fragment(activity, type).getView() != null);
        return fragment(activity, type);
    }

    private static boolean dialogShows(String text) {
        Dialog d = latestDialog();
        // False when no dialog was ever shown or the latest one was closed; the text is matched as
        // a substring of all the texts in its window.
        return d != null && d.isShowing() && textsOf(d.getWindow().getDecorView()).contains(text);
    }

    /** Reads a cart's field, or sets it when a value is given (the carts share no type). */
    @SuppressWarnings("unchecked")
    private static <T> T field(Activity cart, String name, Object value) throws ReflectiveOperationException {
        // getDeclaredField looks only at the runtime class's own fields, not at inherited ones.
        java.lang.reflect.Field f = cart.getClass().getDeclaredField(name);
        // A null value means read only, so this helper cannot set a field to null.
        if (value != null) {
            f.set(cart, value);
        }
        // The value is read after any write, so callers get the new value back.
        return (T) f.get(cart);
    }

    /** The cart's wallet client with the first order status answered PENDING (the stand-in answers FAILED); records each check's Authorization. */
    @SuppressWarnings("unchecked")
    private static WebService pendingFirst(WebService real, List<String> auths) {
        // The status answer is parsed from JSON into EntrEasypayData with transaction_status
        // PENDING.
        EntrEasypayData pending = new Gson().fromJson("{description:'Order pending',transaction_status:'PENDING'}", EntrEasypayData.class);
        // Every call on the wrapper records its second argument first, so auths holds one entry
        // for each status check.
        return (WebService) Proxy.newProxyInstance(WebService.class.getClassLoader(), new Class<?>[]{WebService.class}, (p, m, a) -> {
            auths.add((String) a[1]);
            // From the second call on, the real client handles the call and its answer.
            if (auths.size() > 1) {
                return m.invoke(real, a);
            }
            // The first call gets a fake Call that takes its first argument as the Callback and
            // answers with the pending status.
            return Proxy.newProxyInstance(Call.class.getClassLoader(), new Class<?>[]{Call.class}, (call, cm, ca) -> {
                // Posting to the main looper delivers the answer later, as an enqueued call would,
                // rather than inside enqueue.
                new Handler(Looper.getMainLooper()).post(() ->
                        ((Callback<EntrEasypayData>) ca[0]).onResponse((Call<EntrEasypayData>) call, Response.success(pending)));
                return null;
            });
        });
    }

    private static Map<String, String> only(List<Map<String, String>> transactions) {
        // Fails unless there is exactly one transaction, so a duplicate record cannot go
        // unnoticed.
        assertEquals(1, transactions.size());
        return transactions.get(0);
    }
}
