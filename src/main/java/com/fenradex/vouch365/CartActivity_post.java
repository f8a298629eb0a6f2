/*
 * Shows a checkout screen for one voucher (intent action "CartView") or one product
 * ("ProCartView") and takes payment in one of three ways: a card checkout web flow, reimbursement
 * from points, or the Easypay wallet SDK. onCreate fills the price views and the fields chq,
 * voucherPrice, voucherId and proID, and every later step reads them. The radio handler keeps
 * three string flags exclusive, and onClick dispatches on those flags. Card and wallet payments
 * both end in EPayTransaction, which posts the transaction to the backend. For a voucher it then
 * confirms through ADNewVoucher, broadcasts "cartShopping" and finishes; for a product it shows a
 * dialog whose Ok calls Logout. CheckPoints and getLoopChecking run under the shared lytLoader
 * overlay, and their callbacks stop animationDrawable and hide the overlay.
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

/**
 * The activity is itself the click listener for txtconfirmpay, registered in Init, so onClick
 * below only has to handle that view's id.
 */
public class CartActivity_post extends BaseActivity implements View.OnClickListener {
    private LinearLayout lytView, lytPayePoints;
    private RelativeLayout lycView, lytLoader;
    private AppCompatImageView imgLoader;
    private AnimationDrawable animationDrawable;
    private TextView txtvendorname, txtCategory, txtvouchername, txtpricedata, txtTotalPrice, txtconfirmpay, txtsinglevoucher;
    private RadioGroup radioGroup;
    private RadioButton radioPayCard, radioPoint, radioEpaypoint, radioMale, radioFemale;
    private CardView card_delivery;
    private Animation fadeOut;
    private LinearLayoutManager linearLayoutManager;
    private Toolbar toolbar;
    private int cursor = 0, spID, voucherId;
    private String vendorName, voucherName, voucherPrice, vtabName, proID;
    private Handler timer;
    private Runnable task;
    private ImageView btnBack;
    private FrameLayout layout;
    private final ViewGroup rootParent = null;
    private Toast toastobject;
    /**
     * ewebService is used only by getLoopChecking for the wallet order-status request. The backend
     * calls in this class go through mWebService instead.
     */
    protected WebService webService,ewebService;
    private EntrEasypayData entrEasypayData;
    private EntrSessionData entrSessionData;
    private EntrEasypayTransaction entrEasypayTransaction;
    private EntrVoucherID entrVoucherID;
    private EntrError entrError;
    private EntrUserData entrUserData;
    private Easypay easypay;
    /**
     * Payment choice flags each hold "1" or "0", and onRadioButtonClicked leaves at most one of
     * them "1". chq is "single" for a voucher or "pro" for a product, and it stays null for any
     * other intent action.
     */
    private String rPayCard = "0", rPoint = "0", rePay = "0", chq;
    private WebViewParams webViewParams;
    /**
     * Request body for the card checkout, reused across taps. initializeJSONObject overwrites the
     * same keys each time, so reference_number is replaced rather than duplicated.
     */
    private JSONObject jsonObject = new JSONObject();
    /**
     * key supplies the raw AES key bytes in EasypaisaPay. encryptedHashKey keeps the last Base64
     * ciphertext, which is handed to easypay.configure.
     */
    private String key = "YOUR_EASYPAY_HASH_KEY", encryptedData, encryptedHashKey, mUrlEpay;

