/*
 * Runs a checkout screen for one voucher (chq "single") or one product (chq "pro") and completes
 * the purchase through whichever of three routes the radio flags select. The card route posts a
 * PENDING transaction, opens the checkout web view, and when its listener reports status "1" puts
 * a PAID record against the saved operationID. The points route sends a reimburse request. The
 * wallet route encrypts an order string, starts the Easypay checkout and lets the user re-query
 * order status from a dialog until it reads PAID. Voucher purchases end by broadcasting
 * "cartShopping" and finishing; product purchases end in a dialog whose Ok logs out.
 */
package com.fenradex.vouch365;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import co.foree.checkout.WebAppInterface;
import co.foree.checkout.WebViewParams;

import com.fenradex.vouch365.Common.CustomTextView;
import com.fenradex.vouch365.Common.WebServiceFactory;
import com.fenradex.vouch365.Common.WebServiceFactoryEP;
import com.fenradex.vouch365.Interfaces.WebService;
import com.fenradex.vouch365.Model.EntrEasypayData;
import com.fenradex.vouch365.Model.EntrEasypayPutTransaction;
import com.fenradex.vouch365.Model.EntrEasypayTransaction;
import com.fenradex.vouch365.Model.EntrError;
import com.fenradex.vouch365.Model.EntrSessionData;
import com.fenradex.vouch365.Model.EntrUserData;
import com.fenradex.vouch365.Model.EntrVoucherID;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import telenor.com.ep_v1_sdk.config.Easypay;

public class CartActivity_put_post extends BaseActivity implements View.OnClickListener {

    /**
     * Back arrow; its listener is attached at the end of onCreate and simply finishes the
     * activity.
     */
    private ImageView btnBack;
    protected WebService webService;
    private RadioButton radioPayCard, radioPoint, radioEpaypoint, radioMale, radioFemale;
    private RadioGroup radioGroup;
    /**
     * chq is "single" or "pro" depending on the Intent action and steers every later branch; the
     * three route flags hold "1" for the chosen payment route and "0" otherwise, and
     * onRadioButtonClicked keeps at most one of them at "1".
     */
    private String chq, rPayCard = "0", rPoint = "0",rePay = "0";
    /**
     * voucherId comes from the "vcId" extra with default 0; the reimburse call and the voucher
     * confirmation run only when it is above 0, so the product flow, which never sets it, skips
     * them.
     */
    private int voucherId, cursor = 0;
    /**
     * Holds the last successful reimburse response body.
     */
    private EntrUserData entrUserData;
    /**
     * The confirm view is the only view wired to onClick; the price views show the raw price
     * string prefixed with "Rs. ".
     */
    private TextView txtconfirmpay, txtCategory, txtTotalPrice, txtvouchername, txtpricedata, txtvendorname;
    private TextView txtsinglevoucher;
    /**
     * operationID is written by ForeePostPayTransaction from the posted transaction and read later
     * by the checkout listener to build the PUT path.
     */
    private int spID, operationID;
    /**
     * voucherPrice stays a String as read from the Intent; it is shown on screen, sent as the
     * transaction amount and embedded in the wallet order string without numeric parsing.
     */
    private String voucherName, voucherPrice, vendorName, proID, vtabName, mUrlEpay;
    /**
     * lytLoader is the loading overlay that every network path shows or hides.
     */
    private RelativeLayout lytLoader, lycView;
    /**
     * lytPayePoints holds the pay-with-points option, shown only when the session check finds
     * enough points.
     */
    private LinearLayout lytView, lytPayePoints;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Last error body parsed from a non-2xx response; shared by every callback in the class.
     */
    private EntrError entrError;
    /**
     * Last session response, used only to compare available points with the reimburse price.
     */
    private EntrSessionData entrSessionData;
    private Toolbar toolbar;
    /**
     * Kept so a new "Choose a Payment Method!" toast can cancel the previous one instead of
     * stacking.
     */
    private Toast toastobject;
    /**
     * Loader image whose background or image is swapped between the animated and static drawables
     * depending on API level and banner tag.
     */
    private AppCompatImageView imgLoader;
    /**
     * Reassigned each time the loader background is replaced; callbacks stop it only when
     * isRunning reports true.
     */
    private AnimationDrawable animationDrawable;
    private final ViewGroup rootParent = null;
    private Handler timer;
    private Runnable task;
    private CardView card_delivery;
    /**
     * Created in onCreate, then configured and started once per wallet attempt in EasypaisaPay.
     */
    private Easypay easypay;
    private Animation fadeOut;
    /**
     * Separate service instance from WebServiceFactoryEP, used only for the wallet order-status
     * query in getLoopChecking.
     */
    protected WebService ewebService;
    /**
     * Latest order-status body; its fields are copied into the transaction request once the status
     * reads PAID.
     */
    private EntrEasypayData entrEasypayData;
    private EntrEasypayTransaction entrEasypayTransaction;
    private EntrVoucherID entrVoucherID;
    private EntrEasypayPutTransaction entrEasypayPutTransaction;
    /**
     * Its bytes become the AES key, so the byte length must be 16, 24 or 32 or Cipher.init throws
     * InvalidKeyException, which is caught and leaves encryptedHashKey unchanged.
     */
    private String key = "YOUR_HASH_KEY_16";
    /**
     * One shared request object; JSONObject.put replaces existing keys, so a second checkout
     * attempt overwrites the earlier values rather than adding to them.
     */
    private JSONObject jsonObject = new JSONObject();
    /**
     * Built in the post-transaction success callback; building it with the layout and listener is
     * what opens the card checkout.
     */
    private WebViewParams webViewParams;
    /**
     * The mainLayout container handed to the checkout builder to host its web view.
     */
    private FrameLayout layout;
    /**
     * encryptedHashKey is filled by EasypaisaPay and passed into easypay.configure.
     */
    private String encryptedData, encryptedHashKey;


