/*
 * Runs the checkout screen for a single voucher or a product, whose details arrive as intent
 * extras, and takes payment one of three ways: by card through the Foree checkout web view, by
 * reimbursing the voucher against points, or through an Easypaisa mobile wallet. onCreate reads
 * the extras and sets chq to "single" or "pro". onRadioButtonClicked keeps exactly one of three
 * "1"/"0" flags set, and onClick branches on them. A card payment first posts a PENDING record to
 * the backend and remembers its operationID, then the web view listener PUTs it as PAID and
 * ADNewVoucher broadcasts "cartShopping" and finishes. A wallet payment encrypts a request, starts
 * Easypay checkout and then polls the order status each time the user taps Ok, until a PAID result
 * is recorded through EPayTransaction. The loader overlay, chq, voucherId, voucherPrice, proID,
 * operationID and jsonObject are shared across these callbacks.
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
import java.util.Map;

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
 * Every network call is enqueued on Retrofit and handled in anonymous callbacks, so the steps of a
 * payment run as a chain of responses rather than in sequence inside one method.
 */
public class CartActivity1 extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private Animation fadeOut;
    private ImageView btnBack;
    private AppCompatImageView imgLoader;
    private AnimationDrawable animationDrawable;
    private RelativeLayout lytLoader, lycView;
    private LinearLayout lytView;

    private TextView txtCategory, txtvendorname, txtvouchername, txtpricedata,txtTotalPrice,txtconfirmpay, txtsinglevoucher;
    private RadioButton radioPayCard, radioPoint, radioEpaypoint,radioMale,radioFemale;
    private LinearLayout lytPayePoints;
    private Toast toastobject;
    private RadioGroup radioGroup;
    private Easypay easypay;
    /**
     * These response holders are overwritten by each callback of the matching request and are read
     * only inside that callback.
     */
    private EntrSessionData entrSessionData;
    private EntrError entrError;
    private EntrVoucherID entrVoucherID;
    private EntrEasypayTransaction entrEasypayTransaction;
    private EntrEasypayData entrEasypayData;
    private EntrUserData entrUserData;
    private EntrEasypayPutTransaction entrEasypayPutTransaction;

    //timer
    private int cursor = 0;
    private Handler timer;
    private Runnable task;
    private LinearLayoutManager linearLayoutManager;
    private final ViewGroup rootParent = null;
    /**
     * Holds the Base64 AES ciphertext built in EasypaisaPay and handed to Easypay.configure. A
     * failed encryption leaves the previous value in place, which is null on the first attempt.
     */
    private String encryptedHashKey;
    // extra
    private String vendorName;
    private int spID;
    private int voucherId;
    private String voucherName;
    private String voucherPrice;
    private String vtabName;
    /**
     * proID is used as product_id in the "pro" flows only. The single-voucher flows send a fixed
     * product_id of 1 instead.
     */
    private String proID, encryptedData;
    /**
     * Set to "single" for the "CartView" action or "pro" for "ProCartView". Every payment path
     * branches on it, and with any other action it keeps null.
     */
    private String chq;
    /**
     * The three flags hold "1" or "0", and onRadioButtonClicked keeps at most one of them at "1".
     * onClick tests them in the order card, points, wallet.
     */
    private String rPayCard = "0";
    private String rPoint = "0";
    private String rePay = "0";
    /**
     * The bytes of this string become the AES key. AES accepts only 16, 24 or 32 byte keys; any
     * other length makes cipher.init throw InvalidKeyException, which is caught and logged.
     */
    private String key = "YOUR_EASYPAY_HASH_KEY";

    /**
     * webService is assigned in onCreate but not read here. ewebService serves the Easypaisa
     * order-status lookup and stays null if its factory throws one of the two caught exceptions.
     */
    protected WebService webService, ewebService;
    private String mUrlEpay;

    /**
     * Container the Foree checkout web view is attached to, passed to
     * WebViewParamsBuilder.setLayout.
     */
    private FrameLayout layout;
    /**
     * One object reused for every card checkout; JSONObject.put replaces existing keys, so it
     * always holds the values from the latest initializeJSONObject call.
     */
    private JSONObject jsonObject = new JSONObject();
    private WebViewParams webViewParams;
    /**
     * Id of the backend transaction record returned by the PENDING post. ForeePutPayTransaction
     * appends it to the PUT URL, so it must be set before the checkout listener reports success.
     */
    private int operationID;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before Init, because findViewById returns null until the views
        // are inflated.
        setContentView(R.layout.activity_cart);
        easypay = new Easypay();
        // Binds all views, so it has to run before the loader, text fields or listeners below are
        // used.
        Init();
        webService = WebServiceFactory.getInstance();
        try {
            // This factory declares NoSuchAlgorithmException and KeyManagementException, which
            // suggests it sets up its own TLS context. Either failure is only logged.
            ewebService = WebServiceFactoryEP.getInstance();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        // The loader stays visible until CheckPoints answers in the voucher flow, and is hidden at
        // once in the product flow.
        lytLoader.setVisibility(View.VISIBLE);
        // From API 21 the animated list is set as the background and started, and
        // animationDrawable is repointed to it. Older versions get a static vector, and
        // animationDrawable keeps whatever Init read from the image drawable.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imgLoader.setBackgroundResource(R.drawable.animation_drawable_loader);
            animationDrawable = (AnimationDrawable) imgLoader.getBackground();
            animationDrawable.start();
        } else {
            imgLoader.setImageResource(R.drawable.vector_drawable_az);
        }


        if (getIntent() != null) {
            String intentAction = getIntent().getAction();
            // With no action, no extras are read, chq stays null and the back button still gets
            // its listener below.
            if (intentAction == null) {
                //do nothing
            } else if (intentAction.equals("CartView")) {
                vendorName = getIntent().getStringExtra("vdName");
                // getIntExtra falls back to 0 when an extra is absent. A voucherId of 0 makes the
                // points path in onClick do nothing, and it also skips ADNewVoucher after a
                // payment.
                spID = getIntent().getIntExtra("vSpID", 0);
                voucherId = getIntent().getIntExtra("vcId", 0);
                voucherName = getIntent().getStringExtra("vcName");
                voucherPrice = getIntent().getStringExtra("vcPrice");
                vtabName = getIntent().getStringExtra("vtabName");

                txtvendorname.setText(vendorName);
                txtvouchername.setText(voucherName);
                // The price string is shown as given with a "Rs. " prefix, so "500" displays as
                // "Rs. 500" both as the item price and as the total.
                txtpricedata.setText("Rs. " + voucherPrice);
                txtTotalPrice.setText("Rs. " + voucherPrice);
                chq = "single";
                // Only the voucher flow asks whether the points option should be offered;
                // CheckPoints also hides the loader when it answers.
                CheckPoints();
            } else if (intentAction.equals("ProCartView")) {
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
                lytLoader.setVisibility(View.GONE);
                // The loader is hidden before and after stopping the animation, so it ends up gone
                // whether or not the animation was running.
                if (animationDrawable.isRunning()) {
                    animationDrawable.stop();
                    lytLoader.setVisibility(View.GONE);
                }
            }


            // The back button simply closes the activity; no payment state is saved.
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * Looks up every view this screen uses and registers the confirm button's click handler; it
     * must be called after setContentView.
     */
    private void Init() {
        toolbar = (Toolbar) findViewById(R.id.toolbar2);
        fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);

        imgLoader = (AppCompatImageView) findViewById(R.id.imgLoader);

        lytLoader = (RelativeLayout) findViewById(R.id.lytLoader);
        lycView = (RelativeLayout) findViewById(R.id.lycView);
        lytView = (LinearLayout) findViewById(R.id.lytView);
        // Reads the image drawable as an AnimationDrawable. On API 21 and above onCreate replaces
        // this reference with the background animation.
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
        // Taps on the confirm text are routed to onClick, which starts the chosen payment.
        txtconfirmpay.setOnClickListener(this);

        layout = (FrameLayout) findViewById(R.id.mainLayout);

        txtsinglevoucher = (TextView) findViewById(R.id.txtsinglevoucher);
    }

    /**
     * Receives the tapped RadioButton, so view must be a RadioButton or the cast throws. The
     * matching flag becomes "1", the other two become "0", and the other two buttons are unchecked
     * by hand so only one choice shows. For example, tapping the points button yields rPayCard
     * "0", rPoint "1" and rePay "0".
     */
    public void onRadioButtonClicked(View view) {

        boolean checked = ((RadioButton) view).isChecked();
        switch (view.getId()) {
            case R.id.radioPayCard:
                // Nothing changes when a button reports unchecked, so programmatic unchecking of
                // the other buttons never resets the flags set here.
                if (checked) {
                    rPayCard = radioPayCard.isChecked() ? "1" : "0";//Pay Card
                    rPoint = "0";
                    rePay = "0";

                    radioPoint.setChecked(false);
                    radioEpaypoint.setChecked(false);
                }
                break;
            case R.id.radioPoint:
                if (checked) {
                    rPayCard = "0";
                    rPoint = radioPoint.isChecked() ? "1" : "0";//Point
                    rePay = "0";

                    radioPayCard.setChecked(false);
                    radioEpaypoint.setChecked(false);
                }
                break;
            case R.id.radioEpaypoint:
                if (checked) {
                    rPayCard = "0";
                    rPoint = "0";
                    rePay = radioEpaypoint.isChecked() ? "1" : "0";//ePay Wallet

                    radioPayCard.setChecked(false);
                    radioPoint.setChecked(false);
                }
                break;
        }

    }

    /**
     * Fetches the user's session with the stored bearer token and shows the points option only
     * when the available points cover the reimbursement price. Every response or failure hides the
     * loader.
     */
    public void CheckPoints() {
        // An empty string is used when no session is stored, which sends the header "Bearer ".
        String authorization_user = "Bearer " + pref.getString("user_session", "");
        mWebService.getSession("https://api.acme.example/api/user", authorization_user).enqueue(new Callback<EntrSessionData>() {
            @Override
            public void onResponse(Call<EntrSessionData> call, Response<EntrSessionData> response) {
                if (response.body() != null) {
                    entrSessionData = response.body();
                    if (entrSessionData.isStatus()) {
                        // Both values go through String.valueOf and parseDouble, so numbers and
                        // numeric strings compare alike. For example, 450 points against a price
                        // of 300 shows the option, while 250 hides it, and equal values show it.
                        if (Double.parseDouble(String.valueOf(entrSessionData.getData().getA_vpoints())) >= Double.parseDouble(String.valueOf(entrSessionData.getData().getAppConstants().getReimb_price()))) {
                            lytPayePoints.setVisibility(View.VISIBLE);
                        } else {
                            lytPayePoints.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // A non-success response has no body, so the error body is parsed as EntrError
                    // to decide whether to hide the points option.
                    Gson mGson = new Gson();
                    try {
                        entrError = mGson.fromJson(response.errorBody().string(), EntrError.class);
                        if (!entrError.isStatus()) {
                            lytPayePoints.setVisibility(View.GONE);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Runs on every response branch, so the loader is hidden even when the status flag
                // is false.
                lytLoader.setVisibility(View.GONE);
                if (animationDrawable.isRunning()) {
                    animationDrawable.stop();
                    lytLoader.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<EntrSessionData> call, Throwable t) {
                // On a network failure the points option keeps its current visibility and only the
                // loader is cleared.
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
        // Only the confirm button is routed here, and it starts one of three payment paths
        // according to the flags.
        switch (v.getId()) {
            case R.id.txtconfirmpay:
                if (rPayCard.equals("1") == true) {////Pay Card
                    // The current Unix time in seconds becomes both transaction_id and order_id,
                    // so 1700000000123 ms gives "1700000000". Two taps within the same second
                    // produce the same id.
                    long getUtime = System.currentTimeMillis() / 1000L;

                    if (chq.equals("single")) {
                        Map<String, Object> jsonParam = new HashMap<>();
                        // A voucher purchase always posts product_id 1, while the product branch
                        // below posts proID.
                        jsonParam.put("product_id", 1);
                        jsonParam.put("store_id", "1");
                        jsonParam.put("store_name", "Acme Store");
                        jsonParam.put("msisdn", "00000000000");
                        jsonParam.put("transaction_id", String.valueOf(getUtime));
                        jsonParam.put("transaction_amount", String.valueOf(voucherPrice));
                        jsonParam.put("transaction_status", "PENDING");
                        jsonParam.put("payment_method", "CC");
                        jsonParam.put("order_id", String.valueOf(getUtime));
                        jsonParam.put("order_datetime", getCurrentlyDateTime());
                        jsonParam.put("paid_datetime", String.valueOf(getCurrentlyDateTime()));
                        jsonParam.put("provider", "Foree");
                        // The record is posted as PENDING with method "CC". The fourth argument ""
                        // later becomes the checkout reference_number through
                        // initializeJSONObject.
                        ForeePostPayTransaction("CC", (HashMap) jsonParam, "single", String.valueOf(getUtime), "");
                    } else if (chq.equals("pro")) {
                        Map<String, Object> jsonParam = new HashMap<>();
                        jsonParam.put("product_id", proID);
                        jsonParam.put("store_id", "1");
                        jsonParam.put("store_name", "Acme Store");
                        jsonParam.put("msisdn", "00000000000");
                        jsonParam.put("transaction_id", String.valueOf(getUtime));
                        jsonParam.put("transaction_amount", String.valueOf(voucherPrice));
                        jsonParam.put("transaction_status", "PENDING");
                        jsonParam.put("payment_method", "CC");
                        jsonParam.put("order_id", String.valueOf(getUtime));
                        jsonParam.put("order_datetime", getCurrentlyDateTime());
                        jsonParam.put("paid_datetime", String.valueOf(getCurrentlyDateTime()));
                        jsonParam.put("provider", "Foree");
                        // The ePayType is "" here because the "pro" branch of
                        // ForeePostPayTransaction does not check it.
                        ForeePostPayTransaction("", (HashMap) jsonParam, "pro", String.valueOf(getUtime), "");
                    }


                } else if (rPoint.equals("1") == true) {//Point
                    // Reimbursement needs a real voucher id, so in the product flow, where
                    // voucherId stays 0, choosing points does nothing.
                    if (voucherId > 0) {
                        //reimbursed
                        voucherReImb(String.valueOf(voucherId), "reimburse", "", "");
                    }
                } else if (rePay.equals("1") == true) {//ePay Wallet
                    // "MA" is forwarded to Easypay.configure as the payment method and later
                    // travels as tabName through the status check.
                    EasypaisaPay("MA", chq);
                } else {
                    // Any toast still showing is cancelled first, so repeated taps replace the
                    // message instead of queueing several.
                    if (toastobject != null) {
                        toastobject.cancel();
                    }
                    toastobject = Toast.makeText(this, "Choose a Payment Method!", Toast.LENGTH_SHORT);
                    toastobject.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts the voucher id for reimbursement. When the backend reports success and tabName is
     * "reimburse", it broadcasts "cartShopping" with only vtype-reimburse filled, then finishes.
     * The last two parameters are not read.
     */
    public void voucherReImb(final String vchID, final String tabName, final String checkPointStatus, final String checkPointMessage) {
        String authorization_user = "Bearer " + pref.getString("user_session", "");

        HashMap<String, String> jsonParam = new HashMap<>();
        jsonParam.put("voucher_id", vchID);

        mWebService.ReimburseVoucher("https://api.acme.example/api/request/reimbers", authorization_user, jsonParam).enqueue(new Callback<EntrUserData>() {
            @Override
            public void onResponse(Call<EntrUserData> call, retrofit2.Response<EntrUserData> response) {
                if (response.body() != null) {
                    entrUserData = response.body();
                    if (entrUserData.isStatus()) {
                        if (tabName.equals("reimburse") == true) {
                            Intent intent = new Intent("cartShopping");
                            intent.putExtra("vtype-reimburse", "ReimburseVoucher");
                            intent.putExtra("vtype-MA", "");
                            intent.putExtra("vtype-CC", "");
                            // A local broadcast reaches only receivers in this app's process that
                            // are registered for "cartShopping". The activity finishes right after
                            // sending it.
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                            finish();
                        }
                    }

                } else {
                    Gson mGson = new Gson();
                    try {
                        // The error body is parsed as EntrError, and its message is shown when its
                        // status is false.
                        entrError = mGson.fromJson(response.errorBody().string(), EntrError.class);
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
                // A network failure is only logged; the screen stays open with no message.
                t.printStackTrace();
            }
        });
    }

    /**
     * Adds nothing to the base teardown; pending Retrofit callbacks are not cancelled here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Starts an Easypay wallet checkout. The "single" and "pro" branches run identical steps, and
     * any other vchType does nothing. The same second-based timestamp serves as the order
     * reference for the encrypted request, the checkout call and the later status lookup, so all
     * three refer to one order.
     */
    private void EasypaisaPay(String ms, String vchType) {
        if (vchType.equals("single")) {
            long getUtime = System.currentTimeMillis() / 1000L;

            // Builds a plaintext query string with the keys in alphabetical order, for example
            // amount=500&orderRefNum=1700000000&paymentMethod=InitialRequest&storeId=YOUR_STORE_ID&timeStamp=
            // followed by the current date-time.
            String text = "amount=" + voucherPrice + "&orderRefNum=" + String.valueOf(getUtime) + "&paymentMethod=InitialRequest&storeId=YOUR_STORE_ID&timeStamp=" + getCurrentlyDateTime();
            // java.util.Base64 exists only from API 26. Below that, android.util.Base64 is used.
            // Both wrap long output every 76 characters, the MIME encoder with CRLF and DEFAULT
            // with a bare newline.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    // PKCS5 padding rounds the plaintext up to the next multiple of 16 bytes, so a
                    // 90-byte string becomes 96 bytes of ciphertext and 128 Base64 characters.
                    // String.getBytes uses the platform default charset.
                    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                    SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), "AES");
                    cipher.init(Cipher.ENCRYPT_MODE, secretKey);
                    byte[] cipherText = cipher.doFinal(text.getBytes());
                    encryptedHashKey = Base64.getMimeEncoder().encodeToString(cipherText);
                } catch (NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException | InvalidKeyException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                    SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), "AES");
                    cipher.init(Cipher.ENCRYPT_MODE, secretKey);
                    byte[] cipherText = cipher.doFinal(text.getBytes());
                    encryptedHashKey = android.util.Base64.encodeToString(cipherText, android.util.Base64.DEFAULT);
                } catch (NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException | InvalidKeyException e) {
                    e.printStackTrace();
                }
            }


            // The fixed store id and name, the encrypted hash, the service endpoint, the boolean
            // flag and the payment method ms are handed to the SDK before checkout.
            easypay.configure(CartActivity1.this, "YOUR_STORE_ID", "Acme Store", "", "",
                    encryptedHashKey, "https://easypay.easypaisa.com.pk/easypay-service/rest", true, ms);

            // Checkout receives the same order reference and the voucher price as a string.
            easypay.checkout(this, "", "", String.valueOf(getUtime),
                    String.valueOf(voucherPrice));

            // The Ok button of this dialog triggers the first status lookup for this order
            // reference.
            AlertMessgeBoxEPay("Processing! Easypaisa Wallet", String.valueOf(getUtime), ms, vchType);

        } else if (vchType.equals("pro")) {
            long getUtime = System.currentTimeMillis() / 1000L;

            String text = "amount=" + voucherPrice + "&orderRefNum=" + String.valueOf(getUtime) + "&paymentMethod=InitialRequest&storeId=YOUR_STORE_ID&timeStamp=" + getCurrentlyDateTime();
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                    SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), "AES");
                    cipher.init(Cipher.ENCRYPT_MODE, secretKey);
                    byte[] cipherText = cipher.doFinal(text.getBytes());
                    encryptedHashKey = Base64.getMimeEncoder().encodeToString(cipherText);
                } catch (NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException | InvalidKeyException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                    SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), "AES");
                    cipher.init(Cipher.ENCRYPT_MODE, secretKey);
                    byte[] cipherText = cipher.doFinal(text.getBytes());
                    encryptedHashKey = android.util.Base64.encodeToString(cipherText, android.util.Base64.DEFAULT);
                } catch (NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException | InvalidKeyException e) {
                    e.printStackTrace();
                }
            }


            easypay.configure(CartActivity1.this, "YOUR_STORE_ID", "Acme Store", "", "",
                    encryptedHashKey, "https://easypay.easypaisa.com.pk/easypay-service/rest", true, ms);

            easypay.checkout(this, "", "", String.valueOf(getUtime),
                    String.valueOf(voucherPrice));

            AlertMessgeBoxEPay("Processing! Easypaisa Wallet", String.valueOf(getUtime), ms, vchType);

        }
    }

    /**
     * Shows a non-cancelable one-button dialog with mssg. Tapping Ok runs getLoopChecking for the
     * given order and then dismisses it, so each tap performs exactly one status check.
     */
    public void AlertMessgeBoxEPay(String mssg, final String ordId, final String payType, final String vchT) {

        final Dialog dialog = new Dialog(CartActivity1.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_family_message);
        // With cancel disabled, back presses and outside touches are ignored, and Ok is the only
        // way out.
        dialog.setCancelable(false);

        final LinearLayout lytAlt1 = (LinearLayout) dialog.findViewById(R.id.lyalt1);
        final LinearLayout lytAlt2 = (LinearLayout) dialog.findViewById(R.id.lyalt2);

        LinearLayout lytAlertFriendRemove = (LinearLayout) dialog.findViewById(R.id.alert_friend_remove);

        RelativeLayout lyrDialogLayout = (RelativeLayout) dialog.findViewById(R.id.lyrDialog);

        SimpleDraweeView profileImg = (SimpleDraweeView) dialog.findViewById(R.id.profileImg);

        final CustomTextView txtMessage = (CustomTextView) dialog.findViewById(R.id.txtmessage);
        Button btnYes = (Button) dialog.findViewById(R.id.abtnYes);

        final CardView crd2 = (CardView) dialog.findViewById(R.id.crd2);

        lytAlertFriendRemove.setVisibility(View.VISIBLE);

        // Visibility was set to VISIBLE on the line above, so this branch always runs.
        if (lytAlertFriendRemove.getVisibility() == View.VISIBLE) {

            lytAlt1.setVisibility(View.GONE);
            lytAlt2.setVisibility(View.VISIBLE);

            profileImg.setVisibility(View.GONE);

            // The message card gets the errorRed color for the processing notice.
            crd2.setBackgroundResource(R.color.errorRed);
            btnYes.setText("Ok");

            txtMessage.setText(mssg);

            btnYes.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    getLoopChecking(ordId, payType, vchT);

                    dialog.dismiss();
                }
            });
        }
        dialog.show();
    }

    /**
     * Queries Easypaisa for the order's status without a bearer token and acts on it. PAID records
     * the payment through EPayTransaction, PENDING reopens the Ok dialog so the user can check
     * again, and any other status, a null description, a missing body or a failure only hides the
     * loader. A missing body also shows a toast. The polling is driven by user taps, not by a
     * timer.
     */
    private void getLoopChecking(final String orderId, final String tabName, final String vchType) {
        lytLoader.setVisibility(View.VISIBLE);
        // Users whose banner_tag is "GOLD" see the gold loader variant; everyone else gets the
        // standard one.
        if (pref.getString("banner_tag", "").equals("GOLD") == true) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                imgLoader.setBackgroundResource(R.drawable.animation_drawable_gloader);
                animationDrawable = (AnimationDrawable) imgLoader.getBackground();
                animationDrawable.start();
            } else {
                imgLoader.setImageResource(R.drawable.vector_drawable_az52);
            }
        } else {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                imgLoader.setBackgroundResource(R.drawable.animation_drawable_loader);
                animationDrawable = (AnimationDrawable) imgLoader.getBackground();
                animationDrawable.start();
            } else {
                imgLoader.setImageResource(R.drawable.vector_drawable_az);
            }
        }

        // No Authorization header: the member's session token is for the app's own backend, not the payment host
        ewebService.geteasypay("https://easypay.easypaisa.com.pk/easypay-service/rest/v1/order-status/" + "YOUR_ACCOUNT_ID" + "/" + orderId, null).enqueue(new Callback<EntrEasypayData>() {
            @Override
            public void onResponse(Call<EntrEasypayData> call, retrofit2.Response<EntrEasypayData> response) {
                if (response.body() != null) {
                    entrEasypayData = response.body();
                    // A response without a description is treated as no result and only hides the
                    // loader.
                    if (entrEasypayData.getDescription() != null) {
                        if (entrEasypayData.getTransaction_status().equals("PAID") == true) {
                            lytLoader.setVisibility(View.GONE);
                            if (animationDrawable.isRunning()) {
                                animationDrawable.stop();
                                lytLoader.setVisibility(View.GONE);
                            }

                            // The voucher flow posts product_id 1 and the product flow posts
                            // proID. Every other field is copied from the status response, so the
                            // backend record mirrors what Easypaisa reported.
                            if (vchType.equals("single") == true) {
                                if (tabName.equals("MA")) {
                                    Map<String, Object> jsonParam = new HashMap<>();
                                    jsonParam.put("product_id", 1);
                                    jsonParam.put("store_id", entrEasypayData.getStore_id());
                                    jsonParam.put("store_name", entrEasypayData.getStore_name());
                                    jsonParam.put("msisdn", entrEasypayData.getMsisdn());
                                    jsonParam.put("transaction_id", entrEasypayData.getTransaction_id());
                                    jsonParam.put("transaction_amount", entrEasypayData.getTransaction_amount());
                                    jsonParam.put("transaction_status", entrEasypayData.getTransaction_status());
                                    jsonParam.put("payment_method", entrEasypayData.getPayment_method());
                                    jsonParam.put("order_id", entrEasypayData.getOrder_id());
                                    jsonParam.put("order_datetime", entrEasypayData.getOrder_datetime());
                                    jsonParam.put("paid_datetime", entrEasypayData.getPaid_datetime());
                                    // provider is left empty for wallet payments, while card
                                    // payments send "Foree".
                                    jsonParam.put("provider", "");

                                    // Only the "MA" tabName records anything. Any other value
                                    // leaves a PAID order unrecorded, with the loader already
                                    // hidden.
                                    EPayTransaction(tabName, (HashMap) jsonParam, vchType, "", "");
                                }
                            } else if (vchType.equals("pro") == true) {
                                if (tabName.equals("MA")) {
                                    Map<String, Object> jsonParam = new HashMap<>();
                                    jsonParam.put("product_id", proID);
                                    jsonParam.put("store_id", entrEasypayData.getStore_id());
                                    jsonParam.put("store_name", entrEasypayData.getStore_name());
                                    jsonParam.put("msisdn", entrEasypayData.getMsisdn());
                                    jsonParam.put("transaction_id", entrEasypayData.getTransaction_id());
                                    jsonParam.put("transaction_amount", entrEasypayData.getTransaction_amount());
                                    jsonParam.put("transaction_status", entrEasypayData.getTransaction_status());
                                    jsonParam.put("payment_method", entrEasypayData.getPayment_method());
                                    jsonParam.put("order_id", entrEasypayData.getOrder_id());
                                    jsonParam.put("order_datetime", entrEasypayData.getOrder_datetime());
                                    jsonParam.put("paid_datetime", entrEasypayData.getPaid_datetime());
                                    jsonParam.put("provider", "");

                                    EPayTransaction(tabName, (HashMap) jsonParam, vchType, "", "");
                                }
                            }

                        } else { // FAILED, or not settled yet
                            lytLoader.setVisibility(View.GONE);
                            if (animationDrawable.isRunning()) {
                                animationDrawable.stop();
                                lytLoader.setVisibility(View.GONE);
                            }
                            if (entrEasypayData.getTransaction_status().equals("PENDING")) { // check again once the wallet payment is done
                                // Reopening the dialog with the same order, payment type and
                                // voucher type sets up the next check. The cycle repeats for as
                                // long as the status stays PENDING.
                                AlertMessgeBoxEPay("Processing! Easypaisa Wallet", orderId, tabName, vchType);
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
                    // A missing body also ends the cycle, since no dialog is reopened.
                    Toast.makeText(CartActivity1.this, "Not data found!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<EntrEasypayData> call, Throwable t) {
                // A network failure ends polling: the loader is hidden and no dialog is shown for
                // a retry.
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
     * Posts the wallet payment record to the backend. On success, a voucher with a nonzero id is
     * confirmed through ADNewVoucher, and a product shows the membership dialog whose Ok logs out.
     * The last two parameters are forwarded only on the "CC" branch.
     */
    public void EPayTransaction(final String ePayType, HashMap jsonParam, final String vchType, final String typeCC, final String typeCCMessages) {
        String authorization_user = "Bearer " + pref.getString("user_session", "");

        mWebService.EpayTransData("https://api.acme.example/api/post-transaction", authorization_user, jsonParam).enqueue(new Callback<EntrEasypayTransaction>() {
            @Override
            public void onResponse(Call<EntrEasypayTransaction> call, Response<EntrEasypayTransaction> response) {
                if (response.body() != null) {
                    entrEasypayTransaction = response.body();
                    if (entrEasypayTransaction.isStatus()) {

                        if (vchType.equals("single") == true) {
                            if (ePayType.equals("CC")) {
                                // Integer.parseInt(String.valueOf(voucherId)) gives back the same
                                // int. The voucherId > 0 check skips confirmation when no voucher
                                // id was passed in.
                                if (voucherId > 0) {
                                    //save new voucherID
                                    ADNewVoucher(Integer.parseInt(String.valueOf(voucherId)), "CC", String.valueOf(typeCC), String.valueOf(typeCCMessages));
                                }
                            } else if (ePayType.equals("MA")) {
                                if (voucherId > 0) {
                                    //save new voucherID
                                    ADNewVoucher(Integer.parseInt(String.valueOf(voucherId)), "MA", "", "");
                                }
                            }
                        } else if (vchType.equals("pro") == true) {
                            // logOut is true here, so pressing Ok on this dialog calls Logout when
                            // a connection is present.
                            AlertMessgeBoxPro("Dear Customer, Membership key successfully active.", false, true);
                        }

                    }

                } else {
                    Gson mGson = new Gson();
                    try {
                        entrError = mGson.fromJson(response.errorBody().string(), EntrError.class);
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
                // Any transport failure is reported as a disabled internet connection.
                connectionDetector.showAlertDialog(CartActivity1.this, "Internet Connection",
                        "Internet Connection is disable", false);
                t.printStackTrace();
            }
        });
    }

    /**
     * Shows a non-cancelable message dialog. header chooses the gold_grey or errorRed card color,
     * and GOLD users get the gold background and text color. When logOut is true, Ok calls Logout
     * if online and otherwise shows the connection alert; when it is false, Ok only dismisses. The
     * dialog is dismissed in every case.
     */
    public void AlertMessgeBoxPro(String mssg, boolean header, final boolean logOut) {

        final Dialog dialog = new Dialog(CartActivity1.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_family_message);
        dialog.setCancelable(false);

        final LinearLayout lytAlt1 = (LinearLayout) dialog.findViewById(R.id.lyalt1);
        final LinearLayout lytAlt2 = (LinearLayout) dialog.findViewById(R.id.lyalt2);

        LinearLayout lytAlertFriendRemove = (LinearLayout) dialog.findViewById(R.id.alert_friend_remove);

        RelativeLayout lyrDialogLayout = (RelativeLayout) dialog.findViewById(R.id.lyrDialog);

        SimpleDraweeView profileImg = (SimpleDraweeView) dialog.findViewById(R.id.profileImg);

        final CustomTextView txtMessage = (CustomTextView) dialog.findViewById(R.id.txtmessage);
        Button btnYes = (Button) dialog.findViewById(R.id.abtnYes);

        final CardView crd2 = (CardView) dialog.findViewById(R.id.crd2);

        if (pref.getString("banner_tag", "").equals("GOLD") == true) {
            lyrDialogLayout.setBackgroundResource(R.drawable.background_redeem_gold_button);
            lytAlertFriendRemove.setBackgroundResource(R.drawable.background_redeem_gold_button);
            // The gold text color is applied only for GOLD users; other users keep the layout's
            // default colors.
            txtMessage.setTextColor(Color.parseColor("#C59508"));
        } else {

        }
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

            if (logOut) {

                txtMessage.setText(mssg);
                btnYes.setText("Ok");

                btnYes.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        // Logout is attempted only when a connection is detected. The dialog
                        // closes either way.
                        if (connectionDetector.isConnectingToInternet()) {
                            Logout();
                            //Logout Session Method
                        } else {
                            // Internet Connection is not present
                            connectionDetector.showAlertDialog(CartActivity1.this, "Internet Connection",
                                    "Internet Connection is disable", false);
                        }
                        dialog.dismiss();
                    }
                });


            } else {

                txtMessage.setText(mssg);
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
     * Confirms the voucher with the backend through a GET with voucher_id in the query. On success
     * it broadcasts "cartShopping" tagged by ePayType, then finishes. An ePayType other than "MA"
     * or "CC" sends nothing and leaves the screen open.
     */
    public void ADNewVoucher(int vchID, final String ePayType, final String orderId, final String message) {
        String authorization_user = "Bearer " + pref.getString("user_session", "");

        mWebService.getVoucherID("https://api.acme.example/api/user/ad-confimation?voucher_id=" + vchID, authorization_user).enqueue(new Callback<EntrVoucherID>() {
            @Override
            public void onResponse(Call<EntrVoucherID> call, retrofit2.Response<EntrVoucherID> response) {
                if (response.body() != null) {
                    entrVoucherID = response.body();
                    if (entrVoucherID.isStatus()) {

                        // All three vtype extras are always set, one of them non-empty, so a
                        // receiver can tell the payment type by checking which one has a value.
                        Intent intent = new Intent("cartShopping");

                        if (ePayType.equals("MA")) {
                            intent.putExtra("vtype-reimburse", "");
                            intent.putExtra("vtype-MA", "EasyPay");
                            intent.putExtra("vtype-CC", "");
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                            finish();

                        } else if (ePayType.equals("CC")) {
                            intent.putExtra("vtype-reimburse", "");
                            intent.putExtra("vtype-MA", "");
                            intent.putExtra("vtype-CC", "ForeePay");
                            // For card payments the checkout reference number and message travel
                            // with the broadcast as vtype-CC-OrderId and vtype-CC-messge.
                            intent.putExtra("vtype-CC-OrderId", orderId);
                            intent.putExtra("vtype-CC-messge", message);
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                            finish();
                        }
                    }

                } else {
                    Gson mGson = new Gson();
                    try {
                        entrError = mGson.fromJson(response.errorBody().string(), EntrError.class);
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
                connectionDetector.showAlertDialog(CartActivity1.this, "Internet Connection",
                        "Internet Connection is disable", false);
                t.printStackTrace();
            }
        });
    }

    /**
     * Posts the PENDING card record. On success it fills jsonObject, builds the Foree
     * WebViewParams around layout and listener with production mode on, and stores the backend
     * record id in operationID. The voucher flow requires ePayType "CC"; the product flow does not
     * check it.
     */
    public void ForeePostPayTransaction(final String ePayType, HashMap jsonParam, final String vchType, final String typeCC, final String typeCCMessages) {
        String authorization_user = "Bearer " + pref.getString("user_session", "");

        mWebService.EpayTransData("https://api.acme.example/api/post-transaction", authorization_user, jsonParam).enqueue(new Callback<EntrEasypayTransaction>() {
            @Override
            public void onResponse(Call<EntrEasypayTransaction> call, Response<EntrEasypayTransaction> response) {
                if (response.body() != null) {
                    entrEasypayTransaction = response.body();
                    if (entrEasypayTransaction.isStatus()) {

                        if (vchType.equals("single") == true) {
                            if (ePayType.equals("CC")) {

                                // jsonObject must be filled before build, because the builder
                                // receives it through setJSONObject.
                                initializeJSONObject(chq, typeCC);
                                webViewParams = new WebViewParams.WebViewParamsBuilder(CartActivity1.this)
                                        .setLayout(layout)
                                        .setListener(listener)
                                        .setIsProduction(true)
                                        .setJSONObject(jsonObject)
                                        .build();

                                // The nested id passes through String.valueOf and then parseInt,
                                // so a number or a numeric string both work. Its value becomes the
                                // path segment of the later PUT.
                                operationID = Integer.parseInt(String.valueOf(entrEasypayTransaction.getData().getPosted_transaction().getData().getOperation().getId()));


                            }
                        } else if (vchType.equals("pro") == true) {

                            initializeJSONObject(chq, typeCC);
                            webViewParams = new WebViewParams.WebViewParamsBuilder(CartActivity1.this)
                                    .setLayout(layout)
                                    .setListener(listener)
                                    .setIsProduction(true)
                                    .setJSONObject(jsonObject)
                                    .build();

                            operationID = Integer.parseInt(String.valueOf(entrEasypayTransaction.getData().getPosted_transaction().getData().getOperation().getId()));
                        }

                    }

                } else {
                    Gson mGson = new Gson();
                    try {
                        entrError = mGson.fromJson(response.errorBody().string(), EntrError.class);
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
                // A failure here is only logged, and the web view is not built.
                t.printStackTrace();
            }
        });
    }

    /**
     * Writes the same eight checkout fields for "single" and "pro" and leaves jsonObject unchanged
     * for any other type. referenceNumber is "" when called from the onClick path. consumer_name
     * joins first and last name with a space, so it is just " " when neither is stored.
     */
    private void initializeJSONObject(String type, String referenceNumber) {
        if (type.equals("single")) {
            try {
                jsonObject.put("key", "YOUR_FOREE_API_KEY");
                jsonObject.put("is_generated", "0");
                jsonObject.put("amount", voucherPrice);
                jsonObject.put("reference_number", String.valueOf(referenceNumber));
                jsonObject.put("customer_email_address", pref.getString("user_email", ""));
                jsonObject.put("customer_phone_number", pref.getString("user_phone", ""));
                jsonObject.put("consumer_name", pref.getString("user_fname", "") + " " + pref.getString("user_lname", ""));
                jsonObject.put("token", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (type.equals("pro")) {
            try {
                jsonObject.put("key", "YOUR_FOREE_API_KEY");
                jsonObject.put("is_generated", "0");
                jsonObject.put("amount", voucherPrice);
                jsonObject.put("reference_number", String.valueOf(referenceNumber));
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
     * Receives the Foree checkout result. Status "1" marks the backend record as PAID through
     * ForeePutPayTransaction, using operationID and the reference number and message from the
     * result. Any other status is shown as a toast. String.valueOf lets a numeric or string status
     * compare against "1".
     */
    WebAppInterface.IOnDataReceived listener = new WebAppInterface.IOnDataReceived() {
        @Override
        public void dataReceivedCallback(WebAppInterface.CheckoutResponseModel model) {

            if (String.valueOf(model.getStatus()).equals("1")) {
                if (chq.equals("single") == true) {
                    ForeePutPayTransaction("CC", operationID, "single", String.valueOf(model.getReferenceNumber()), String.valueOf(model.getMessage()));
                } else if (chq.equals("pro") == true) {
                    // The product flow passes "" as the payment type, matching how
                    // ForeePostPayTransaction was called for products.
                    ForeePutPayTransaction("", operationID, "pro", String.valueOf(model.getReferenceNumber()), String.valueOf(model.getMessage()));
                }
            } else {
                Toast.makeText(CartActivity1.this, String.valueOf(model.getMessage()), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onErrorCallback(String errorMessage) {
            Toast.makeText(CartActivity1.this, errorMessage, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * PUTs the PAID status to post-transaction/{operationID}, with the checkout reference number
     * as both transaction_id and order_id. On success a voucher is confirmed through ADNewVoucher
     * with that reference and message, and a product shows the membership dialog with logout. The
     * operationID parameter shadows the field of the same name.
     */
    private void ForeePutPayTransaction(final String ePayType, int operationID, final String vchType, String typeCC, String typeCCMessages) {
        // Any vchType other than "single" or "pro" sends an empty map.
        Map<String, Object> jsonParam = new HashMap<>();
        if (vchType.equals("single") == true) {
            jsonParam.put("product_id", 1);
            jsonParam.put("transaction_id", String.valueOf(typeCC));
            jsonParam.put("transaction_status", "PAID");
            jsonParam.put("order_id", String.valueOf(typeCC));
            jsonParam.put("order_datetime", getCurrentlyDateTime());
            jsonParam.put("paid_datetime", String.valueOf(getCurrentlyDateTime()));
        } else if (vchType.equals("pro") == true) {
            jsonParam.put("product_id", proID);
            jsonParam.put("transaction_id", String.valueOf(typeCC));
            jsonParam.put("transaction_status", "PAID");
            jsonParam.put("order_id", String.valueOf(typeCC));
            jsonParam.put("order_datetime", getCurrentlyDateTime());
            jsonParam.put("paid_datetime", String.valueOf(getCurrentlyDateTime()));
        }

        String authorization_user = "Bearer " + pref.getString("user_session", "");

        // The body is cast to a raw HashMap to match the client method's parameter type; the map
        // is a HashMap already.
        mWebService.EpayPutTransData("https://api.acme.example/api/post-transaction/" + operationID, authorization_user, (HashMap) jsonParam).enqueue(new Callback<EntrEasypayPutTransaction>() {
            @Override
            public void onResponse(Call<EntrEasypayPutTransaction> call, Response<EntrEasypayPutTransaction> response) {
                if (response.body() != null) {
                    entrEasypayPutTransaction = response.body();
                    if (entrEasypayPutTransaction.isStatus()) {

                        if (vchType.equals("single") == true) {
                            if (ePayType.equals("CC")) {
                                // Only a single voucher paid with "CC" and a nonzero voucherId is
                                // confirmed; other combinations on this branch end without
                                // feedback.
                                if (voucherId > 0) {
                                    //save new voucherID
                                    ADNewVoucher(Integer.parseInt(String.valueOf(voucherId)), "CC", String.valueOf(typeCC), String.valueOf(typeCCMessages));
                                }
                            }
                        } else if (vchType.equals("pro") == true) {
                            AlertMessgeBoxPro("Dear Customer, Membership key successfully active.", false, true);
                        }

                    }

                } else {
                    Gson mGson = new Gson();
                    try {
                        entrError = mGson.fromJson(response.errorBody().string(), EntrError.class);
                        if (!entrError.isStatus()) {
                            AlertMessgeBox(entrError.getMessage(), false);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<EntrEasypayPutTransaction> call, Throwable t) {
                // The connection alert is the only outcome of a failure; the backend record keeps
                // its PENDING status.
                connectionDetector.showAlertDialog(CartActivity1.this, "Internet Connection",
                        "Internet Connection is disable", false);
            }
        });
    }

}