    /**
     * Order matters here. Init must run right after setContentView, because it binds every view
     * field used below. The loader is shown before CheckPoints starts, so that request's callbacks
     * have an overlay to hide.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        easypay = new Easypay();
        Init();
        webService = WebServiceFactory.getInstance();
        // If WebServiceFactoryEP.getInstance throws either exception, it is only logged and
        // ewebService stays null. The wallet status check in getLoopChecking depends on this call
        // having succeeded.
        try {
            ewebService = WebServiceFactoryEP.getInstance();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        lytLoader.setVisibility(View.VISIBLE);
        // From Lollipop on, the loader plays the animated background, and animationDrawable is
        // replaced by that background. On older versions a static vector image is shown and the
        // animation is never started.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imgLoader.setBackgroundResource(R.drawable.animation_drawable_loader);
            animationDrawable = (AnimationDrawable) imgLoader.getBackground();
            animationDrawable.start();
        } else {
            imgLoader.setImageResource(R.drawable.vector_drawable_az);
        }

        if (getIntent() != null) {
            String action = getIntent().getAction();
            // Voucher flow: the intent's price string is shown as both the unit price and the
            // total. CheckPoints then decides whether lytPayePoints is shown, and the loader stays
            // up until that request returns.
            if (action != null && action.equals("CartView")) {
                vendorName = getIntent().getStringExtra("vdName");
                // A missing vcId gives 0. Reimbursement and voucher confirmation both require
                // voucherId > 0, so with 0 they are skipped later.
                spID = getIntent().getIntExtra("vSpID", 0);
                voucherId = getIntent().getIntExtra("vcId", 0);
                voucherName = getIntent().getStringExtra("vcName");
                voucherPrice = getIntent().getStringExtra("vcPrice");
                vtabName = getIntent().getStringExtra("vtabName");

                txtvendorname.setText(vendorName);
                txtvouchername.setText(voucherName);
                txtpricedata.setText("Rs. " + voucherPrice);
                txtTotalPrice.setText("Rs. " + voucherPrice);
                // chq selects the branch in initializeJSONObject, EasypaisaPay, listener,
                // getLoopChecking and EPayTransaction. Each of them handles only "single" and
                // "pro".
                chq="single";
                CheckPoints();
            } else if (action != null && action.equals("ProCartView")) {
                txtsinglevoucher.setText("Product Detail");
                proID=getIntent().getStringExtra("proID");
                vendorName = getIntent().getStringExtra("proName");
                voucherName = getIntent().getStringExtra("proDesc");
                voucherPrice = getIntent().getStringExtra("proPrice");

                txtvendorname.setText(vendorName);
                txtvouchername.setText(voucherName);
                txtpricedata.setText("Rs. " + voucherPrice);
                txtTotalPrice.setText("Rs. " + voucherPrice);
                chq="pro";
                lytLoader.setVisibility(View.GONE);
                // The animation is stopped only if it is running; on pre-Lollipop devices it was
                // never started.
                if (animationDrawable.isRunning()) {
                    animationDrawable.stop();
                    lytLoader.setVisibility(View.GONE);
                }
            }
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }

    /**
     * Binds the views from activity_cart and registers the confirm listener. It must follow
     * setContentView, which supplies these views.
     */
    private void Init() {
        toolbar = (Toolbar) findViewById(R.id.toolbar2);
        fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);