    /**
     * Fills the shared checkout request only for chqVal "single" or "pro"; any other value leaves
     * jsonObject as it was. The amount is voucherPrice and reference_number is the timestamp
     * string passed through ForeePostPayTransaction. Customer fields read pref with "" defaults,
     * so with no names stored consumer_name becomes a single space; with "Ali" and "Khan" it
     * becomes "Ali Khan".
     */
    private void initializeJSONObject(String chqVal, String ref) {
        if (chqVal.equals("single") || chqVal.equals("pro")) {
            try {
                jsonObject.put("key", "YOUR_FOREE_API_KEY");
                jsonObject.put("is_generated", "0");
                jsonObject.put("amount", voucherPrice);
                jsonObject.put("reference_number", String.valueOf(ref));
                jsonObject.put("customer_email_address", pref.getString("user_email", ""));
                jsonObject.put("customer_phone_number", pref.getString("user_phone", ""));
                jsonObject.put("consumer_name", pref.getString("user_fname", "") + " " + pref.getString("user_lname", ""));
                jsonObject.put("token", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before Init, because Init looks up every view by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        // Created before any route is chosen so EasypaisaPay can configure it at any time.
        easypay = new Easypay();
        // Binds all views; everything below that touches lytLoader, imgLoader or the text views
        // depends on this running first.
        Init();
        // Kept in webService; the requests in this class go through mWebService or ewebService
        // instead.
        webService = WebServiceFactory.getInstance();

        // The factory can throw NoSuchAlgorithmException or KeyManagementException; both are only
        // printed, leaving ewebService unassigned.
        try {
            ewebService = WebServiceFactoryEP.getInstance();
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (KeyManagementException e1) {
            e1.printStackTrace();
        }

        // The overlay stays up until the session check answers, or is hidden at once in the
        // product branch.
        lytLoader.setVisibility(View.VISIBLE);
        // On API 21 and above the animated loader is set as the background and started, replacing
        // the drawable Init took from getDrawable; below that a static vector is shown and
        // animationDrawable keeps whatever Init found.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            imgLoader.setBackgroundResource(R.drawable.animation_drawable_loader);
            animationDrawable = (AnimationDrawable) imgLoader.getBackground();
            animationDrawable.start();
        } else {
            imgLoader.setImageResource(R.drawable.vector_drawable_az);
        }

        if (getIntent() != null) {
            // Action "CartView" is the voucher flow: vendor, voucher, price and tab name come from
            // extras, chq becomes "single", and CheckPoints decides whether the points option is
            // offered.
            if (getIntent().getAction() != null && getIntent().getAction().equals("CartView")) {
                vendorName = getIntent().getStringExtra("vdName");
                spID = getIntent().getIntExtra("vSpID", 0);
                voucherId = getIntent().getIntExtra("vcId", 0);
                voucherName = getIntent().getStringExtra("vcName");
                voucherPrice = getIntent().getStringExtra("vcPrice");
                vtabName = getIntent().getStringExtra("vtabName");
                txtvendorname.setText(vendorName);
                txtvouchername.setText(voucherName);
                // A price extra of "250" shows as "Rs. 250"; a missing extra shows "Rs. null"
                // since string concatenation turns null into "null".
                txtpricedata.setText("Rs. " + voucherPrice);
                txtTotalPrice.setText("Rs. " + voucherPrice);
                chq = "single";
                // The loader is hidden inside CheckPoints' callbacks, not here.
                CheckPoints();
            } else if (getIntent().getAction() != null && getIntent().getAction().equals("ProCartView")) {
                // Relabels the header for products.
                txtsinglevoucher.setText("Product Detail");
                proID = getIntent().getStringExtra("proID");
                vendorName = getIntent().getStringExtra("proName");
                voucherName = getIntent().getStringExtra("proDesc");
                voucherPrice = getIntent().getStringExtra("proPrice");
                txtvendorname.setText(vendorName);
                txtvouchername.setText(voucherName);
                txtpricedata.setText("Rs. " + voucherPrice);
                txtTotalPrice.setText("Rs. " + voucherPrice);
                chq = "pro";
                // No request runs in this branch, so the loader is dismissed immediately.
                lytLoader.setVisibility(View.GONE);
                // Stops the animation only if it was started, avoiding a redundant stop.
                if (animationDrawable.isRunning()) {
                    animationDrawable.stop();
                    lytLoader.setVisibility(View.GONE);
                }
            }
            // Back simply closes this screen; nothing is broadcast.
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CartActivity_put_post.this.finish();
                }
            });
        }
    }

    /**
     * Looks up every view from activity_cart; must run after setContentView and before any field
     * below is used.
     */
    private void Init() {
        toolbar = (Toolbar) findViewById(R.id.toolbar2);
        // Loaded but only held in fadeOut.
        fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        imgLoader = (AppCompatImageView) findViewById(R.id.imgLoader);
        lytLoader = (RelativeLayout) findViewById(R.id.lytLoader);
        lycView = (RelativeLayout) findViewById(R.id.lycView);
        lytView = (LinearLayout) findViewById(R.id.lytView);
        // The cast requires imgLoader's src to be an AnimationDrawable or absent; a null drawable
        // casts to null without error.
        animationDrawable = (AnimationDrawable) imgLoader.getDrawable();

        txtCategory = (TextView) findViewById(R.id.txtCategory);
        txtvendorname = (TextView) findViewById(R.id.txtvendorname);
        txtvouchername = (TextView) findViewById(R.id.txtvouchername);
        txtpricedata = (TextView) findViewById(R.id.txtpricedata);
        radioPayCard = (RadioButton) findViewById(R.id.radioPayCard);
        radioPoint = (RadioButton) findViewById(R.id.radioPoint);
        radioEpaypoint = (RadioButton) findViewById(R.id.radioEpaypoint);
        btnBack = (ImageView) findViewById(R.id.btnBack);
        txtTotalPrice = (TextView) findViewById(R.id.txtTotalPrice);
        lytPayePoints = (LinearLayout) findViewById(R.id.lytPayePoints);
        txtconfirmpay = (TextView) findViewById(R.id.txtconfirmpay);
        // This activity is the click handler, so taps land in onClick's txtconfirmpay case.
        txtconfirmpay.setOnClickListener(this);
        layout = (FrameLayout) findViewById(R.id.mainLayout);
        txtsinglevoucher = (TextView) findViewById(R.id.txtsinglevoucher);
    }

