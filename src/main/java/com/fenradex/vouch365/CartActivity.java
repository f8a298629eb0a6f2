/*
 * Checkout screen for one voucher or one product that takes payment by card through the Foree
 * checkout web view, by redeeming points, or through the Easypay wallet SDK. onCreate reads the
 * intent action into chq ("single" or "pro") and fills the summary; for vouchers it also asks the
 * backend whether the points option should appear. The radio handler sets the checked method's
 * flag among rPayCard, rPoint and rePay to "1" and the others to "0", and onClick dispatches on
 * that flag. Card results arrive in listener, and wallet results come from polling in
 * getLoopChecking after the user taps Ok in a dialog; both paths post the payment record through
 * EPayTransaction. Vouchers are then confirmed by ADNewVoucher, which, like the points path in
 * voucherReImb, sends a local "cartShopping" broadcast and finishes; products end in a message
 * dialog.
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
 * Implements View.OnClickListener for the confirm-payment text only, which Init registers with
 * this activity. Backend calls use the inherited mWebService, pref and connectionDetector, plus
 * helpers such as getCurrentlyDateTime, AlertMessgeBox and Logout.
 */
public class CartActivity extends BaseActivity implements View.OnClickListener {
    private TextView txtCategory, txtvouchername, txtvendorname, txtpricedata,txtTotalPrice,
            txtconfirmpay, txtsinglevoucher;
    private RadioButton radioPayCard, radioPoint, radioEpaypoint;
    private RadioGroup radioGroup;
    private RadioButton radioMale, radioFemale;
    private RelativeLayout lytLoader,lycView;
    private LinearLayout lytView,lytPayePoints;
    private AppCompatImageView imgLoader;
    private AnimationDrawable animationDrawable;
    private LinearLayoutManager linearLayoutManager;
    private Handler timer;
    private Runnable task;
    /**
     * voucherId and spID default to 0 because getIntExtra falls back to 0. voucherId is read only
     * for the "CartView" action, so in the product flow it stays 0, and every branch guarded by
     * voucherId > 0 does nothing for products.
     */
    private int voucherId, spID,cursor = 0;
    /**
     * All of these come from intent extras as strings. voucherPrice is used as-is for the
     * displayed price, the Foree amount, the Easypay hash text and the checkout amount.
     */
    private String vendorName,
            voucherName, voucherPrice,vtabName,proID;
    private ImageView btnBack;
    private  FrameLayout layout;
    private Toast toastobject;
    private final ViewGroup rootParent=null;
    private CardView card_delivery;
    private Animation fadeOut;

    /**
     * ewebService is used only for the order-status request to the Easypay host in
     * getLoopChecking. Requests to the app's own backend go through the inherited mWebService.
     */
    protected WebService webService,ewebService;
    private WebViewParams webViewParams;
    private EntrSessionData entrSessionData;
    private EntrError entrError;
    private EntrVoucherID entrVoucherID;
    private EntrUserData entrUserData;
    private Toolbar toolbar;

    /**
     * Payment-method flags: "1" marks the selected method and "0" the others. All three start at
     * "0", so tapping confirm before choosing a method shows the "Choose a Payment Method!" toast.
     */
    private String rPayCard="0",rPoint="0",rePay="0";

    //----------------------Easy Pay
    private Easypay easypay;
    /**
     * Its bytes from getBytes() become the AES key in EasypaisaPay. AES accepts only 16, 24 or 32
     * key bytes; any other length makes Cipher.init throw InvalidKeyException, which is only
     * printed.
     */
    private String key = "YOUR_HASH_KEY_16";
    private String mUrlEpay;
    /**
     * Holds the Base64 text of the AES-encrypted request hash that is passed to easypay.configure.
     * It is a field and is assigned only when encryption succeeds, so after a caught exception it
     * keeps its earlier value, or null on the first attempt.
     */
    private String encryptedHashKey;
    private EntrEasypayData entrEasypayData;
    private EntrEasypayTransaction entrEasypayTransaction;

    //----------------------Foree Pay
    private String chq,encryptedData;

    /**
     * A single shared payload for the Foree web view. JSONObject.put replaces existing keys, so
     * each rebuild overwrites the previous values instead of adding to them.
     */
    private JSONObject jsonObject = new JSONObject();