        imgLoader = findViewById(R.id.imgLoader);
        lytLoader = findViewById(R.id.lytLoader);
        lycView = findViewById(R.id.lycView);
        lytView = findViewById(R.id.lytView);
        // This casts the image drawable, not the background. onCreate and getLoopChecking
        // overwrite animationDrawable with the background on Lollipop and later.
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
        txtconfirmpay.setOnClickListener(this);
        layout = findViewById(R.id.mainLayout);
        txtsinglevoucher=(TextView)findViewById(R.id.txtsinglevoucher);
    }

    /**
     * Keeps the three payment options exclusive by unchecking the other two buttons by hand and
     * recording the choice in the flags. For example, tapping radioPoint gives rPayCard "0",
     * rPoint "1" and rePay "0".
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch (view.getId()) {
            case R.id.radioPayCard:
                // A tap that leaves the button unchecked changes nothing, so the flags keep their
                // previous values.
                if (checked) {
                    rPayCard = (radioPayCard.isChecked()) ? "1" : "0";
                    rPoint = "0";
                    rePay = "0";
                    radioPoint.setChecked(false);
                    radioEpaypoint.setChecked(false);
                }
                break;
            case R.id.radioPoint:
                if (checked) {
                    rPayCard = "0";
                    rPoint = (radioPoint.isChecked()) ? "1" : "0";
                    rePay = "0";
                    radioPayCard.setChecked(false);
                    radioEpaypoint.setChecked(false);
                }
                break;
            case R.id.radioEpaypoint:
                if (checked) {
                    rPayCard = "0";
                    rPoint = "0";
                    rePay = (radioEpaypoint.isChecked()) ? "1" : "0";
                    radioPayCard.setChecked(false);
                    radioPoint.setChecked(false);
                }
                break;
        }
    }

    /**
     * Fetches the session user and shows lytPayePoints only when the available points reach the
     * reimbursement price. The loader is cleared on both a response and a failure.
     */
    public void CheckPoints() {
        String bearer = "Bearer " + pref.getString("user_session", "");
        mWebService.getSession("https://api.shop-portal.example/api/user", bearer).enqueue(new Callback<EntrSessionData>() {
            @Override
            public void onResponse(Call<EntrSessionData> call, Response<EntrSessionData> response) {
                if (response.body() != null) {
                    entrSessionData = response.body();
                    if (entrSessionData.isStatus()) {
                        // Both values pass through String.valueOf and then Double.parseDouble, so
                        // either numbers or numeric strings work. For example, 500 available
                        // points against a price of 300 shows the option, while 250 hides it. A
                        // non-numeric value would throw NumberFormatException.
                        if (Double.parseDouble(String.valueOf(entrSessionData.getData().getA_vpoints()))
                                >= Double.parseDouble(String.valueOf(entrSessionData.getData().getAppConstants().getReimb_price()))) {
                            lytPayePoints.setVisibility(View.VISIBLE);
                        } else {
                            lytPayePoints.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // An error reply carries no body, so the error body is parsed as EntrError
                    // instead. The points option is hidden when its status is false.
                    Gson gson = new Gson();
                    try {
                        entrError = gson.fromJson(response.errorBody().string(), EntrError.class);
                        if (!entrError.isStatus()) {
                            lytPayePoints.setVisibility(View.GONE);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // This runs after both the success and the error branches, so the first-load
                // loader is cleared once any response arrives.
                lytLoader.setVisibility(View.GONE);
                if (animationDrawable.isRunning()) {
                    animationDrawable.stop();
                    lytLoader.setVisibility(View.GONE);
                }
            }

            // A network failure leaves lytPayePoints at its current visibility and only clears the
            // loader.
            @Override
            public void onFailure(Call<EntrSessionData> call, Throwable t) {
                lytLoader.setVisibility(View.GONE);
                if (animationDrawable.isRunning()) {
                    animationDrawable.stop();
                    lytLoader.setVisibility(View.GONE);
                }
                t.printStackTrace();
            }
        });
    }

    /**
     * On a confirm tap the flags are checked in the order card, points, wallet, and the first "1"
     * wins. With none chosen, a toast asks for a method. The previous toast is cancelled first, so
     * repeated taps do not queue toasts.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txtconfirmpay:
                if (rPayCard.equals("1")) {
                    initializeJSONObject(chq);
                    // Builds the card checkout from the shared jsonObject, the mainLayout
                    // container and listener. The payment outcome arrives later in
                    // listener.dataReceivedCallback.
                    webViewParams = new WebViewParams.WebViewParamsBuilder(CartActivity_post.this)
                            .setLayout(layout)
                            .setListener(listener)
                            .setIsProduction(true)
                            .setJSONObject(jsonObject)
                            .build();
                } else if (rPoint.equals("1")) {
                    // Reimbursement needs a real voucher id. In the product flow voucherId is 0,
                    // so this choice does nothing there.
                    if (voucherId > 0) {
                        voucherReImb(String.valueOf(voucherId), "reimburse", "", "");
                    }
                } else if (rePay.equals("1")) {
                    // The wallet flow always passes type "MA", which is the only type
                    // getLoopChecking goes on to record.
                    EasypaisaPay("MA",chq);
                } else {
                    if (toastobject != null) {
                        toastobject.cancel();
                    }
                    toastobject = Toast.makeText(this, "Choose a Payment Method!", Toast.LENGTH_SHORT);
                    toastobject.show();
                }
                break;
        }
    }

    /**
     * Asks the backend to reimburse the voucher with points, sending only voucher_id. On a true
     * status with epay "reimburse", it broadcasts "cartShopping" and closes the screen.
     */
    public void voucherReImb(String id, String epay, String comment, String remark) {
        HashMap<String, String> map = new HashMap<>();
        map.put("voucher_id", id);
        String bearer = "Bearer " + pref.getString("user_session", "");
        mWebService.ReimburseVoucher("https://api.shop-portal.example/api/request/reimbers", bearer, map).enqueue(new Callback<EntrUserData>() {
            @Override
            public void onResponse(Call<EntrUserData> call, Response<EntrUserData> response) {
                if (response.body() != null) {
                    entrUserData = response.body();
                    if (entrUserData.isStatus()) {
                        // Exactly one of the three vtype extras is non-empty, and its name marks
                        // the payment kind.
                        if (epay.equals("reimburse")) {
                            Intent intent = new Intent("cartShopping");
                            intent.putExtra("vtype-reimburse", "ReimburseVoucher");
                            intent.putExtra("vtype-MA", "");
                            intent.putExtra("vtype-CC", "");
                            LocalBroadcastManager.getInstance(CartActivity_post.this.getApplicationContext()).sendBroadcast(intent);
                            finish();
                        }

                    }
                } else {
                    // Error replies are shown in an alert only when the parsed status is false. An
                    // unreadable error body is only logged.
                    Gson gson = new Gson();
                    try {
                        entrError = gson.fromJson(response.errorBody().string(), EntrError.class);
                        if (!entrError.isStatus()) {
                            AlertMessgeBox(entrError.getMessage(), false);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<EntrUserData> call, Throwable t) {
                // Network failures here are only logged, and the user sees no message.
                t.printStackTrace();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    /**
     * Fills the card checkout payload for the "single" and "pro" flows. Both branches put
     * identical keys, and any other chq leaves jsonObject as it was.
     */
    private void initializeJSONObject(String chq) {
        if (chq.equals("single")) {
            // The reference number is Unix time in seconds, truncated: 1234567890123 ms / 1000
            // gives 1234567890. Two calls within the same second produce the same reference.
            long refno = System.currentTimeMillis() / 1000L;
            try {
                jsonObject.put("key", "YOUR_FOREE_API_KEY");
                jsonObject.put("is_generated", "0");
                // The amount is sent as the raw string from the intent, not as a parsed number.
                jsonObject.put("amount", voucherPrice);
                jsonObject.put("reference_number", String.valueOf(refno));
                jsonObject.put("customer_email_address", pref.getString("user_email", ""));
                jsonObject.put("customer_phone_number", pref.getString("user_phone", ""));
                // The name is the first and last name joined by one space; a missing preference
                // gives an empty part.
                jsonObject.put("consumer_name", pref.getString("user_fname", "") + " " + pref.getString("user_lname", ""));
                jsonObject.put("token", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if(chq.equals("pro")){
            long refno = System.currentTimeMillis() / 1000L;
            try {
                jsonObject.put("key", "YOUR_FOREE_API_KEY");
                jsonObject.put("is_generated", "0");
                jsonObject.put("amount", voucherPrice);
                jsonObject.put("reference_number", String.valueOf(refno));
                jsonObject.put("customer_email_address", pref.getString("user_email", ""));
                jsonObject.put("customer_phone_number", pref.getString("user_phone", ""));
                jsonObject.put("consumer_name", pref.getString("user_fname", "") + " " + pref.getString("user_lname", ""));
                jsonObject.put("token", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Receives the card checkout outcome. Status "1" counts as paid, and a transaction map is
     * posted through EPayTransaction. Any other status only shows the returned message as a toast.
     */
    WebAppInterface.IOnDataReceived listener = new WebAppInterface.IOnDataReceived() {

        @Override
        public void dataReceivedCallback(WebAppInterface.CheckoutResponseModel modal) {
            // String.valueOf makes the check work whether getStatus returns a number or a string;
            // both 1 and "1" pass.
            if (String.valueOf(modal.getStatus()).equals("1")) {
                // Rebuilding refreshes reference_number in jsonObject, which only affects later
                // checkouts. The map below uses the reference number reported back by the
                // checkout.
                initializeJSONObject(chq);
                if (chq.equals("single")) {
                    HashMap<String, Object> map = new HashMap<>();
                    // For a voucher, product_id is the integer 1; the product flow sends proID as
                    // a string instead. transaction_id and order_id both carry the checkout's
                    // reference number.
                    map.put("product_id", 1);
                    map.put("store_id", "1");
                    map.put("store_name", "DemoStore");
                    map.put("msisdn", "00000000000");
                    map.put("transaction_id", String.valueOf(modal.getReferenceNumber()));
                    map.put("transaction_amount", String.valueOf(voucherPrice));
                    map.put("transaction_status", "PAID");
                    map.put("payment_method", "CC");
                    map.put("order_id", String.valueOf(modal.getReferenceNumber()));
                    // order_datetime and paid_datetime both come from getCurrentlyDateTime at this
                    // moment, not from the checkout response.
                    map.put("order_datetime", getCurrentlyDateTime());
                    map.put("paid_datetime", String.valueOf(getCurrentlyDateTime()));
                    map.put("provider", "Foree");
                    // Passing "CC" makes EPayTransaction go on to ADNewVoucher with the reference
                    // number and message.
                    EPayTransaction("CC",map,"single",String.valueOf(modal.getReferenceNumber()),String.valueOf(modal.getMessage()));
                } else if (chq.equals("pro")) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("product_id", proID);
                    map.put("store_id", "1");
                    map.put("store_name", "DemoStore");
                    map.put("msisdn", "00000000000");
                    map.put("transaction_id", String.valueOf(modal.getReferenceNumber()));
                    map.put("transaction_amount", String.valueOf(voucherPrice));
                    map.put("transaction_status", "PAID");
                    map.put("payment_method", "CC");
                    map.put("order_id", String.valueOf(modal.getReferenceNumber()));
                    map.put("order_datetime", getCurrentlyDateTime());
                    map.put("paid_datetime", String.valueOf(getCurrentlyDateTime()));
                    map.put("provider", "Foree");
                    // Type is empty here because EPayTransaction's product branch never reads
                    // type; it shows the membership dialog directly.
                    EPayTransaction("",map,"pro",String.valueOf(modal.getReferenceNumber()),String.valueOf(modal.getMessage()));
                }
            } else {
                Toast.makeText(CartActivity_post.this, String.valueOf(modal.getMessage()), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onErrorCallback(String errorMessage) {

            // Checkout errors are only toasted. No transaction is posted and the screen stays
            // open.
            Toast.makeText(CartActivity_post.this, errorMessage, Toast.LENGTH_SHORT).show();

        }

    };

    /**
     * Starts a wallet payment: builds the request string, AES-encrypts it with key and
     * Base64-encodes the result into encryptedHashKey. It then configures the SDK, starts checkout
     * and opens the processing dialog whose Ok triggers the status check. The "single" and "pro"
     * branches are identical, and any other chq does nothing.
     */
    private void EasypaisaPay(String type,String chq) {
        if (chq.equals("single")) {
            String stringResult = null;
            String amount = voucherPrice;
            // refno, in Unix seconds, is the order reference sent to checkout and also the id
            // later used in the order-status URL. The dialog must therefore receive this same
            // value.
            long refno = System.currentTimeMillis() / 1000L;
            // Query-style plaintext. For example, amount "500" and refno 1234567890 give
            // "amount=500&orderRefNum=1234567890&paymentMethod=InitialRequest&storeId=...",
            // followed by the timestamp.
            String info = "amount=" + amount + "&orderRefNum=" + String.valueOf(refno) + "&paymentMethod=InitialRequest&storeId=YOUR_STORE_ID&timeStamp=" + getCurrentlyDateTime();
            // java.util.Base64 exists only from API 26, hence the version split. Below that, the
            // Android Base64 class with flags 0 (DEFAULT) is used, and both branches run the same
            // AES step.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                SecretKeySpec Key = null;
                try {
                    // AES with PKCS5 padding rounds the ciphertext up to a multiple of 16 bytes;
                    // for example, a 90-byte plaintext gives 96 bytes.
                    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                    // getBytes uses the platform default charset. AES accepts only 16, 24 or
                    // 32-byte keys; any other length throws InvalidKeyException, which the catch
                    // below handles.
                    Key = new SecretKeySpec(key.getBytes(), "AES");
                    cipher.init(Cipher.ENCRYPT_MODE, Key);
                    byte[] ENBytes = cipher.doFinal(info.getBytes());
                    stringResult = Base64.getMimeEncoder().encodeToString(ENBytes);
                    // If any crypto step throws, encryptedHashKey keeps its previous value (null
                    // on the first call), and configure below still runs with it.
                    encryptedHashKey = stringResult;
                } catch (NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException | InvalidKeyException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    SecretKeySpec Key = null;
                    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                    Key = new SecretKeySpec(key.getBytes(), "AES");
                    cipher.init(Cipher.ENCRYPT_MODE, Key);
                    byte[] ENBytes = cipher.doFinal(info.getBytes());
                    stringResult = android.util.Base64.encodeToString(ENBytes, 0);
                    encryptedHashKey = stringResult;

                } catch (NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException | InvalidKeyException e) {
                    e.printStackTrace();
                }
            }
            // Easypay configuration
            easypay.configure(this, "YOUR_STORE_ID", "DemoStore", "", "", encryptedHashKey, "https://easypay.easypaisa.com.pk/easypay-service/rest", true, type);
            easypay.checkout(this, "", "", String.valueOf(refno), String.valueOf(amount));
            // The dialog cannot be cancelled, so the user continues only through its Ok button,
            // which starts the status check for this refno.
            AlertMessgeBoxEPay("Processing! Easypaisa Wallet", String.valueOf(refno), type,chq);
        }else if(chq.equals("pro")){
            String stringResult = null;
            String amount = voucherPrice;
            long refno = System.currentTimeMillis() / 1000L;
            String info = "amount=" + amount + "&orderRefNum=" + String.valueOf(refno) + "&paymentMethod=InitialRequest&storeId=YOUR_STORE_ID&timeStamp=" + getCurrentlyDateTime();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                SecretKeySpec Key = null;
                try {
                    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                    Key = new SecretKeySpec(key.getBytes(), "AES");
                    cipher.init(Cipher.ENCRYPT_MODE, Key);
                    byte[] ENBytes = cipher.doFinal(info.getBytes());
                    stringResult = Base64.getMimeEncoder().encodeToString(ENBytes);
                    encryptedHashKey = stringResult;
                } catch (NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException | InvalidKeyException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    SecretKeySpec Key = null;
                    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                    Key = new SecretKeySpec(key.getBytes(), "AES");
                    cipher.init(Cipher.ENCRYPT_MODE, Key);
                    byte[] ENBytes = cipher.doFinal(info.getBytes());
                    stringResult = android.util.Base64.encodeToString(ENBytes, 0);
                    encryptedHashKey = stringResult;

                } catch (NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException | InvalidKeyException e) {
                    e.printStackTrace();
                }
            }
            // Easypay configuration
            easypay.configure(this, "YOUR_STORE_ID", "DemoStore", "", "", encryptedHashKey, "https://easypay.easypaisa.com.pk/easypay-service/rest", true, type);
            easypay.checkout(this, "", "", String.valueOf(refno), String.valueOf(amount));
            AlertMessgeBoxEPay("Processing! Easypaisa Wallet", String.valueOf(refno), type,chq);
        }
    }
    /**
     * Shows a non-cancellable message dialog whose Ok button runs getLoopChecking with the same
     * id, type and chiq, then dismisses it. getLoopChecking reopens this dialog while the order is
     * PENDING, which gives a user-driven polling loop.
     */
    public void AlertMessgeBoxEPay(String messge, String id, String type, String chiq) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_family_message);
        dialog.setCancelable(false);

        LinearLayout lytAlert1 = (LinearLayout) dialog.findViewById(R.id.lyalt1);
        LinearLayout lytAlert2 = (LinearLayout) dialog.findViewById(R.id.lyalt2);
        LinearLayout lytAlertRemove = (LinearLayout) dialog.findViewById(R.id.alert_friend_remove);
        RelativeLayout lyrDialog = (RelativeLayout) dialog.findViewById(R.id.lyrDialog);
        SimpleDraweeView profileImg = (SimpleDraweeView) dialog.findViewById(R.id.profileImg);
        CustomTextView txtMessage = (CustomTextView) dialog.findViewById(R.id.txtmessage);
        Button btnYes = (Button) dialog.findViewById(R.id.abtnYes);
        CardView crd2 = (CardView) dialog.findViewById(R.id.crd2);

        lytAlertRemove.setVisibility(View.VISIBLE);
        // The previous line has just set this view visible, so the block always runs.
        if (lytAlertRemove.getVisibility() == View.VISIBLE) {
            lytAlert1.setVisibility(View.GONE);
            lytAlert2.setVisibility(View.VISIBLE);
            profileImg.setVisibility(View.GONE);
            crd2.setBackgroundResource(R.color.errorRed);
            btnYes.setText("Ok");
            txtMessage.setText(messge);

            btnYes.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The status request starts before the dismiss, and its callbacks may open a
                    // fresh dialog of their own.
                    getLoopChecking(id, type,chiq);
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
    }

    // Queries the Easypay order status and records the transaction once it is paid.
    private void getLoopChecking(String id, String type, String chq) {
        lytLoader.setVisibility(View.VISIBLE);
        // Members whose banner_tag is "GOLD" get the gold loader animation; everyone else gets the
        // default one used in onCreate.
        if (pref.getString("banner_tag", "").equals("GOLD")) {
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

        // id is the refno sent to checkout, appended as the last path segment.
        String url = "https://easypay.easypaisa.com.pk/easypay-service/rest/v1/order-status/YOUR_ACCOUNT_ID/" + id;
        // No Authorization header: the member's session token is for the app's own backend, not the payment host
        ewebService.geteasypay(url, null).enqueue(new Callback<EntrEasypayData>() {
            @Override
            public void onResponse(Call<EntrEasypayData> call, Response<EntrEasypayData> response) {
                if (response.body() != null) {
                    entrEasypayData = response.body();
                    // A body without a description counts as no result: the loader is hidden and
                    // nothing else happens.
                    if (entrEasypayData.getDescription() != null) {
                        // Only "PAID" records the transaction, and the fields reported by the
                        // order-status reply are copied into the map unchanged.
                        if (entrEasypayData.getTransaction_status().equals("PAID")) {
                            lytLoader.setVisibility(View.GONE);
                            if (animationDrawable.isRunning()) {
                                animationDrawable.stop();
                                lytLoader.setVisibility(View.GONE);
                            }
                            // Only type "MA" is recorded, and EasypaisaPay is reached from onClick
                            // only with "MA".
                            if(chq.equals("single")) {
                                if (type.equals("MA")) {
                                    HashMap<String, Object> map = new HashMap<>();
                                    map.put("product_id", 1);
                                    map.put("store_id", entrEasypayData.getStore_id());
                                    map.put("store_name", entrEasypayData.getStore_name());
                                    map.put("msisdn", entrEasypayData.getMsisdn());
                                    map.put("transaction_id", entrEasypayData.getTransaction_id());
                                    map.put("transaction_amount", entrEasypayData.getTransaction_amount());
                                    map.put("transaction_status", entrEasypayData.getTransaction_status());
                                    map.put("payment_method", entrEasypayData.getPayment_method());
                                    map.put("order_id", entrEasypayData.getOrder_id());
                                    map.put("order_datetime", entrEasypayData.getOrder_datetime());
                                    map.put("paid_datetime", entrEasypayData.getPaid_datetime());
                                    // provider is left empty for wallet payments; the card path
                                    // fills it with its own name.
                                    map.put("provider", "");
                                    // orderId and message are empty because ADNewVoucher's "MA"
                                    // branch never reads them.
                                    EPayTransaction(type, map,chq,"","");
                                }
                            }else if(chq.equals("pro")){
                                if(type.equals("MA")) {
                                    HashMap<String, Object> map = new HashMap<>();
                                    // The product flow sends proID as product_id instead of the
                                    // fixed 1.
                                    map.put("product_id",proID);
                                    map.put("store_id", entrEasypayData.getStore_id());
                                    map.put("store_name", entrEasypayData.getStore_name());
                                    map.put("msisdn", entrEasypayData.getMsisdn());
                                    map.put("transaction_id", entrEasypayData.getTransaction_id());
                                    map.put("transaction_amount", entrEasypayData.getTransaction_amount());
                                    map.put("transaction_status", entrEasypayData.getTransaction_status());
                                    map.put("payment_method", entrEasypayData.getPayment_method());
                                    map.put("order_id", entrEasypayData.getOrder_id());
                                    map.put("order_datetime", entrEasypayData.getOrder_datetime());
                                    map.put("paid_datetime", entrEasypayData.getPaid_datetime());
                                    map.put("provider", "");
                                    EPayTransaction(type, map, chq, "", "");
                                }
                            }
                        } else { // FAILED, or not settled yet
                            lytLoader.setVisibility(View.GONE);
                            if (animationDrawable.isRunning()) {
                                animationDrawable.stop();
                                lytLoader.setVisibility(View.GONE);
                            }
                            if (entrEasypayData.getTransaction_status().equals("PENDING")) { // check again once the wallet payment is done
                                // Reopening the dialog with the same id lets each Ok tap repeat
                                // the status query. Any status other than PAID or PENDING ends
                                // here with only the loader hidden.
                                AlertMessgeBoxEPay("Processing! Easypaisa Wallet", id, type, chq);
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
                    // A reply without a body gets a toast and no retry dialog, so checking again
                    // requires a new payment.
                    lytLoader.setVisibility(View.GONE);
                    if (animationDrawable.isRunning()) {
                        animationDrawable.stop();
                        lytLoader.setVisibility(View.GONE);
                    }
                    Toast.makeText(CartActivity_post.this, "Not data found!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<EntrEasypayData> call, Throwable t) {
                // On a network failure the loader is hidden and the error only logged. No dialog
                // reappears, so the status is not checked again.
                lytLoader.setVisibility(View.GONE);
                if (animationDrawable.isRunning()) {
                    animationDrawable.stop();
                    lytLoader.setVisibility(View.GONE);
                }
                t.printStackTrace();
            }
        });
    }

    /**
     * Posts the transaction map to the backend. On a true status, the voucher flow confirms
     * through ADNewVoucher for type "CC" or "MA" when voucherId is positive. The product flow
     * instead shows the membership dialog. The map is a raw HashMap, so values such as the integer
     * product_id pass through as given.
     */
    public void EPayTransaction(String type,HashMap map,String chq,String orderId,String message) {
        String bearer = "Bearer " + pref.getString("user_session", "");
        mWebService.EpayTransData("https://api.shop-portal.example/api/post-transaction", bearer, map).enqueue(new Callback<EntrEasypayTransaction>() {
            @Override
            public void onResponse(Call<EntrEasypayTransaction> call, Response<EntrEasypayTransaction> response) {
                if (response.body() != null) {
                    entrEasypayTransaction = response.body();
                    if (entrEasypayTransaction.isStatus()) {
                        if(chq.equals("single")) {
                            if (type.equals("CC")) {
                                if (voucherId > 0) {
                                    // Integer.parseInt(String.valueOf(voucherId)) returns the same
                                    // int. The card order id and message go on into the broadcast
                                    // extras.
                                    ADNewVoucher(Integer.parseInt(String.valueOf(voucherId)), "CC",String.valueOf(orderId),String.valueOf(message));
                                }
                            } else if (type.equals("MA")) {
                                if (voucherId > 0) {
                                    ADNewVoucher(Integer.parseInt(String.valueOf(voucherId)), "MA", "", "");
                                }
                            }
                        }else if(chq.equals("pro")){
                                // header false gives the errorRed card colour, and logOut true
                                // makes Ok call Logout.
                                AlertMessgeBoxPro("Dear Customer, Membership key successfully active.", false, true);

                        }
                    }
                } else {
                    // Error replies are parsed and alerted only when their status is false; an
                    // IOException while reading the body is only logged.
                    Gson gson = new Gson();
                    try {
                        entrError = gson.fromJson(response.errorBody().string(), EntrError.class);
                        if (!entrError.isStatus()) {
                            AlertMessgeBox(entrError.getMessage(), false);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<EntrEasypayTransaction> call, Throwable t) {
                // Any failure, not just a lost connection, shows this same Internet Connection
                // alert.
                connectionDetector.showAlertDialog(CartActivity_post.this, "Internet Connection", "Internet Connection is disable", false);
                t.printStackTrace();
            }
        });
    }
    /**
     * Message dialog for the product flow. header picks the card colour, gold_grey when true and
     * errorRed otherwise. logOut picks Ok's action: call Logout or just dismiss. GOLD members also
     * get the gold backgrounds and text colour.
     */
    public void AlertMessgeBoxPro(String messge, boolean header, boolean logOut) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_family_message);
        dialog.setCancelable(false);

        LinearLayout lytAlert1 = (LinearLayout) dialog.findViewById(R.id.lyalt1);
        LinearLayout lytAlert2 = (LinearLayout) dialog.findViewById(R.id.lyalt2);
        LinearLayout lytAlertRemove = (LinearLayout) dialog.findViewById(R.id.alert_friend_remove);
        RelativeLayout lyrDialog = (RelativeLayout) dialog.findViewById(R.id.lyrDialog);
        SimpleDraweeView profileImg = (SimpleDraweeView) dialog.findViewById(R.id.profileImg);
        CustomTextView txtMessage = (CustomTextView) dialog.findViewById(R.id.txtmessage);
        Button btnYes = (Button) dialog.findViewById(R.id.abtnYes);
        CardView crd2 = (CardView) dialog.findViewById(R.id.crd2);

        if (pref.getString("banner_tag", "").equals("GOLD")) {
            lyrDialog.setBackgroundResource(R.drawable.background_redeem_gold_button);
            lytAlertRemove.setBackgroundResource(R.drawable.background_redeem_gold_button);
            txtMessage.setTextColor(Color.parseColor("#C59508"));
        }
        lytAlertRemove.setVisibility(View.VISIBLE);
        if (lytAlertRemove.getVisibility() == View.VISIBLE) {
            lytAlert1.setVisibility(View.GONE);
            lytAlert2.setVisibility(View.VISIBLE);
            profileImg.setVisibility(View.GONE);
            if (header) {
                crd2.setBackgroundResource(R.color.gold_grey);
            } else {
                crd2.setBackgroundResource(R.color.errorRed);
            }
            if (logOut) {
                txtMessage.setText(messge);
                btnYes.setText("Ok");
                btnYes.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Logout is attempted only while connected; otherwise a connection alert
                        // is shown. Either way the dialog is dismissed.
                        if (connectionDetector.isConnectingToInternet()) {
                            Logout();
                        } else {
                            connectionDetector.showAlertDialog(CartActivity_post.this, "Internet Connection", "Internet Connection is disable", false);
                        }
                        dialog.dismiss();
                    }
                });

            } else {
                txtMessage.setText(messge);
                btnYes.setText("Ok");

                btnYes.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        }
        dialog.show();
    }

    /**
     * Confirms the voucher to the backend by id. On a true status it broadcasts "cartShopping"
     * with either the wallet marker in vtype-MA or the card marker in vtype-CC, plus the order id
     * and message, then finishes. An epay other than "MA" or "CC" sends nothing and leaves the
     * screen open.
     */
    public void ADNewVoucher(int id, String epay,String orderId,String messge) {
        // For example, id 42 produces a URL ending in "ad-confimation?voucher_id=42".
        String mURL = "https://api.shop-portal.example/api/user/ad-confimation?voucher_id=" + id;
        String bearer = "Bearer " + pref.getString("user_session", "");
        mWebService.getVoucherID(mURL, bearer).enqueue(new Callback<EntrVoucherID>() {
            @Override
            public void onResponse(Call<EntrVoucherID> call, Response<EntrVoucherID> response) {
                if (response.body() != null) {
                    entrVoucherID = response.body();
                    if (entrVoucherID.isStatus()) {
                        Intent intent = new Intent("cartShopping");
                        if (epay.equals("MA")) {
                            intent.putExtra("vtype-reimburse", "");
                            intent.putExtra("vtype-MA", "EasyPay");
                            intent.putExtra("vtype-CC", "");
                            LocalBroadcastManager.getInstance(CartActivity_post.this.getApplicationContext()).sendBroadcast(intent);
                            finish();
                        } else if (epay.equals("CC")) {
                            intent.putExtra("vtype-reimburse", "");
                            intent.putExtra("vtype-MA", "");
                            intent.putExtra("vtype-CC", "ForeePay");
                            intent.putExtra("vtype-CC-OrderId", orderId);
                            intent.putExtra("vtype-CC-messge", messge);
                            LocalBroadcastManager.getInstance(CartActivity_post.this.getApplicationContext()).sendBroadcast(intent);
                            finish();
                        }
                    }
                } else {
                    Gson gson = new Gson();
                    try {
                        entrError = gson.fromJson(response.errorBody().string(), EntrError.class);
                        if (!entrError.isStatus()) {
                            AlertMessgeBox(entrError.getMessage(), false);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<EntrVoucherID> call, Throwable t) {
                // Every failure here gets the same connection alert and a logged stack trace.
                connectionDetector.showAlertDialog(CartActivity_post.this, "Internet Connection", "Internet Connection is disable", false);
                t.printStackTrace();
            }
        });
    }


}