    /**
     * Handles a click on one of the three payment radio buttons: the clicked route's flag becomes
     * "1" and the others' flags become "0", and the other buttons are unchecked. Example: PayCard
     * was selected and the user taps Point, giving rPayCard "0", rPoint "1", rePay "0" with
     * PayCard unchecked. A click that leaves the button unchecked changes nothing.
     */
    public void onRadioButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();
        switch (view.getId()) {
            case R.id.radioPayCard:
                if (checked) {
                    // Inside this branch the button is checked, so the ternary always yields "1".
                    rPayCard = radioPayCard.isChecked() ? "1" : "0";
                    rPoint = "0";
                    rePay = "0";
                    radioPoint.setChecked(false);
                    radioEpaypoint.setChecked(false);
                }
                break;
            case R.id.radioPoint:
                if (checked) {
                    rPayCard = "0";
                    rPoint = radioPoint.isChecked() ? "1" : "0";
                    rePay = "0";
                    radioPayCard.setChecked(false);
                    radioEpaypoint.setChecked(false);
                }
                break;

            case R.id.radioEpaypoint:
                if (checked) {
                    rPayCard = "0";
                    rPoint = "0";
                    rePay = radioEpaypoint.isChecked() ? "1" : "0";
                    radioPayCard.setChecked(false);
                    radioPoint.setChecked(false);
                }
                break;
        }
    }

    /**
     * Fetches the session with the stored token, which becomes "Bearer " alone when none is
     * stored. On a status-true body the points option is shown only when available points reach
     * the reimburse price: a_vpoints 500 against a price of 300 shows it, 200 hides it. An error
     * body with status false hides it; a status-true error body changes nothing.
     */
    public void CheckPoints() {
        String url = "https://api.cartapp.example/api/user";
        mWebService.getSession(url, "Bearer " + pref.getString("user_session", "")).enqueue(new Callback<EntrSessionData>() {
            @Override
            public void onResponse(Call<EntrSessionData> call, Response<EntrSessionData> response) {
                if (response.body() != null) {
                    entrSessionData = response.body();
                    if (entrSessionData.isStatus()) {
                        // Both values pass through String.valueOf before parseDouble, so numbers
                        // and numeric strings compare alike; a non-numeric value throws
                        // NumberFormatException.
                        if (Double.parseDouble(String.valueOf(entrSessionData.getData().getA_vpoints())) >= Double.parseDouble(String.valueOf(entrSessionData.getData().getAppConstants().getReimb_price()))) {
                            lytPayePoints.setVisibility(View.VISIBLE);
                        } else {
                            lytPayePoints.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // Non-2xx responses carry their JSON in errorBody, which is parsed into
                    // EntrError.
                    Gson gson = new Gson();
                    try {
                        entrError = gson.fromJson(response.errorBody().string(), EntrError.class);
                        if (entrError.isStatus()) {
                        } else {
                            lytPayePoints.setVisibility(View.GONE);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Reached after both the body and error branches, so the overlay is always cleared
                // once a response arrives.
                lytLoader.setVisibility(View.GONE);
                if (animationDrawable.isRunning()) {
                    animationDrawable.stop();
                    lytLoader.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<EntrSessionData> call, Throwable t) {
                // On a network failure the overlay is cleared and the points option keeps its
                // layout visibility.
                lytLoader.setVisibility(View.GONE);
                if (animationDrawable.isRunning()) {
                    animationDrawable.stop();
                    lytLoader.setVisibility(View.GONE);
                }
                t.printStackTrace();
            }
        });

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.txtconfirmpay:

                // The flags are checked in this order: card, points, wallet; at most one is "1",
                // so exactly one route runs or the toast appears.
                if (rPayCard.equals("1")) {

                    // Seconds since the epoch serve as transaction_id, order_id and the checkout
                    // reference number; for example 1234567890123 ms gives "1234567890". Two taps
                    // within the same second share one id.
                    final long timeStamp = System.currentTimeMillis() / 1000;
                    if(chq.equals("single")){

                        // The voucher body sends product_id as the integer 1; the product body
                        // sends proID as a String.
                        HashMap<String, Object> foreeRequestBody = new HashMap<String,Object>();

                        foreeRequestBody.put("product_id",1);
                        foreeRequestBody.put("store_id","1");
                        foreeRequestBody.put("store_name","ShopApp");
                        foreeRequestBody.put("msisdn","00000000000");
                        foreeRequestBody.put("transaction_id", String.valueOf(timeStamp));
                        foreeRequestBody.put("transaction_amount",String.valueOf(voucherPrice));
                        // Posted as PENDING; ForeePutPayTransaction later records PAID against the
                        // operation id returned for this post.
                        foreeRequestBody.put("transaction_status","PENDING");
                        foreeRequestBody.put("payment_method","CC");
                        foreeRequestBody.put("order_id",String.valueOf(timeStamp));
                        // order_datetime and paid_datetime are both taken now, before any payment.
                        foreeRequestBody.put("order_datetime", getCurrentlyDateTime());
                        foreeRequestBody.put("paid_datetime", String.valueOf(getCurrentlyDateTime()));
                        foreeRequestBody.put("provider","Foree");

                        // "CC" is required here because ForeePostPayTransaction opens the checkout
                        // for vouchers only when the type is "CC"; the timestamp becomes the
                        // reference number and the message starts empty.
                        ForeePostPayTransaction("CC",foreeRequestBody,"single",String.valueOf(timeStamp),"");
                    }
                    else if(chq.equals("pro")) {

                        HashMap<String, Object> foreeRequestBody = new HashMap<String,Object>();

                        foreeRequestBody.put("product_id",proID);
                        foreeRequestBody.put("store_id","1");
                        foreeRequestBody.put("store_name","ShopApp");
                        foreeRequestBody.put("msisdn","00000000000");
                        foreeRequestBody.put("transaction_id", String.valueOf(timeStamp));
                        foreeRequestBody.put("transaction_amount",String.valueOf(voucherPrice));
                        foreeRequestBody.put("transaction_status","PENDING");
                        foreeRequestBody.put("payment_method","CC");
                        foreeRequestBody.put("order_id",String.valueOf(timeStamp));
                        foreeRequestBody.put("order_datetime", getCurrentlyDateTime());
                        foreeRequestBody.put("paid_datetime", String.valueOf(getCurrentlyDateTime()));
                        foreeRequestBody.put("provider","Foree");

                        // The product branch of ForeePostPayTransaction ignores the type, so an
                        // empty one is enough.
                        ForeePostPayTransaction("",foreeRequestBody,"pro",String.valueOf(timeStamp),"");
                    }



                } else if (rPoint.equals("1")) {
                    // Points are redeemed only for a voucher; in the product flow voucherId is 0
                    // and the tap does nothing.
                    if (voucherId > 0) {
                        voucherReImb(String.valueOf(voucherId), "reimburse", "","");
                    }

                }
                else if (rePay.equals("1")) {
                    // The wallet route always uses type "MA", which getLoopChecking requires
                    // before it builds the PAID transaction.
                    EasypaisaPay("MA",chq);
                }


                else {
                    // Cancelling the earlier toast keeps repeated taps from queuing messages.
                    if (toastobject != null) {
                        toastobject.cancel();
                    }
                    toastobject = Toast.makeText(CartActivity_put_post.this, "Choose a Payment Method!", Toast.LENGTH_SHORT);
                    toastobject.show();
                }
                break;
        }
    }

    /**
     * Posts voucher_id to the reimburse endpoint with the stored session token. On a status-true
     * body and epay "reimburse" it broadcasts "cartShopping" with only vtype-reimburse filled, so
     * the receiver can tell the route apart, then finishes. A status-false error body shows its
     * message; a network failure is only printed.
     */
    public void voucherReImb(final String voucherId, final String epay, final String referenceNum,final String messageCC) {
        String url = "https://api.cartapp.example/api/request/reimbers";
        HashMap<String, String> body = new HashMap<>();
        body.put("voucher_id", voucherId);

        mWebService.ReimburseVoucher(url, "Bearer " + pref.getString("user_session", ""), body).enqueue(new Callback<EntrUserData>() {
            @Override
            public void onResponse(Call<EntrUserData> call, Response<EntrUserData> response) {
                if (response.body() != null) {
                    entrUserData = response.body();
                    if (entrUserData.isStatus()) {
                        if (epay.equals("reimburse")) {
                            // The CC and MA extras are sent as empty strings rather than left out,
                            // so the receiver always finds all three keys.
                            Intent in = new Intent("cartShopping");
                            in.putExtra("vtype-reimburse", "ReimburseVoucher");
                            in.putExtra("vtype-MA", "");
                            in.putExtra("vtype-CC", "");
                            // LocalBroadcastManager delivers only inside this app process; the
                            // activity finishes right after sending.
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(in);
                            finish();
                        }
                    }
                } else {
                    Gson gson = new Gson();
                    try {
                        entrError = gson.fromJson(response.errorBody().string(), EntrError.class);
                        if (entrError.isStatus()) {
                        } else {
                            AlertMessgeBox(entrError.getMessage(), false);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<EntrUserData> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Starts a wallet payment for chq "single" or "pro"; any other value does nothing. The order
     * string is AES-encrypted with key and Base64-encoded, then handed to easypay.configure before
     * checkout. The same seconds timestamp is the orderRefNum inside the encrypted string, the
     * order reference passed to checkout, and the id later used for the status query.
     */
    private void EasypaisaPay(final String payType, final String chqVal) {
        long timeStamp;
        // Both branches are the same, apart from chqVal passing on the product choice to the
        // status check.
        if (chqVal.equals("single")) {
            timeStamp = System.currentTimeMillis() / 1000;
            // Request hash expected by the Easypay SDK: AES-encrypted, Base64-encoded parameter string
            String data = "amount=" + voucherPrice + "&orderRefNum=" + String.valueOf(timeStamp) + "&paymentMethod=InitialRequest&storeId=YOUR_STORE_ID&timeStamp=" + getCurrentlyDateTime();

            // API 26 and above use java.util.Base64's MIME encoder, which breaks lines every 76
            // characters with CRLF; older devices use android.util.Base64.DEFAULT, which breaks
            // with LF. For a 100-byte order string, PKCS5 padding gives 112 ciphertext bytes and
            // 152 Base64 characters, split over two lines.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                try {
                    Cipher cipher = null;
                    cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                    cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"));
                    // If encryption throws, the exception is printed and encryptedHashKey keeps
                    // its previous value, null on the first attempt, and configure still runs with
                    // it.
                    encryptedHashKey = Base64.getMimeEncoder().encodeToString(cipher.doFinal(data.getBytes()));
                } catch (NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException | InvalidKeyException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Cipher cipher = null;
                    cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                    cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"));
                    encryptedHashKey = android.util.Base64.encodeToString(cipher.doFinal(data.getBytes()), android.util.Base64.DEFAULT);
                } catch (NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException | InvalidKeyException e) {
                    e.printStackTrace();
                }
            }

            // The boolean and payType are passed straight to the SDK; payType is "MA" from
            // onClick.
            easypay.configure(CartActivity_put_post.this, "YOUR_STORE_ID", "ShopApp", "", "", encryptedHashKey, "https://easypay.easypaisa.com.pk/easypay-service/rest", true,payType);

            // Amount and order reference must match the encrypted string, which uses the same
            // voucherPrice and timestamp.
            easypay.checkout(CartActivity_put_post.this, "", "", String.valueOf(timeStamp), String.valueOf(voucherPrice));
            // The dialog appears right after checkout starts; its Ok triggers the first
            // order-status query.
            AlertMessgeBoxEPay("Processing! Easypaisa Wallet", String.valueOf(timeStamp), payType,chqVal);

        } else if (chqVal.equals("pro")) {
            timeStamp = System.currentTimeMillis() / 1000;
            String data =   "amount=" + voucherPrice + "&orderRefNum=" + String.valueOf(timeStamp) + "&paymentMethod=InitialRequest&storeId=YOUR_STORE_ID&timeStamp=" + getCurrentlyDateTime();

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                try {
                    Cipher cipher = null;
                    cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                    cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"));
                    encryptedHashKey = Base64.getMimeEncoder().encodeToString(cipher.doFinal(data.getBytes()));
                } catch (NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException | InvalidKeyException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Cipher cipher = null;
                    cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                    cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"));
                    encryptedHashKey = android.util.Base64.encodeToString(cipher.doFinal(data.getBytes()), android.util.Base64.DEFAULT);
                } catch (NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException | InvalidKeyException e) {
                    e.printStackTrace();
                }
            }

            easypay.configure(CartActivity_put_post.this, "YOUR_STORE_ID", "ShopApp", "", "", encryptedHashKey, "https://easypay.easypaisa.com.pk/easypay-service/rest", true, payType);

            easypay.checkout(CartActivity_put_post.this, "", "", String.valueOf(timeStamp), String.valueOf(voucherPrice));
            AlertMessgeBoxEPay("Processing! Easypaisa Wallet", String.valueOf(timeStamp), payType, chqVal);

        }
    }

    /**
     * Shows a non-cancelable dialog, so Ok is the only way out; Ok queries the order status for
     * orderID and then dismisses. getLoopChecking shows this dialog again while the status stays
     * PENDING, so the user can keep checking by pressing Ok.
     */
    public void AlertMessgeBoxEPay(String message, final String orderID, final String type, final String chqVal) {
        final Dialog dialog = new Dialog(CartActivity_put_post.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_family_message);
        dialog.setCancelable(false);

        LinearLayout lytAlt1, lytAlt2, lytAlertFriendRemove;
        SimpleDraweeView profileImg;
        Button btnYes;
        TextView txtmessage;
        CardView crd2;
        RelativeLayout lyrDialog;

        lytAlt1 = (LinearLayout) dialog.findViewById(R.id.lyalt1);
        lytAlt2 = (LinearLayout) dialog.findViewById(R.id.lyalt2);
        lytAlertFriendRemove = (LinearLayout) dialog.findViewById(R.id.alert_friend_remove);
        lyrDialog = (RelativeLayout) dialog.findViewById(R.id.lyrDialog);

        profileImg = (SimpleDraweeView) dialog.findViewById(R.id.profileImg);

        txtmessage = (CustomTextView) dialog.findViewById(R.id.txtmessage);
        btnYes = (Button) dialog.findViewById(R.id.abtnYes);

        crd2 = dialog.findViewById(R.id.crd2);

        // Set visible just before the check, so the branch below always runs.
        lytAlertFriendRemove.setVisibility(View.VISIBLE);
        if (lytAlertFriendRemove.getVisibility() == View.VISIBLE) {

            lytAlt1.setVisibility(View.GONE);
            lytAlt2.setVisibility(View.VISIBLE);
            profileImg.setVisibility(View.GONE);
            // The card behind the message is always red here.
            crd2.setBackgroundResource(R.color.errorRed);

            btnYes.setText("Ok");
            txtmessage.setText(message);
            btnYes.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    // The query starts before the dismiss; its loader appears on the activity
                    // underneath.
                    getLoopChecking(orderID, type, chqVal);
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
    }

    /**
     * Shows the loader, gold or plain by banner_tag, then queries wallet order status for orderId.
     * PAID with type "MA" copies the returned fields into a transaction request and calls
     * EPayTransaction. PENDING re-opens the dialog so the user can ask again. Any other status, a
     * missing description or a failed call only clears the loader, and an empty body also shows a
     * toast.
     */
    private void getLoopChecking(final String orderId, final String type, final String chqVal) {
        lytLoader.setVisibility(View.VISIBLE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Only the exact tag "GOLD" selects the gold animation or vector; any other value,
            // including the "" default, gets the plain loader.
            if (pref.getString("banner_tag", "").equals("GOLD")) {
                imgLoader.setBackgroundResource(R.drawable.animation_drawable_gloader);
                animationDrawable = (AnimationDrawable) imgLoader.getBackground();
                animationDrawable.start();
            } else {
                imgLoader.setBackgroundResource(R.drawable.animation_drawable_loader);
                animationDrawable = (AnimationDrawable) imgLoader.getBackground();
                animationDrawable.start();
            }
        } else {
            if (pref.getString("banner_tag", "").equals("GOLD")) {
                imgLoader.setImageResource(R.drawable.vector_drawable_az52);
            } else {
                imgLoader.setImageResource(R.drawable.vector_drawable_az);
            }
        }

        // The order id is appended as the last path segment, so order "1234567890" is looked up by
        // that exact string.
        String url = "https://easypay.easypaisa.com.pk/easypay-service/rest/v1/order-status/YOUR_ACCOUNT_NUM/" + orderId;

        // No Authorization header: the member's session token is for the app's own backend, not the payment host
        ewebService.geteasypay(url, null).enqueue(new Callback<EntrEasypayData>() {
            @Override
            public void onResponse(Call<EntrEasypayData> call, Response<EntrEasypayData> response) {
                if (response.body() != null) {
                    entrEasypayData = response.body();
                    // A null description is treated as no usable status: the loader is cleared and
                    // nothing else happens.
                    if (entrEasypayData.getDescription() != null) {
                        // Only the exact string "PAID" counts as settled.
                        if (entrEasypayData.getTransaction_status().equals("PAID")) {
                            lytLoader.setVisibility(View.GONE);
                            if (animationDrawable.isRunning()) {
                                animationDrawable.stop();
                                lytLoader.setVisibility(View.GONE);
                            }
                            if (chqVal.equals("single")) {
                                // The request is built only for type "MA"; any other type clears
                                // the loader and stops here.
                                if (type.equals("MA")) {
                                    HashMap<String, Object> EPayRequestBody = new HashMap<String, Object>();

                                    // Vouchers send product_id 1 and products send proID, matching
                                    // the card route's bodies.
                                    EPayRequestBody.put("product_id", 1);
                                    EPayRequestBody.put("store_id", entrEasypayData.getStore_id());
                                    EPayRequestBody.put("store_name", entrEasypayData.getStore_name());
                                    EPayRequestBody.put("msisdn", entrEasypayData.getMsisdn());
                                    // Unlike the card route, every value comes from the provider's
                                    // status response rather than from local timestamps.
                                    EPayRequestBody.put("transaction_id", entrEasypayData.getTransaction_id());
                                    EPayRequestBody.put("transaction_amount", entrEasypayData.getTransaction_amount());
                                    EPayRequestBody.put("transaction_status", entrEasypayData.getTransaction_status());
                                    EPayRequestBody.put("payment_method", entrEasypayData.getPayment_method());
                                    EPayRequestBody.put("order_id", entrEasypayData.getOrder_id());
                                    EPayRequestBody.put("order_datetime", entrEasypayData.getOrder_datetime());
                                    EPayRequestBody.put("paid_datetime", entrEasypayData.getPaid_datetime());
                                    // provider is sent empty for wallet payments.
                                    EPayRequestBody.put("provider","");

                                    // Reference and message are empty because the "MA"
                                    // confirmation does not use them.
                                    EPayTransaction(type, EPayRequestBody, chqVal,"","");
                                }
                            } else if (chqVal.equals("pro")) {
                                if (type.equals("MA")) {
                                    HashMap<String, Object> EPayRequestBody = new HashMap<String, Object>();

                                    EPayRequestBody.put("product_id", proID);
                                    EPayRequestBody.put("store_id", entrEasypayData.getStore_id());
                                    EPayRequestBody.put("store_name", entrEasypayData.getStore_name());
                                    EPayRequestBody.put("msisdn", entrEasypayData.getMsisdn());
                                    EPayRequestBody.put("transaction_id", entrEasypayData.getTransaction_id());
                                    EPayRequestBody.put("transaction_amount", entrEasypayData.getTransaction_amount());
                                    EPayRequestBody.put("transaction_status", entrEasypayData.getTransaction_status());
                                    EPayRequestBody.put("payment_method", entrEasypayData.getPayment_method());
                                    EPayRequestBody.put("order_id", entrEasypayData.getOrder_id());
                                    EPayRequestBody.put("order_datetime", entrEasypayData.getOrder_datetime());
                                    EPayRequestBody.put("paid_datetime", entrEasypayData.getPaid_datetime());
                                    EPayRequestBody.put("provider","");

                                    EPayTransaction(type, EPayRequestBody, chqVal,"","");
                                }
                            }
                        } else { // FAILED, or not settled yet
                            // The loader is cleared first, whatever the non-PAID status turns out
                            // to be.
                            lytLoader.setVisibility(View.GONE);
                            if (animationDrawable.isRunning()) {
                                animationDrawable.stop();
                                lytLoader.setVisibility(View.GONE);
                            }
                            if (entrEasypayData.getTransaction_status().equals("PENDING")) { // check again once the wallet payment is done
                                AlertMessgeBoxEPay("Processing! Easypaisa Wallet", orderId, type, chqVal);
                            }
                        }
                    } else {
                        lytLoader.setVisibility(View.GONE);
                        if (animationDrawable.isRunning()) {
                            animationDrawable.stop();
                            lytLoader.setVisibility(View.GONE);
                        }
                    }
                } else {
                    lytLoader.setVisibility(View.GONE);
                    if (animationDrawable.isRunning()) {
                        animationDrawable.stop();
                        lytLoader.setVisibility(View.GONE);
                    }
                    Toast.makeText(CartActivity_put_post.this, "Not data found!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<EntrEasypayData> call, Throwable t) {
                lytLoader.setVisibility(View.GONE);
                if (animationDrawable.isRunning()) {
                    animationDrawable.stop();
                    lytLoader.setVisibility(View.GONE);
                }
                t.printStackTrace();
            }
        });
    }


    /*Post Transaction */

    public void EPayTransaction(final String ePayType, final HashMap<String, Object> body, final String chqVal,final String referenceNum,final String messageCC) {
        // Posts the settled wallet transaction. On a status-true body, voucher purchases confirm
        // the voucher through ADNewVoucher, passing reference and message for "CC" and empty
        // strings for "MA", and only when voucherId is above 0. Product purchases show the success
        // dialog whose Ok logs out. A status-false error body shows its message, and a network
        // failure shows the connection dialog.
        String url = "https://api.cartapp.example/api/post-transaction";
        mWebService.EpayTransData(url, "Bearer " + pref.getString("user_session", ""), body).enqueue(new Callback<EntrEasypayTransaction    >() {
            @Override
            public void onResponse(Call<EntrEasypayTransaction> call, Response<EntrEasypayTransaction> response) {
                if (response.body() != null) {
                    entrEasypayTransaction = response.body();
                    if (entrEasypayTransaction.isStatus()) {
                        if (chqVal.equals("single")) {
                            if (ePayType.equals("CC")) {
                                if (voucherId > 0) {
                                    // Integer.parseInt(String.valueOf(voucherId)) yields the same
                                    // int, for example 42 stays 42.
                                    ADNewVoucher(Integer.parseInt(String.valueOf(voucherId)), "CC",String.valueOf(referenceNum),String.valueOf(messageCC));
                                }
                            } else if (ePayType.equals("MA")) {
                                if (voucherId > 0) {
                                    ADNewVoucher(Integer.parseInt(String.valueOf(voucherId)), "MA","","");
                                }
                            }
                        } else if (chqVal.equals("pro")) {
                            // Arguments false and true give a red header and an Ok that logs out.
                            AlertMessgeBoxPro("Dear Customer, Membership key successfully active.", false, true);
                        }
                    }
                } else {
                    Gson gson = new Gson();
                    try {
                        entrError = gson.fromJson(response.errorBody().string(), EntrError.class);
                        if (entrError.isStatus()) {
                        } else {
                            AlertMessgeBox(entrError.getMessage(), false);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<EntrEasypayTransaction> call, Throwable t) {
                connectionDetector.showAlertDialog(CartActivity_put_post.this, "Internet Connection",
                        "Internet Connection is disable", false);
                t.printStackTrace();
            }
        });
    }


    /**
     * Builds the shared message dialog. header picks the card color, gold-grey when true and red
     * when false. isLogout true makes Ok log out when a connection is available, otherwise show
     * the connection dialog; false makes Ok only dismiss. In this class it is always called with
     * false and true.
     */
    public void AlertMessgeBoxPro(String message, boolean header, boolean isLogout) {
        final Dialog dialog = new Dialog(CartActivity_put_post.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_family_message);
        dialog.setCancelable(false);

        LinearLayout lytAlt1, lytAlt2, lytAlertFriendRemove;
        SimpleDraweeView profileImg;
        Button btnYes;
        TextView txtmessage;
        CardView crd2;
        RelativeLayout lyrDialog;

        lytAlt1 = (LinearLayout) dialog.findViewById(R.id.lyalt1);
        lytAlt2 = (LinearLayout) dialog.findViewById(R.id.lyalt2);
        lytAlertFriendRemove = (LinearLayout) dialog.findViewById(R.id.alert_friend_remove);
        lyrDialog = (RelativeLayout) dialog.findViewById(R.id.lyrDialog);

        profileImg = (SimpleDraweeView) dialog.findViewById(R.id.profileImg);

        txtmessage = (CustomTextView) dialog.findViewById(R.id.txtmessage);
        btnYes = (Button) dialog.findViewById(R.id.abtnYes);

        crd2 = dialog.findViewById(R.id.crd2);

        // The "GOLD" tag swaps both backgrounds and tints the message text.
        if (pref.getString("banner_tag", "").equals("GOLD")) {
            lyrDialog.setBackgroundResource(R.drawable.background_redeem_gold_button);
            lytAlertFriendRemove.setBackgroundResource(R.drawable.background_redeem_gold_button);
            txtmessage.setTextColor(Color.parseColor("#C59508"));
        }

        // Set visible just before the check, so the branch below always runs.
        lytAlertFriendRemove.setVisibility(View.VISIBLE);
        if (lytAlertFriendRemove.getVisibility() == View.VISIBLE) {

            lytAlt1.setVisibility(View.GONE);
            lytAlt2.setVisibility(View.VISIBLE);
            profileImg.setVisibility(View.GONE);
            if (header) {
                crd2.setBackgroundResource(R.color.gold_grey);
            } else {
                crd2.setBackgroundResource(R.color.errorRed);
            }
            if (isLogout) {
                txtmessage.setText(message);
                btnYes.setText("Ok");
                btnYes.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        // Ok checks connectivity first; without it, the connection dialog appears
                        // and the dialog still closes.
                        if (connectionDetector.isConnectingToInternet()) {
                            Logout();
                        } else {
                            connectionDetector.showAlertDialog(CartActivity_put_post.this, "Internet Connection",
                                    "Internet Connection is disable", false);
                        }
                        dialog.dismiss();
                    }
                });
            } else {
                txtmessage.setText(message);
                btnYes.setText("Ok");
                btnYes.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {

                        dialog.dismiss();
                    }
                });
            }
        }
        dialog.show();
    }

    /**
     * Confirms the voucher with a GET carrying voucher_id in the query, so vId 42 sends
     * "voucher_id=42". On a status-true body, "MA" broadcasts "cartShopping" with vtype-MA
     * "EasyPay". "CC" broadcasts vtype-CC "ForeePay" plus the order id and message extras. Either
     * way it then finishes; any other epay value sends nothing and the screen stays open.
     */
    public void ADNewVoucher(int vId, final String epay, final String orderID, final String message) {
        String url = "https://api.cartapp.example/api/user/ad-confimation?voucher_id=" + vId;
        mWebService.getVoucherID(url, "Bearer " + pref.getString("user_session", "")).enqueue(new Callback<EntrVoucherID>() {
            @Override
            public void onResponse(Call<EntrVoucherID> call, Response<EntrVoucherID> response) {
                if (response.body() != null) {
                    entrVoucherID = response.body();
                    if (entrVoucherID.isStatus()) {
                        // The Intent is created before the branch but sent only inside it.
                        Intent in = new Intent("cartShopping");
                        if (epay.equals("MA")) {
                            in.putExtra("vtype-reimburse", "");
                            in.putExtra("vtype-MA", "EasyPay");
                            in.putExtra("vtype-CC", "");
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(in);
                            finish();
                        } else if (epay.equals("CC")) {
                            in.putExtra("vtype-reimburse", "");
                            in.putExtra("vtype-MA", "");
                            in.putExtra("vtype-CC", "ForeePay");
                            // Only the card route adds the order id and checkout message, which
                            // ForeePutPayTransaction takes from the checkout callback.
                            in.putExtra("vtype-CC-OrderId",orderID);
                            in.putExtra("vtype-CC-messge",message);

                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(in);
                            finish();
                        }
                    }
                } else {
                    Gson gson = new Gson();
                    try {
                        entrError = gson.fromJson(response.errorBody().string(), EntrError.class);
                        if (entrError.isStatus()) {
                        } else {
                            AlertMessgeBox(entrError.getMessage(), false);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<EntrVoucherID> call, Throwable t) {
                // A failed confirmation shows the connection dialog but leaves the screen open, so
                // the payment is recorded while the voucher remains unconfirmed on this screen.
                connectionDetector.showAlertDialog(CartActivity_put_post.this, "Internet Connection",
                        "Internet Connection is disable", false);
                t.printStackTrace();
            }
        });
    }

    /**
     * Receives the card checkout result. As a field initializer it exists before onCreate, and it
     * reads chq and operationID only when a result arrives, so it sees the values set by the
     * latest ForeePostPayTransaction. Status "1" records the payment as PAID; any other status
     * shows the returned message as a toast.
     */
    WebAppInterface.IOnDataReceived listener = new WebAppInterface.IOnDataReceived() {
        @Override
        public void dataReceivedCallback(WebAppInterface.CheckoutResponseModel checkoutResponseModel) {
            // String.valueOf makes a numeric 1 and a string "1" compare the same.
            if (String.valueOf(checkoutResponseModel.getStatus()).equals("1")) {
                if (chq.equals("single")) {
                    // The reference number and message from the checkout travel through the PUT
                    // into the voucher confirmation broadcast.
                    ForeePutPayTransaction("CC", operationID, "single", String.valueOf(checkoutResponseModel.getReferenceNumber()), String.valueOf(checkoutResponseModel.getMessage()));
                } else if (chq.equals("pro")) {
                    ForeePutPayTransaction("", operationID, "pro", String.valueOf(checkoutResponseModel.getReferenceNumber()), String.valueOf(checkoutResponseModel.getMessage()));
                }
            } else {
                Toast.makeText(CartActivity_put_post.this, String.valueOf(checkoutResponseModel.getMessage()), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onErrorCallback(String errorMessage) {
            Toast.makeText(CartActivity_put_post.this, errorMessage, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Posts the PENDING card transaction. On a status-true body it fills jsonObject, builds the
     * checkout web view in layout with the listener, and stores the operation id from the nested
     * response in operationID. For vouchers this happens only when ePayType is "CC"; products skip
     * the type check. Error bodies with status false show their message, and a network failure is
     * only printed, so the user sees no checkout.
     */
    public void ForeePostPayTransaction(final String ePayType, final HashMap<String, Object> body, final String chqVal,final String referenceNum,final String message) {
        String url = "https://api.cartapp.example/api/post-transaction";
        mWebService.EpayTransData(url, "Bearer " + pref.getString("user_session", ""), body).enqueue(new Callback<EntrEasypayTransaction    >() {
            @Override
            public void onResponse(Call<EntrEasypayTransaction> call, Response<EntrEasypayTransaction> response) {
                if (response.body() != null) {
                    entrEasypayTransaction = response.body();
                    if (entrEasypayTransaction.isStatus()) {
                        if (chqVal.equals("single")) {
                            if (ePayType.equals("CC")) {
                                // Uses the chq field, not chqVal, so the request reflects the
                                // screen's current mode.
                                initializeJSONObject(chq,referenceNum);
                                webViewParams = new WebViewParams.WebViewParamsBuilder(CartActivity_put_post.this)
                                        .setLayout(layout)
                                        .setListener(listener)
                                        .setIsProduction(true)
                                        .setJSONObject(jsonObject)
                                        .build();

                                // The id goes through String.valueOf and parseInt, so 57 or "57"
                                // becomes 57 and a non-numeric id throws NumberFormatException; it
                                // is assigned after build(), and the listener reads it only when
                                // the checkout reports back.
                                operationID = Integer.parseInt(String.valueOf(entrEasypayTransaction.getData().getPosted_transaction().getData().getOperation().getId()));
                            }
                        } else if (chqVal.equals("pro")) {
                            initializeJSONObject(chq,referenceNum);
                            webViewParams = new WebViewParams.WebViewParamsBuilder(CartActivity_put_post.this)
                                    .setLayout(layout)
                                    .setListener(listener)
                                    .setIsProduction(true)
                                    .setJSONObject(jsonObject)
                                    .build();
                            operationID = Integer.parseInt(String.valueOf(entrEasypayTransaction.getData().getPosted_transaction().getData().getOperation().getId()));
                        }
                    }
                } else {
                    Gson gson = new Gson();
                    try {
                        entrError = gson.fromJson(response.errorBody().string(), EntrError.class);
                        if (entrError.isStatus()) {
                        } else {
                            AlertMessgeBox(entrError.getMessage(), false);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<EntrEasypayTransaction> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Records a successful card checkout as PAID with a PUT to the post-transaction path ending in
     * operationID, for example "/57". The checkout reference becomes both transaction_id and
     * order_id. On a status-true body, vouchers paid by "CC" with voucherId above 0 are confirmed
     * through ADNewVoucher carrying the reference and message. Products show the success dialog
     * that logs out.
     */
    private void ForeePutPayTransaction(final String ePayType, final int operationID, final String chqVal,final String referenceNum,final String message) {
        HashMap<String, Object> body = new HashMap<String, Object>();
        // For any chqVal other than "single" or "pro" the body stays empty but is still sent.
        if(chqVal.equals("single")) {

            // Vouchers use the fixed product_id 1 and products use proID, matching the original
            // post.
            body.put("product_id", 1);
            body.put("transaction_id",String.valueOf(referenceNum));
            body.put("transaction_status","PAID");
            body.put("order_id",String.valueOf(referenceNum));
            body.put("order_datetime", getCurrentlyDateTime());
            body.put("paid_datetime", String.valueOf(getCurrentlyDateTime()));
        }
        else if(chqVal.equals("pro")){

            body.put("product_id", proID);
            body.put("transaction_id",String.valueOf(referenceNum));
            body.put("transaction_status","PAID");
            body.put("order_id",String.valueOf(referenceNum));
            body.put("order_datetime", getCurrentlyDateTime());
            body.put("paid_datetime", String.valueOf(getCurrentlyDateTime()));
        }

        // Uses the operationID parameter, which shadows the field; the listener passes the field's
        // value in.
        String url = "https://api.cartapp.example/api/post-transaction/" + operationID;
        mWebService.EpayPutTransData(url, "Bearer " + pref.getString("user_session", ""), body).enqueue(new Callback<EntrEasypayPutTransaction>() {
            @Override
            public void onResponse(Call<EntrEasypayPutTransaction> call, Response<EntrEasypayPutTransaction> response) {
                if (response.body() != null) {
                    entrEasypayPutTransaction = response.body();
                    if (entrEasypayPutTransaction.isStatus()) {
                        if (chqVal.equals("single")) {
                            if(ePayType.equals("CC")){
                                if (voucherId > 0) {
                                    ADNewVoucher(Integer.parseInt(String.valueOf(voucherId)), "CC",String.valueOf(referenceNum),String.valueOf(message));
                                }
                            }
                        } else if (chqVal.equals("pro")) {
                            AlertMessgeBoxPro("Dear Customer, Membership key successfully active.", false, true);
                        }
                    }
                } else {
                    Gson gson = new Gson();
                    try {
                        entrError = gson.fromJson(response.errorBody().string(), EntrError.class);
                        if (entrError.isStatus()) {
                        } else {
                            AlertMessgeBox(entrError.getMessage(), false);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<EntrEasypayPutTransaction> call, Throwable t) {
                // Only the connection dialog is shown; the failure itself is not printed, unlike
                // the other callbacks.
                connectionDetector.showAlertDialog(CartActivity_put_post.this, "Internet Connection",
                        "Internet Connection is disable", false);
            }
        });
    }
}