    /**
     * Receives the Foree checkout outcome after the web view built in onClick completes. A success
     * status turns the checkout's reference number into a payment record and posts it as method
     * "CC"; any other status only shows the returned message.
     */
    WebAppInterface.IOnDataReceived listener = new WebAppInterface.IOnDataReceived() {
        @Override
        public void dataReceivedCallback(WebAppInterface.CheckoutResponseModel object) {
            // String.valueOf renders whatever getStatus returns as text, so only a value that
            // prints exactly as 1 counts as success; a null status becomes "null" and goes to the
            // toast.
            String status = String.valueOf(object.getStatus());
            if (status.equals("1")) {
                initializeJSONObject(chq);
                if (chq.equals("single")) {
                    // Same keys as the wallet record built in getLoopChecking, but with fixed
                    // store and msisdn values. The checkout reference number serves as both
                    // transaction_id and order_id, and provider is "Foree".
                    HashMap<String, Object> hMap = new HashMap<>();
                    hMap.put("product_id", 1);
                    hMap.put("store_id", "1");
                    hMap.put("store_name", "DemoStore");
                    hMap.put("msisdn", "00000000000");
                    hMap.put("transaction_id", String.valueOf(object.getReferenceNumber()));
                    hMap.put("transaction_amount", String.valueOf(voucherPrice));
                    hMap.put("transaction_status", "PAID");
                    hMap.put("payment_method", "CC");
                    hMap.put("order_id", String.valueOf(object.getReferenceNumber()));
                    // order_datetime and paid_datetime come from two separate getCurrentlyDateTime
                    // calls, so they can differ if the clock moves on between them.
                    hMap.put("order_datetime", getCurrentlyDateTime());
                    hMap.put("paid_datetime", String.valueOf(getCurrentlyDateTime()));
                    hMap.put("provider", "Foree");
                    // The reference number and checkout message are passed on so that ADNewVoucher
                    // can put them into the "vtype-CC" broadcast extras.
                    EPayTransaction("CC", hMap, "single", String.valueOf(object.getReferenceNumber()), String.valueOf(object.getMessage()));
                } else if (chq.equals("pro")) {
                    HashMap<String, Object> hMap = new HashMap<>();
                    // Products send the proID string from the intent, whereas vouchers send the
                    // integer 1. The map is typed as Object, so either value fits.
                    hMap.put("product_id", proID);
                    hMap.put("store_id", "1");
                    hMap.put("store_name", "DemoStore");
                    hMap.put("msisdn", "00000000000");
                    hMap.put("transaction_id", String.valueOf(object.getReferenceNumber()));
                    hMap.put("transaction_amount", String.valueOf(voucherPrice));
                    hMap.put("transaction_status", "PAID");
                    hMap.put("payment_method", "CC");
                    hMap.put("order_id", String.valueOf(object.getReferenceNumber()));
                    hMap.put("order_datetime", getCurrentlyDateTime());
                    hMap.put("paid_datetime", String.valueOf(getCurrentlyDateTime()));
                    hMap.put("provider", "Foree");
                    EPayTransaction("CC", hMap, "pro", String.valueOf(object.getReferenceNumber()), String.valueOf(object.getMessage()));
                }
            } else {
                Toast.makeText(CartActivity.this, String.valueOf(object.getMessage()), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onErrorCallback(String errordata) {
            // Shows the error text from the checkout library as-is in a short toast; nothing is
            // posted to the backend.
            Toast.makeText(CartActivity.this, errordata, Toast.LENGTH_SHORT).show();
        }
    };

    // Builds the Foree checkout request payload
    private void initializeJSONObject(String chq) {
        if (chq.equals("single")) {
            long unixTime = System.currentTimeMillis() / 1000L;
            try {
                jsonObject.put("key", "YOUR_FOREE_API_KEY");
                jsonObject.put("is_generated", "0");
                jsonObject.put("amount", voucherPrice);
                jsonObject.put("reference_number", String.valueOf(unixTime));
                jsonObject.put("customer_email_address", pref.getString("user_email", ""));
                jsonObject.put("customer_phone_number", pref.getString("user_phone", ""));
                // First and last name are joined with a space, so when both are missing the value
                // is a single space.
                jsonObject.put("consumer_name", pref.getString("user_fname", "") + " " + pref.getString("user_lname", ""));
                jsonObject.put("token", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (chq.equals("pro")) {
            long unixTime = System.currentTimeMillis() / 1000L;
            try {
                jsonObject.put("key", "YOUR_FOREE_API_KEY");
                jsonObject.put("is_generated", "0");
                jsonObject.put("amount", voucherPrice);
                jsonObject.put("reference_number", String.valueOf(unixTime));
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
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);

        // Created here so that EasypaisaPay can configure it and start checkout later on.
        easypay = new Easypay();

        Init();

        webService = WebServiceFactory.getInstance();
        // WebServiceFactoryEP.getInstance declares NoSuchAlgorithmException and
        // KeyManagementException; either one is printed and onCreate continues.
        try {
            ewebService = WebServiceFactoryEP.getInstance();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        // The loader is shown from the start. The voucher flow hides it in CheckPoints' callback,
        // and the product flow hides it right away.
        lytLoader.setVisibility(View.VISIBLE);
        // From Lollipop on, the loader is a frame animation set as the background and started.
        // Older versions get a static vector image, and animationDrawable keeps the value Init
        // assigned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imgLoader.setBackgroundResource(R.drawable.animation_drawable_loader);
            animationDrawable = (AnimationDrawable) imgLoader.getBackground();
            animationDrawable.start();
        } else {
            imgLoader.setImageResource(R.drawable.vector_drawable_az);
        }


        if (getIntent() != null) {
            String action = getIntent().getAction();

            // "CartView" opens a voucher. Missing string extras come back as null, and missing int
            // extras as 0.
            if (action != null && action.equals("CartView")) {
                vendorName = getIntent().getStringExtra("vdName");
                spID = getIntent().getIntExtra("vSpID", 0);
                voucherId = getIntent().getIntExtra("vcId", 0);
                voucherName = getIntent().getStringExtra("vcName");
                voucherPrice = getIntent().getStringExtra("vcPrice");
                vtabName = getIntent().getStringExtra("vtabName");

                txtvendorname.setText(vendorName);
                txtvouchername.setText(voucherName);
                // The total equals the single item's price because the cart holds exactly one
                // item.
                txtpricedata.setText("Rs. "+voucherPrice);
                txtTotalPrice.setText("Rs. "+voucherPrice);

                chq = "single";
                // Only vouchers check the points balance. Its callback both sets the visibility of
                // the points option and hides the loader.
                CheckPoints();
            } else if (action != null && action.equals("ProCartView")) {
                // Products skip CheckPoints, so lytPayePoints keeps the visibility it has in the
                // layout.
                txtsinglevoucher.setText("Product Detail");
                proID = getIntent().getStringExtra("proID");
                vendorName = getIntent().getStringExtra("proName");
                voucherName = getIntent().getStringExtra("proDesc");
                voucherPrice = getIntent().getStringExtra("proPrice");

                txtvendorname.setText(vendorName);
                txtvouchername.setText(voucherName);
                txtpricedata.setText("Rs. "+voucherPrice);
                txtTotalPrice.setText("Rs. "+voucherPrice);

                chq = "pro";
                // No request is pending in the product flow, so the loader is hidden immediately.
                lytLoader.setVisibility(View.GONE);
                if (animationDrawable.isRunning()) {
                    animationDrawable.stop();
                    lytLoader.setVisibility(View.GONE);
                }
            }

            // The back button just finishes the activity; it sends no broadcast.
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * Binds views from activity_cart; it must run after setContentView or findViewById returns
     * null. It also registers this activity as the confirm-tap handler.
     */
    private void Init() {
        toolbar = (Toolbar) findViewById(R.id.toolbar2);
        fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        imgLoader = (AppCompatImageView) findViewById(R.id.imgLoader);
        lytLoader = (RelativeLayout) findViewById(R.id.lytLoader);
        lycView = (RelativeLayout) findViewById(R.id.lycView);
        lytView = (LinearLayout) findViewById(R.id.lytView);
        // Takes the image drawable as the initial loader animation. On Lollipop and newer,
        // onCreate replaces it with the background drawable.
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

        layout=(FrameLayout)findViewById(R.id.mainLayout);
        txtsinglevoucher = (TextView) findViewById(R.id.txtsinglevoucher);
    }

    /**
     * Keeps the three payment radio buttons mutually exclusive by hand: the tapped button's flag
     * becomes "1", the other two flags become "0", and the other two buttons are unchecked. For
     * example, tapping radioPoint gives rPayCard "0", rPoint "1", rePay "0". When the tapped
     * button is not checked, the flags are left unchanged.
     */
    public void onRadioButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch(view.getId()) {
            case R.id.radioPayCard:
                if (checked){
                    // checked was read from this same button, so inside this branch the ternary
                    // always yields "1".
                    rPayCard = (radioPayCard.isChecked())?"1":"0";
                    rPoint = "0";
                    rePay = "0";

                    // Without these calls, an earlier choice would stay visibly checked while its
                    // flag is already "0".
                    radioPoint.setChecked(false);
                    radioEpaypoint.setChecked(false);
                }

                break;
            case R.id.radioPoint:
                if (checked) {
                    rPayCard = "0";
                    rPoint = (radioPoint.isChecked())?"1":"0";
                    rePay = "0";

                    radioPayCard.setChecked(false);
                    radioEpaypoint.setChecked(false);
                }

                break;
            case R.id.radioEpaypoint:
                if (checked) {
                    rPayCard = "0";
                    rPoint = "0";
                    rePay = (radioEpaypoint.isChecked())?"1":"0";

                    radioPayCard.setChecked(false);
                    radioPoint.setChecked(false);
                }

                break;
        }
    }

    /**
     * Fetches the user's session with the stored bearer token and shows the points option only
     * when the available points reach the reimbursement price. For example, 500 points against a
     * price of 500 shows it, while 499 hides it. An error body whose status is false also hides
     * it. The loader is hidden on every response and on failure.
     */
    public void CheckPoints() {
        mWebService.getSession("https://api.shop.example/api/user", "Bearer " + pref.getString("user_session", "")).enqueue(new Callback<EntrSessionData>() {
            @Override
            public void onResponse(Call<EntrSessionData> call, Response<EntrSessionData> response) {
                if (response.body() != null) {
                    entrSessionData = response.body();
                    if (entrSessionData.isStatus()) {
                        // Both values go through String.valueOf and then parseDouble, so they can
                        // be of any type whose text is numeric; text that is not a number throws
                        // NumberFormatException.
                        double vpoint = Double.parseDouble(String.valueOf(entrSessionData.getData().getA_vpoints()));
                        double rprice = Double.parseDouble(String.valueOf(entrSessionData.getData().getAppConstants().getReimb_price()));

                        if (vpoint >= rprice){
                            lytPayePoints.setVisibility(View.VISIBLE);
                        }else {
                            lytPayePoints.setVisibility(View.GONE);
                        }
                    }
                } else {
                    Gson gson = new Gson();
                    try {
                        // A non-2xx response has no body, so the error JSON is read from errorBody
                        // with Gson. An IOException while reading it is only printed.
                        entrError = gson.fromJson(response.errorBody().string(), EntrError.class);
                        if (!entrError.isStatus()) {
                            lytPayePoints.setVisibility(View.GONE);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Hides the loader and, if the animation is still running, stops it, so that a
                // finished check does not leave the spinner animating.
                lytLoader.setVisibility(View.GONE);
                if (animationDrawable.isRunning()) {
                    animationDrawable.stop();
                    lytLoader.setVisibility(View.GONE);
                }
            }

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

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txtconfirmpay) {
            if (rPayCard.equals("1")){
                initializeJSONObject(chq);
                // The builder receives the layout to host the checkout, the listener that receives
                // the result, the production flag and the freshly built payload.
                webViewParams = new WebViewParams.WebViewParamsBuilder(this).setLayout(layout).setListener(listener).setIsProduction(true).setJSONObject(jsonObject).build();
            }else if(rPoint.equals("1")){
                if(voucherId > 0){
                    voucherReImb(String.valueOf(voucherId), "reimburse","","");
                }
            }else if (rePay.equals("1")){
                EasypaisaPay("MA", chq);
            }else{
                // Cancelling the previous toast means repeated taps replace the message instead of
                // queueing copies.
                if (toastobject != null) {
                    toastobject.cancel();
                }
                toastobject = Toast.makeText(this, "Choose a Payment Method!", Toast.LENGTH_SHORT);
                toastobject.show();
            }
        }
    }

    /**
     * Posts voucher_id with the bearer token. When the body's status is true and szType is
     * "reimburse", it broadcasts "cartShopping" and finishes. An error body shows its message
     * through AlertMessgeBox, and a network failure is only printed.
     */
    public void voucherReImb(String id, String szType, String noTransactionId, String authenticationStatus) {
        HashMap<String, String> hMap = new HashMap<>();
        hMap.put("voucher_id", id);
        mWebService.ReimburseVoucher("https://api.shop.example/api/request/reimbers","Bearer " + pref.getString("user_session", ""),hMap).enqueue(new Callback<EntrUserData>() {
            @Override
            public void onResponse(Call<EntrUserData> call, Response<EntrUserData> response) {
                if (response.body() != null) {
                    entrUserData = response.body();
                    if (entrUserData.isStatus()) {
                        if (szType.equals("reimburse")) {
                            // All three vtype extras are set, with only the one for the completed
                            // method non-empty, so a receiver can tell which path finished.
                            Intent intent = new Intent("cartShopping");
                            intent.putExtra("vtype-reimburse", "ReimburseVoucher");
                            intent.putExtra("vtype-MA", "");
                            intent.putExtra("vtype-CC", "");

                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                            // The screen closes only after the broadcast has been sent; on any
                            // other outcome it stays open.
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
     * Builds a query-style hash text with the price, an order reference equal to the current Unix
     * seconds and the timestamp, encrypts it with AES/ECB/PKCS5Padding under key, and
     * Base64-encodes the result. It then configures the SDK, starts checkout with the same
     * reference and shows the dialog whose Ok tap polls the order status.
     */
    private void EasypaisaPay(String ptype, String chq) {
        if (chq.equals("single")) {
            // This one value is the order reference in the hash, in checkout and in the dialog,
            // which lets getLoopChecking query the same order later.
            long unixTime = System.currentTimeMillis() / 1000L;
            // Request hash, AES-encrypted with the merchant key
            String hashKey = "amount=" + voucherPrice + "&orderRefNum=" + String.valueOf(unixTime) + "&paymentMethod=InitialRequest&storeId=247174&timeStamp=" + getCurrentlyDateTime();
            // java.util.Base64 exists only from API 26, so older devices use android.util.Base64.
            // Both wrap lines at 76 characters, but the MIME encoder ends lines with CRLF while
            // DEFAULT uses a bare newline.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    // PKCS5 pads the text to a multiple of 16 bytes, so a 90-byte hash text gives
                    // 96 bytes of ciphertext and 128 Base64 characters, split after character 76.
                    // getBytes uses the platform default charset, which is UTF-8 on Android.
                    Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
                    c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"));
                    encryptedHashKey = Base64.getMimeEncoder().encodeToString(c.doFinal(hashKey.getBytes()));
                } catch (NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException | InvalidKeyException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
                    c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"));
                    encryptedHashKey = android.util.Base64.encodeToString(c.doFinal(hashKey.getBytes()), android.util.Base64.DEFAULT);
                } catch (NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException | InvalidKeyException e) {
                    e.printStackTrace();
                }
            }
            // The encrypted hash and the payment method ptype are fixed in configure before
            // checkout starts with the order reference and the price.
            easypay.configure(this, "247174", "DemoStore", "", "", encryptedHashKey, "https://easypay.easypaisa.com.pk/easypay-service/rest", true, ptype);
            easypay.checkout(this, "", "", String.valueOf(unixTime), String.valueOf(voucherPrice));
            // The dialog cannot be cancelled, so its Ok button is the only route to the status
            // check.
            AlertMessgeBoxEPay("Processing! Easypaisa Wallet", String.valueOf(unixTime), "MA", "single");
        } else if (chq.equals("pro")) {
            long unixTime = System.currentTimeMillis() / 1000L;
            String hashKey = "amount=" + voucherPrice + "&orderRefNum=" + String.valueOf(unixTime) + "&paymentMethod=InitialRequest&storeId=247174&timeStamp=" + getCurrentlyDateTime();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
                    c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"));
                    encryptedHashKey = Base64.getMimeEncoder().encodeToString(c.doFinal(hashKey.getBytes()));
                } catch (NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException | InvalidKeyException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
                    c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"));
                    encryptedHashKey = android.util.Base64.encodeToString(c.doFinal(hashKey.getBytes()), android.util.Base64.DEFAULT);
                } catch (NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException | InvalidKeyException e) {
                    e.printStackTrace();
                }
            }
            easypay.configure(this, "247174", "DemoStore", "", "", encryptedHashKey, "https://easypay.easypaisa.com.pk/easypay-service/rest", true, ptype);
            easypay.checkout(this, "", "", String.valueOf(unixTime), String.valueOf(voucherPrice));
            AlertMessgeBoxEPay("Processing! Easypaisa Wallet", String.valueOf(unixTime), "MA", "pro");
        }
    }

    /**
     * Shows a non-cancellable message dialog with a red card. Its Ok button starts a status poll
     * for orderid and then dismisses the dialog. Because a PENDING result calls this method again,
     * polling repeats once per user tap rather than on a timer.
     */
    public void AlertMessgeBoxEPay(String message, String orderid, String ptype, String cpay) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_family_message);
        dialog.setCancelable(false);

        LinearLayout lyalt1 = (LinearLayout) dialog.findViewById(R.id.lyalt1);
        LinearLayout lyalt2 = (LinearLayout) dialog.findViewById(R.id.lyalt2);
        LinearLayout alert_friend_remove = (LinearLayout) dialog.findViewById(R.id.alert_friend_remove);
        RelativeLayout lyrDialog = (RelativeLayout) dialog.findViewById(R.id.lyrDialog);
        SimpleDraweeView profileImg = (SimpleDraweeView) dialog.findViewById(R.id.profileImg);
        CustomTextView txtmessage = (CustomTextView) dialog.findViewById(R.id.txtmessage);
        Button abtnYes = (Button) dialog.findViewById(R.id.abtnYes);
        CardView crd2 = (CardView) dialog.findViewById(R.id.crd2);

        alert_friend_remove.setVisibility(View.VISIBLE);
        if (alert_friend_remove.getVisibility() == View.VISIBLE) {
            lyalt1.setVisibility(View.GONE);
            lyalt2.setVisibility(View.VISIBLE);
            profileImg.setVisibility(View.GONE);
            crd2.setBackgroundResource(R.color.errorRed);

            abtnYes.setText("Ok");
            txtmessage.setText(message);

            abtnYes.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    // The request is asynchronous: dismiss runs right away, and the result arrives
                    // later in getLoopChecking's callback.
                    getLoopChecking(orderid, ptype, cpay);
                    dialog.dismiss();
                }
            });
        }

        dialog.show();
    }

    /**
     * Shows the loader and asks the Easypay host for the status of orderid. PAID builds a payment
     * record from the response and posts it as method "MA". PENDING hides the loader and shows the
     * Ok dialog again. Any other status, a null description, a missing body or a network failure
     * just hides the loader; a missing body also shows a toast.
     */
    private void getLoopChecking(String orderid, String ptype, String cpay) {
        lytLoader.setVisibility(View.VISIBLE);
        // banner_tag "GOLD" selects the gold loader; any other value, including the "" default,
        // selects the standard one.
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

        // No Authorization header: the member's session token is for the app's own backend, not the payment host
        ewebService.geteasypay("https://easypay.easypaisa.com.pk/easypay-service/rest/v1/order-status/130403288/" + orderid, null).enqueue(new Callback<EntrEasypayData>() {
            @Override
            public void onResponse(Call<EntrEasypayData> call, Response<EntrEasypayData> response) {
                if (response.body() != null) {
                    entrEasypayData = response.body();
                    // A null description is treated as no usable result, so transaction_status is
                    // compared only when a description is present.
                    if (entrEasypayData.getDescription() != null) {
                        // The comparison is exact and case-sensitive; any other text falls through
                        // to the non-paid branch.
                        if (entrEasypayData.getTransaction_status().equals("PAID")){
                            lytLoader.setVisibility(View.GONE);
                            if (animationDrawable.isRunning()) {
                                animationDrawable.stop();
                                lytLoader.setVisibility(View.GONE);
                            }
                            if (cpay.equals("single")) {
                                if (ptype.equals("MA")) {
                                    HashMap<String, Object> hMap = new HashMap<>();
                                    // Store, msisdn, amount, dates and ids are copied from the
                                    // status response. product_id is 1 as on the card path, but
                                    // provider is left empty here.
                                    hMap.put("product_id", 1);
                                    hMap.put("store_id", entrEasypayData.getStore_id());
                                    hMap.put("store_name", entrEasypayData.getStore_name());
                                    hMap.put("msisdn", entrEasypayData.getMsisdn());
                                    hMap.put("transaction_id", entrEasypayData.getTransaction_id());
                                    hMap.put("transaction_amount", entrEasypayData.getTransaction_amount());
                                    hMap.put("transaction_status", entrEasypayData.getTransaction_status());
                                    hMap.put("payment_method", entrEasypayData.getPayment_method());
                                    hMap.put("order_id", entrEasypayData.getOrder_id());
                                    hMap.put("order_datetime", entrEasypayData.getOrder_datetime());
                                    hMap.put("paid_datetime", entrEasypayData.getPaid_datetime());
                                    hMap.put("provider", "");
                                    // String.valueOf turns a null order id into "null". msgcc is
                                    // "PAID", but ADNewVoucher ignores it for "MA".
                                    EPayTransaction("MA", hMap, "single", String.valueOf(entrEasypayData.getOrder_id()), "PAID");
                                }
                            } else if (cpay.equals("pro")) {
                                if (ptype.equals("MA")) {
                                    HashMap<String, Object> hMap = new HashMap<>();
                                    hMap.put("product_id", proID);
                                    hMap.put("store_id", entrEasypayData.getStore_id());
                                    hMap.put("store_name", entrEasypayData.getStore_name());
                                    hMap.put("msisdn", entrEasypayData.getMsisdn());
                                    hMap.put("transaction_id", entrEasypayData.getTransaction_id());
                                    hMap.put("transaction_amount", entrEasypayData.getTransaction_amount());
                                    hMap.put("transaction_status", entrEasypayData.getTransaction_status());
                                    hMap.put("payment_method", entrEasypayData.getPayment_method());
                                    hMap.put("order_id", entrEasypayData.getOrder_id());
                                    hMap.put("order_datetime", entrEasypayData.getOrder_datetime());
                                    hMap.put("paid_datetime", entrEasypayData.getPaid_datetime());
                                    hMap.put("provider", "");
                                    EPayTransaction("MA", hMap, "pro", String.valueOf(entrEasypayData.getOrder_id()), "PAID");
                                }
                            }
                        }else { // FAILED, or not settled yet
                            // Statuses other than PAID and PENDING end with the loader hidden and
                            // no message to the user.
                            lytLoader.setVisibility(View.GONE);
                            if (animationDrawable.isRunning()) {
                                animationDrawable.stop();
                                lytLoader.setVisibility(View.GONE);
                            }
                            if (entrEasypayData.getTransaction_status().equals("PENDING")) { // check again once the wallet payment is done
                                AlertMessgeBoxEPay("Processing! Easypaisa Wallet", orderid, ptype, cpay);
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
                    Toast.makeText(CartActivity.this, "Not data found!", Toast.LENGTH_SHORT).show();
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

    /**
     * Posts the payment record with the bearer token. When the body's status is true, vouchers
     * move on to ADNewVoucher, with the checkout message forwarded only for "CC"; products show a
     * dialog with the order id and the server's message. An error body shows AlertMessgeBox, and a
     * network failure shows the connection alert.
     */
    public void EPayTransaction(String ptype, HashMap<String, Object> hMap, String cpay, String orderid, String msgcc) {
        mWebService.EpayTransData("https://api.shop.example/api/post-transaction","Bearer " + pref.getString("user_session", ""),hMap).enqueue(new Callback<EntrEasypayTransaction>() {
            @Override
            public void onResponse(Call<EntrEasypayTransaction> call, Response<EntrEasypayTransaction> response) {
                if (response.body() != null) {
                    entrEasypayTransaction = response.body();
                    if (entrEasypayTransaction.isStatus()) {
                        if (cpay.equals("single")) {
                            if (ptype.equals("CC")){
                                if(voucherId > 0){
                                    // Integer.parseInt(String.valueOf(voucherId)) gives back the
                                    // same int, so the value reaches ADNewVoucher unchanged.
                                    ADNewVoucher(Integer.parseInt(String.valueOf(voucherId)),"CC",String.valueOf(orderid), String.valueOf(msgcc));
                                }
                            }else if (ptype.equals("MA")) {
                                if(voucherId > 0){
                                    ADNewVoucher(Integer.parseInt(String.valueOf(voucherId)),"MA",String.valueOf(orderid), "");
                                }
                            }
                        } else if (cpay.equals("pro")) {
                            if (ptype.equals("CC")) {
                                // For example, orderid "1234" with the server message "Saved"
                                // produces "Order ID :1234\nSaved".
                                String mgsCC = "Order ID :"+orderid;
                                mgsCC += "\n"+entrEasypayTransaction.getMessage();
                                // header false gives the red card colour; logOut true makes the Ok
                                // button call Logout when online.
                                AlertMessgeBoxPro(String.valueOf(mgsCC), false, true);
                            } else if (ptype.equals("MA")) {
                                String mgsCC = "Order ID :"+orderid;
                                mgsCC += "\n"+entrEasypayTransaction.getMessage();
                                AlertMessgeBoxPro(String.valueOf(mgsCC), false, true);
                            }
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
            public void onFailure(Call<EntrEasypayTransaction> call, Throwable t) {
                connectionDetector.showAlertDialog(CartActivity.this, "Internet Connection", "Internet Connection is disable", false);
                t.printStackTrace();
            }
        });
    }

    /**
     * Shows a non-cancellable message dialog. header chooses the gold_grey or errorRed card
     * colour, and a "GOLD" banner_tag restyles the background and text. With logOut true, Ok calls
     * the inherited Logout when a connection is available and shows the connection alert
     * otherwise; in either case the dialog is dismissed.
     */
    public void AlertMessgeBoxPro(String message, boolean header, boolean logOut) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_family_message);
        dialog.setCancelable(false);

        LinearLayout lyalt1 = (LinearLayout) dialog.findViewById(R.id.lyalt1);
        LinearLayout lyalt2 = (LinearLayout) dialog.findViewById(R.id.lyalt2);
        LinearLayout alert_friend_remove = (LinearLayout) dialog.findViewById(R.id.alert_friend_remove);
        RelativeLayout lyrDialog = (RelativeLayout) dialog.findViewById(R.id.lyrDialog);
        SimpleDraweeView profileImg = (SimpleDraweeView) dialog.findViewById(R.id.profileImg);
        CustomTextView txtmessage = (CustomTextView) dialog.findViewById(R.id.txtmessage);
        Button abtnYes = (Button) dialog.findViewById(R.id.abtnYes);
        CardView crd2 = (CardView) dialog.findViewById(R.id.crd2);

        if (pref.getString("banner_tag", "").equals("GOLD")){
            lyrDialog.setBackgroundResource(R.drawable.background_redeem_gold_button);
            alert_friend_remove.setBackgroundResource(R.drawable.background_redeem_gold_button);
            txtmessage.setTextColor(Color.parseColor("#C59508"));
        }

        alert_friend_remove.setVisibility(View.VISIBLE);
        if (alert_friend_remove.getVisibility() == View.VISIBLE) {
            lyalt1.setVisibility(View.GONE);
            lyalt2.setVisibility(View.VISIBLE);
            profileImg.setVisibility(View.GONE);
            if(header){
                crd2.setBackgroundResource(R.color.gold_grey);
            }else {
                crd2.setBackgroundResource(R.color.errorRed);
            }
            if (logOut) {
                txtmessage.setText(message);
                abtnYes.setText("Ok");
                abtnYes.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        if (connectionDetector.isConnectingToInternet()) {
                            Logout();
                        } else {
                            connectionDetector.showAlertDialog(CartActivity.this, "Internet Connection", "Internet Connection is disable", false);
                        }
                        dialog.dismiss();
                    }
                });
            } else {
                txtmessage.setText(message);
                abtnYes.setText("Ok");
                abtnYes.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        }

        dialog.show();
    }

    /**
     * Requests the voucher confirmation with voucher_id in the query string and the bearer token.
     * When the body's status is true and ptype is "MA" or "CC", it broadcasts "cartShopping" with
     * that method's extras and order id (plus the checkout message for "CC") and finishes. Any
     * other ptype sends nothing and leaves the screen open.
     */
    public void ADNewVoucher(int id, String ptype, String orderid, String msgcc) {
        mWebService.getVoucherID("https://api.shop.example/api/user/ad-confimation?voucher_id="+id, "Bearer " + pref.getString("user_session", "")).enqueue(new Callback<EntrVoucherID>() {
            @Override
            public void onResponse(Call<EntrVoucherID> call, Response<EntrVoucherID> response) {
                if (response.body() != null) {
                    entrVoucherID = response.body();
                    if (entrVoucherID.isStatus()) {

                        Intent intent = new Intent("cartShopping");
                        if (ptype.equals("MA")) {
                            intent.putExtra("vtype-reimburse", "");
                            intent.putExtra("vtype-MA", "EasyPay");
                            intent.putExtra("vtype-CC", "");
                            intent.putExtra("vtype-MA-OrderId", orderid);

                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                            finish();
                        }else if (ptype.equals("CC")){
                            intent.putExtra("vtype-reimburse", "");
                            intent.putExtra("vtype-MA", "");
                            intent.putExtra("vtype-CC", "ForeePay");
                            intent.putExtra("vtype-CC-OrderId", orderid);
                            intent.putExtra("vtype-CC-messge", msgcc);

                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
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
                // A network failure reports a lost connection in a dialog, so the payment already
                // recorded by EPayTransaction gets no voucher broadcast.
                connectionDetector.showAlertDialog(CartActivity.this, "Internet Connection", "Internet Connection is disable", false);
                t.printStackTrace();
            }
        });
    }
}
