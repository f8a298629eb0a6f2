/*
 * Shows a modal dialog for one vendor voucher and runs its redemption. The long constructor
 * inflates the layout and styles it from the stored banner tag or the given colour. It then picks
 * button labels and handlers from the voucher's expiry, redeemed and eligibility state, and shows
 * the dialog. Redemption goes through either a no-PIN confirmation box (tab "4") or a four-box PIN
 * entry fed by one hidden EditText whose watcher calls Done, and both paths end in getRedeem
 * posting to the redemption endpoint. A successful reply replaces the form with a reference-number
 * panel, and the done button then opens an optional redirect page and reports success through
 * DialogCloseListener. The context must be a BaseActivity, whose preferences and web service are
 * read throughout.
 */
package com.fenradex.vouch365.Common;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenradex.vouch365.BaseActivity;
import com.fenradex.vouch365.BaseUrlActivity;
import com.fenradex.vouch365.Interfaces.PassListener;
import com.fenradex.vouch365.LicenseActivity;
import com.fenradex.vouch365.Model.CompanyDetails;
import com.fenradex.vouch365.Model.EntrError;
import com.fenradex.vouch365.Model.EntrSessionData;
import com.fenradex.vouch365.QRScannerActivity;
import com.fenradex.vouch365.R;
import com.fenradex.vouch365.SliderMainActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every view field is looked up once in the long constructor and is then shared by the click
 * handlers, the digit watcher and the network callback, so they all act on the same dialog
 * instance.
 */
public class BrandDialog {
    private Context context;
    private ImageView vouchIcon;
    private TextView vouchValidate;
    /**
     * color must be a string that Color.parseColor accepts, such as "#RRGGBB"; tabId equal to "4"
     * selects the no-PIN redemption path; image is parsed as a URI for the logo.
     */
    private String image, color, date, tabId, companyName,companyID;
    /**
     * pin is only forwarded as a string extra to the QR scanner; mwatchAD equal to 1 allows the
     * "GET THIS VOUCHER" label when the membership preferences also match.
     */
    private int pin,mwatchAD;
    /**
     * Public so callers can dismiss or inspect the dialog; it is built and shown inside the long
     * constructor.
     */
    public Dialog mDialog;
    private EntrSessionData entrSessionData;
    private EntrError entrError;
    private TextView title, desc, cutomerName,dateTextview, txtsavingName,savings,txtRefNumber;
    private Button redeem,redeem_qrCode;
    private ImageView btnClose;
    private TextView btnRulesOfUse;
    private LinearLayout laysaving;
    private EditText editsaving;
    private SimpleDraweeView logo;
    private ProgressBar progressBar;
    private RelativeLayout relativeLayout,rl;
    /**
     * Both listeners are public and are assigned by the caller after construction; the close and
     * done handlers call dialogCloseListener and the get-voucher label calls passListener without
     * checks, so they need to be set before those buttons can be tapped.
     */
    public DialogCloseListener dialogCloseListener;
    public PassListener passListener;
    //for code inputs
    private TextView message;
    /**
     * first to four only show progress by holding a single space per entered digit; dummy is the
     * hidden field that actually receives the typed digits.
     */
    private EditText first, second, third, four, dummy;
    private LinearLayout linearLayout,linearLayoutDone,linearLayoutRedeem;
    private InputMethodManager imm;
    private TextView referenceCode;
    /**
     * The caller's voucher object; a successful redemption sets its redeemed flag in place, so the
     * caller's copy reflects the change.
     */
    private CompanyDetails.Data.Vouchers.VoucherData vouchData;
    private Button doneBtn;
    /**
     * Stage of the PIN flow read by Done: 0 means the entered digits are checked against the
     * stored customer PIN, 1 means they are sent to the server. The redeem click raises it from 0
     * to 1 when it opens the PIN boxes.
     */
    private int count=0;


    /**
     * Keeps only the context and builds no dialog, so mDialog and every view field stay null;
     * launchUrl is the method that relies on nothing but the context.
     */
    public BrandDialog(Context context) {
        this.context = context;
    }

    /**
     * Builds, styles, wires and shows the dialog in one pass, so by the time the constructor
     * returns the dialog is already on screen and the caller can only attach listeners afterwards.
     */
    public BrandDialog(Context context, String companyName, String companyID, ImageView vouchIcon, TextView vouchValidate,
                       CompanyDetails.Data.Vouchers.VoucherData vouchData, String image, String color, String date,
                       String tabId, int pin,int mwatchAD) {
        this.context = context;
        mDialog = new Dialog(context, R.style.VouchDialog);
        // With cancel disabled, back presses and outside taps do not close the dialog; only the
        // close button, the done button and the QR path dismiss it.
        mDialog.setCancelable(false);
        this.vouchIcon = vouchIcon;
        this.vouchValidate = vouchValidate;
        this.vouchData = vouchData;
        this.image = image;
        this.color = color;
        this.date = date;
        this.companyID = companyID;
        this.companyName = companyName;
        this.tabId = tabId;
        this.pin = pin;
        this.mwatchAD = mwatchAD;

        // The no-title feature has to be requested before setContentView, since the platform
        // rejects feature requests once content is set.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_brand);
        // A transparent window background lets the layout's own shaped background show instead of
        // the default dialog frame.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Pan mode shifts the window so the focused field stays visible when the soft keyboard
        // opens for PIN entry.
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        linearLayoutDone = mDialog.findViewById(R.id.ll_done);
        linearLayoutRedeem = mDialog.findViewById(R.id.ll_redeem);
        btnRulesOfUse = mDialog.findViewById(R.id.btnRulesOfUse);
        // Opens the rules page in the in-app web activity on top of the current screen; the
        // voucher dialog is left open underneath.
        btnRulesOfUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BrandDialog.this.context, BaseUrlActivity.class);
                intent.putExtra("BaseUrl", "https://www.service.example/rules-of-use/");
                intent.putExtra("web_title", "Rules Of Use");
                BrandDialog.this.context.startActivity(intent);
            }
        });
        SharedMethode.getInstance().setContext(context);

        title = mDialog.findViewById(R.id.txtTitle);
        desc = mDialog.findViewById(R.id.desc);
        // The voucher description is HTML, so it is rendered through Html.fromHtml rather than set
        // as plain text.
        desc.setText(Html.fromHtml(vouchData.getDescription()));
        cutomerName = mDialog.findViewById(R.id.customerName);
        redeem = mDialog.findViewById(R.id.redeem_button);
        redeem_qrCode = mDialog.findViewById(R.id.redeem_qr_button);
        btnClose = mDialog.findViewById(R.id.btnClose);
        laysaving = mDialog.findViewById(R.id.laysaving);
        txtsavingName = mDialog.findViewById(R.id.txtsavingName);
        editsaving = mDialog.findViewById(R.id.editsaving);
        savings = mDialog.findViewById(R.id.savings);
        logo = mDialog.findViewById(R.id.logo);
        txtRefNumber = mDialog.findViewById(R.id.txtRefNumber);
        // The drawee view loads the logo itself from the parsed URI.
        logo.setImageURI(Uri.parse(image));
        progressBar = (ProgressBar) mDialog.findViewById(R.id.progressBar);
        relativeLayout = (RelativeLayout) mDialog.findViewById(R.id.relativeLayout);
        rl = (RelativeLayout) mDialog.findViewById(R.id.rl);
        // This cast makes BaseActivity a precondition for the whole class. A "GOLD" banner tag
        // switches to the gold scheme; any other tag, including a missing one read as "", uses the
        // caller's colour at 163.
        if (((BaseActivity)context).pref.getString("banner_tag","").equals("GOLD")){

            setColors("gold");
            title.setTextColor(Color.parseColor("#C59508"));
            desc.setTextColor(Color.parseColor("#000000"));
            cutomerName.setTextColor(Color.parseColor("#000000"));

            redeem.setTextColor(Color.parseColor("#C59508"));
            redeem_qrCode.setTextColor(Color.parseColor("#C59508"));
            redeem.setBackgroundResource(R.drawable.background_redeem_gold_button);
            redeem_qrCode.setBackgroundResource(R.drawable.background_redeem_gold_button);

            // Hidden here, but the expiry check below can show the QR button again at 231 or 273,
            // because that check runs later.
            redeem_qrCode.setVisibility(View.GONE);

            btnRulesOfUse.setTextColor(Color.parseColor("#C59508"));
            btnClose.setColorFilter((context.getResources().getColor(R.color.gold_text)), PorterDuff.Mode.SRC_IN);
            rl.setBackgroundResource(R.drawable.vouch_inner_area_gold);
        }
        else {
            // Non-gold vouchers tint the header background with the colour passed by the caller.
            setColor(color);
        }
        btnClose.setVisibility(View.VISIBLE);
        dateTextview = mDialog.findViewById(R.id.date);
        // Closing reports a failed redemption before dismissing, so the caller hears of every
        // close through the close button, even one that happens after the PIN boxes were opened.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCloseListener.onRedeemFail();
                mDialog.dismiss();
            }
        });
        //for code inputs
        message = mDialog.findViewById(R.id.message);
        first = mDialog.findViewById(R.id.first);
        second = mDialog.findViewById(R.id.second);
        third = mDialog.findViewById(R.id.third);
        four = mDialog.findViewById(R.id.four);
        // Tapping any of the four boxes moves focus to the hidden field and raises the keyboard,
        // so all digits land in dummy and the boxes never receive text from the keyboard.
        first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dummy.requestFocus();
                imm.showSoftInput(dummy, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dummy.requestFocus();
                imm.showSoftInput(dummy, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        third.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dummy.requestFocus();
                imm.showSoftInput(dummy, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dummy.requestFocus();
                imm.showSoftInput(dummy, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        // dummy is assigned after the box listeners are created; that works because those
        // listeners read the field only when a box is tapped.
        dummy = mDialog.findViewById(R.id.dummy);
        linearLayout = mDialog.findViewById(R.id.ll);

        // All three buttons share one id-dispatching listener; for expired, redeemed or ineligible
        // vouchers the redeem button's listener is replaced at 248.
        redeem.setOnClickListener(onClickListener);
        redeem_qrCode.setOnClickListener(onClickListener);
        // The watcher gets dummy so its id check routes every length change to the box-filling
        // logic.
        dummy.addTextChangedListener(new TextWatcher2(dummy));
        // Missing first or last names read as "", which leaves only the label and a space.
        cutomerName.setText("Customer Name: " + PreferenceManager.getDefaultSharedPreferences(context).getString("user_fname", "") + " " +
                PreferenceManager.getDefaultSharedPreferences(context).getString("user_lname", ""));
        // The saving input is hidden and disabled, so no saving amount is collected in this
        // dialog.
        laysaving.setVisibility(View.GONE);
        editsaving.setText("");
        editsaving.setEnabled(false);
        savings.setText("ESTIMATED SAVINGS: RS. " + vouchData.getSavings());
        referenceCode = mDialog.findViewById(R.id.referenceCode);
        doneBtn = mDialog.findViewById(R.id.doneBtn);
        doneBtn.setOnClickListener(onClickListener);
        try {
            // Today's date is built from unpadded parts, and Calendar months start at 0, hence the
            // +1. For example, the fourth month and the fifth day give a string ending in "-4-5",
            // which the "yyyy-MM-dd" pattern still parses.
            Calendar calendar = Calendar.getInstance();
            int month = calendar.get(Calendar.MONTH) + 1;
            String todayDateString = calendar.get(Calendar.YEAR) + "-"
                    + (month) + "-" + calendar.get(Calendar.DATE);
            SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd");
            // before() is strict, so a voucher whose expiry date is today still counts as valid.
            // Any one of expired, already redeemed or eligibility 0 sends the dialog to the
            // purchase/activate layout.
            if (spf.parse(vouchData.getExpDate()).before(spf.parse(todayDateString))
                    || vouchData.getRedeemed() == 1 || vouchData.getEligiblity() == 0) {
                // This makes the QR button visible even in the gold branch, where it was hidden
                // earlier.
                redeem_qrCode.setVisibility(View.VISIBLE);
                redeem.setText("            PURCHASE            ");
                // The "GET THIS VOUCHER" label appears only when mwatchAD is 1,
                // single_voucher_purchase is "1" and memberkeyid is "1" or "2"; in every other
                // case the label is "ACTIVATE". The exact padded text matters because the shared
                // listener compares against it.
                if (mwatchAD==1){
                    if (((BaseActivity)context).pref.getString("memberkeyid","0").equals("1") && ((BaseActivity)context).pref.getString("single_voucher_purchase","0").equals("1")){
                        redeem_qrCode.setText("    GET THIS VOUCHER    ");
                    }
                    else if (((BaseActivity)context).pref.getString("memberkeyid","0").equals("2") && ((BaseActivity)context).pref.getString("single_voucher_purchase","0").equals("1")) {
                        redeem_qrCode.setText("    GET THIS VOUCHER    ");
                    }
                    else {
                        redeem_qrCode.setText("             ACTIVATE             ");
                    }
                }
                else {
                    redeem_qrCode.setText("             ACTIVATE             ");
                }

                // Replaces the shared listener for this state. The redeem button, labelled
                // PURCHASE, stores outview "1" and restarts the main slider activity with the
                // "buy" action.
                redeem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BaseActivity) context).pref.edit().putString("outview", "1").apply();
                        Intent intent = new Intent(context, SliderMainActivity.class);
                        intent.setAction("buy");
                        // NEW_TASK lets the start work from a non-activity context, and CLEAR_TASK
                        // removes the existing back stack, so the current screens are finished.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(intent);
                    }
                });
            } else {
                // When the isURL preference is set, the redeem button is relabelled "Delivery",
                // and the vendor and voucher ids are saved as strings under spID and vcID for
                // later screens; the click still goes to the shared listener.
                if (((BaseActivity)context).pref.getBoolean("isURL",false))
                {

                    redeem.setText("Delivery");
                    ((BaseActivity) context).pref.edit().putString("spID", String.valueOf(vouchData.getVendorID())).apply();
                    ((BaseActivity) context).pref.edit().putString("vcID", String.valueOf(vouchData.getId())).apply();
                }
                else {
                    // Tab "4" hides the QR button, and its redeem click leads to the no-PIN
                    // confirmation box.
                    if (tabId.equals("4")){
                        redeem.setText("              Redeem              ");
                        redeem_qrCode.setVisibility(View.GONE);
                    }
                    else {

                        redeem_qrCode.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        mDialog.show();
    }


    /**
     * Runs 500 ms after the fourth digit is typed, and the stage in count decides the outcome. At
     * stage 0 a matching customer PIN advances to stage 1 and a mismatch clears the boxes for
     * another try; at stage 1 the digits are submitted to the server as the provider PIN.
     */
    private void Done() {
        switch (count){
            case 0:
                if(CheckCode()) {
                    setColors("grey");
                    message.setText("Please Enter Service Provider Pin");
                    // Clearing dummy fires the watcher with length 0, which empties all four boxes
                    // for the next entry.
                    dummy.setText("");
                    count++;
                }
                else {
                    message.setText("Pin is not correct");
                    dummy.setText("");
                    first.requestFocus();
                }
                break;
            case 1:
                // Sets the instruction shown on the reference panel before the request, so the
                // text is ready if the server accepts the redemption.
                Spanned spanned = Html.fromHtml("Please show this screen to <b>" + companyName + "</b>"
                        + " representative, so they can verify the <b>Reference Number</b>");
                txtRefNumber.setText(spanned);

                // The four digits typed into dummy are sent as the pin; the voucher, vendor and
                // premium key ids come from the caller's voucher object.
                getRedeem(dummy.getText().toString(),vouchData.getId(),vouchData.getVendorID(),vouchData.getPremiumKeyID(),vouchData.getSavings());
                break;
        }
    }


    //checks whether a saving was entered for the FUSION banner
    private Boolean CheckSaving(){

        if ((((BaseActivity)context).pref.getString("banner_tag","").equals("FUSION"))
                &&(editsaving.getText().toString().length() > 0)) {
            return true;
        }
        else
        {
            return false;
        }
    }

    //checks entered code with code saved in shared pref
    private Boolean CheckCode(){
        ///////getting code from shared preferences to match with the current inputs
        String savedPin = PreferenceManager.getDefaultSharedPreferences(context).getString("user_customerPin", "");


        // An unset preference reads as "", which four typed digits can never equal, so with no
        // stored PIN this check fails every time.
        if (dummy.getText().toString().equals(savedPin)) {
            return true;
        }   else {
            return false;
        }
    }

    /**
     * Turns the hidden field's length into filled boxes: each new digit puts a space in the next
     * box and clears the box after it, and the fourth digit schedules Done.
     */
    private class TextWatcher2 implements TextWatcher {
        private View editText;
        private Boolean active = true;

        public TextWatcher2(View editText) {
            this.editText = editText;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            // The id switch only matches the hidden field; other fields passed in would be
            // ignored.
            switch (editText.getId()) {
                case R.id.dummy:
                    // Example: going from two to three digits puts a space in the third box and
                    // clears the fourth. Deleting from three to two hits case 2, which clears the
                    // third box, so backspace undoes the boxes one at a time.
                    switch (dummy.getText().length()) {
                        case 0:
                            first.setText("");
                            second.setText("");
                            third.setText("");
                            four.setText("");
                            break;
                        case 1:
                            first.setText(" ");
                            second.setText("");
                            break;
                        case 2:
                            second.setText(" ");
                            third.setText("");
                            break;
                        case 3:
                            third.setText(" ");
                            four.setText("");
                            break;
                        case 4:
                            four.setText(" ");
                            // The Handler is bound to the thread that creates it, here the UI
                            // thread, so Done runs there after 500 ms and the fourth box has time
                            // to show as filled.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Done();
                                }
                            }, 500);
                            break;
                    }
                    break;
            }
        }

    }

    protected void launchUrl(String surl) {
        Uri uri = Uri.parse(surl);
        if (uri.getScheme() == null || uri.getScheme().isEmpty()) {
            uri = Uri.parse("https://" + surl);
        }

        Intent browserLaunchIntent = new Intent(Intent.ACTION_VIEW, uri);
        if (browserLaunchIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(browserLaunchIntent);
        }
    }

    /**
     * onRedeemSuccess is called from the done button after a redemption, and onRedeemFail from the
     * close button.
     */
    public interface DialogCloseListener {
        void onRedeemSuccess();
        void onRedeemFail();
    }

    /**
     * Shared by the redeem, QR and done buttons and dispatched on the clicked view's id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // outview "0" marks a redeem from within the dialog, in contrast to the "1" stored
                // by the purchase path.
                case R.id.redeem_button:((BaseActivity)context).pref.edit().putString("outview", "0").apply();
                    // Tab "4" skips PIN entry entirely and goes to the confirmation box, which
                    // redeems on Yes.
                    if (tabId.equals("4")) {
                        AlertConfirmationBox("Do you want to redeem this voucher.\nNo PIN will be required.");
                    } else {
                        // Before showing the PIN boxes, the gold styling is overwritten with the
                        // standard colours and backgrounds, so gold vouchers also use the normal
                        // scheme during PIN entry.
                        title.setTextColor(Color.parseColor("#efefef"));
                        desc.setTextColor(Color.parseColor("#000000"));
                        cutomerName.setTextColor(Color.parseColor("#000000"));

                        redeem.setTextColor(Color.parseColor("#ffffff"));
                        redeem_qrCode.setTextColor(Color.parseColor("#ffffff"));
                        redeem.setBackgroundResource(R.drawable.background_redeem_button);
                        redeem_qrCode.setBackgroundResource(R.drawable.background_redeem_button);

                        rl.setBackgroundResource(R.drawable.vouch_inner_area);
                        btnRulesOfUse.setTextColor(Color.parseColor("#ffffff"));

                        btnClose.setColorFilter((context.getResources().getColor(R.color.white)), PorterDuff.Mode.SRC_IN);

                        // The visibility check makes only the first redeem click open the PIN
                        // boxes; the redeem button is then hidden, so this block does not repeat.
                        if (linearLayout.getVisibility() == View.GONE) {
                            linearLayout.setVisibility(View.VISIBLE);
                            redeem.setVisibility(View.GONE);
                            redeem_qrCode.setVisibility(View.GONE);
                            desc.setVisibility(View.GONE);
                            setColors("grey");
                            message.setText("Please Enter Service Provider Pin");


                            dummy.requestFocus();
                            imm.showSoftInput(dummy, InputMethodManager.SHOW_IMPLICIT);
                            // With count starting at 0, this moves it to 1, so the first four
                            // digits typed are handled by stage 1 of Done and sent to the server.
                            count++;
                        }
                    }
                    break;
                case R.id.redeem_qr_button:
                    // The match is on the exact padded label set at 235 or 238, so changing that
                    // text's spacing would send the tap to the licence screen instead.
                    if (redeem_qrCode.getText().equals("    GET THIS VOUCHER    ")){
                        passListener.onPassSuccess();
                    }
                    else if (redeem_qrCode.getText().equals("  Redeem via QR Code  ")) {
                        // The scanner gets every id it needs as string extras, including the
                        // caller's pin.
                        Intent intent = new Intent(context, QRScannerActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("sp_ID", String.valueOf(companyID));
                        intent.putExtra("tabname", String.valueOf(tabId));
                        intent.putExtra("vendorID", String.valueOf(vouchData.getVendorID()));
                        intent.putExtra("voucherID", String.valueOf(vouchData.getId()));
                        intent.putExtra("premiumID", String.valueOf(vouchData.getPremiumKeyID()));
                        intent.putExtra("savingPK", String.valueOf(vouchData.getSavings()));
                        intent.putExtra("pinCode", String.valueOf(pin));
                        // The scanner reports back through a static callback, so the context here
                        // must also implement QRSharedCallback or the cast fails before the
                        // scanner starts.
                        QRScannerActivity.callback = (com.fenradex.vouch365.Interfaces.QRSharedCallback) context;
                        context.startActivity(intent);
                        // The dialog is dismissed without calling dialogCloseListener; the result
                        // comes back through the scanner callback instead.
                        mDialog.dismiss();
                    }
                    else {
                        // Any other label, such as "ACTIVATE", opens the licence screen with the
                        // membership_key content and leaves the dialog open.
                        Intent intent = new Intent(context, LicenseActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("Content", "membership_key");
                        intent.putExtra("Heading", "");
                        context.startActivity(intent);
                    }
                    break;
                case R.id.doneBtn:
                    // An empty redirect just closes the dialog; a non-empty one is opened in the
                    // in-app web activity first.
                    if (vouchData.getUrl_redirect().equals("")) {
                        doneBtn.setText("                Done                ");
                        Log.d("0000000000000000000000","clear");
                    }
                    else {
                        doneBtn.setText(vouchData.getUrl_text());
                        Uri uri = Uri.parse(vouchData.getUrl_redirect());
                        if (uri.getScheme() == null || uri.getScheme().isEmpty()) {
                            uri = Uri.parse("https://" + vouchData.getUrl_redirect());
                        }
                        Intent intent = new Intent(context, BaseUrlActivity.class);
                        intent.putExtra("BaseUrl", String.valueOf(uri));
                        intent.putExtra("web_title", "");
                        context.startActivity(intent);
                        Log.d("0000000000000000000000","site");

                    }
                    // Cancelling before notifying the caller means the listener runs with the
                    // dialog already closing.
                    mDialog.cancel();
                    dialogCloseListener.onRedeemSuccess();
                    break;
            }
        }
    };


    /**
     * Posts a redemption request and updates this dialog from the reply. The savings argument is
     * accepted but is not put into the request body.
     */
    public void getRedeem(String  pin, int vouchID, int companyID, int premiumID, int savings) {
        // The body carries the pin plus the voucher, vendor and premium key ids under the server's
        // snake_case keys.
        HashMap<String, Object> hashMap = new HashMap<>();

        hashMap.put("pin",pin);
        hashMap.put("voucher_id",vouchID);
        hashMap.put("vendor_id",companyID);
        hashMap.put("premium_key_id",premiumID);

        String odooApiUrl = "https://v3beta.service.example/api/redemption" ;
        ((BaseActivity) context).mWebService.getRedeem(odooApiUrl, "Bearer " + ((BaseActivity)context).pref.getString("user_session", ""), hashMap).enqueue(new Callback<EntrSessionData>() {
            @Override
            public void onResponse(Call<EntrSessionData> call, Response<EntrSessionData> response) {
                // Retrofit leaves the body null for non-2xx replies, so the else branch handles
                // server errors through errorBody.
                if (response.body() != null){
                    entrSessionData = response.body();
                    // Only a status of true changes the screen; a parsed body with status false
                    // leaves the PIN boxes as they were.
                    if (entrSessionData.isStatus()){
                        setColors("grey");
                        title.setTextColor(Color.parseColor("#FFFFFF"));
                        btnRulesOfUse.setTextColor(Color.parseColor("#FFFFFF"));
                        btnClose.setVisibility(View.GONE);
                        // Marking the shared voucher object and the caller's validity label lets
                        // the list behind the dialog show the redeemed state without a reload.
                        vouchData.setRedeemed(1);
                        vouchValidate.setText("Already Redeemed");

                        // Hides the redeem area and the PIN boxes and shows the done panel with
                        // the server's reference, so the user cannot submit a second time from
                        // this dialog.
                        linearLayoutRedeem.setVisibility(View.GONE);
                        linearLayout.setVisibility(View.GONE);
                        linearLayoutDone.setVisibility(View.VISIBLE);
                        referenceCode.setText(entrSessionData.getData().getReference());

                        // The keyboard was opened for the hidden field, so it is closed through
                        // that field's window token.
                        imm.hideSoftInputFromWindow(dummy.getWindowToken(),0);
                        if (vouchData.getUrl_redirect().equals("")) {
                            doneBtn.setText("                Done                ");
                        }
                        else {
                            doneBtn.setText(vouchData.url_text);
                        }
                    }
                }
                else {
                    Gson gson = new Gson();
                    try {
                        // string() reads the error body and can throw IOException; malformed JSON
                        // throws JsonSyntaxException; an empty body makes Gson return null, which
                        // the check skips.
                        entrError = gson.fromJson(response.errorBody().string(), EntrError.class);
                        if (entrError != null && !entrError.isStatus()){
                            ((BaseActivity) context).AlertMessgeBox(entrError.getMessage(), false);
                            // Clearing the digits also clears the boxes through the watcher; count
                            // stays 1, so the next four digits are sent to the server again.
                            dummy.setText("");
                        }
                    } catch (IOException | JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<EntrSessionData> call, Throwable t) {
                // Network or conversion failures show their message through the activity's alert
                // and reset the digits for another attempt.
                t.printStackTrace();
                ((BaseActivity) context).AlertMessgeBox(t.getMessage(), false);
                dummy.setText("");
            }
        });
    }



    /**
     * Confirmation used by the no-PIN tab: Yes sets the call-in instruction and redeems, No just
     * closes the box.
     */
    public void AlertConfirmationBox(String msg) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_family_message);
        // Non-cancelable, so the user has to choose Yes or No.
        dialog.setCancelable(false);
        LinearLayout lyal1 = dialog.findViewById(R.id.lyalt1);
        LinearLayout lyal2 = dialog.findViewById(R.id.lyalt2);
        LinearLayout lyconfirmbox = dialog.findViewById(R.id.lyalConfirmbox);
        LinearLayout lyfrindremove = dialog.findViewById(R.id.alert_friend_remove);
        RelativeLayout lyrDialog = dialog.findViewById(R.id.lyrDialog);
        SimpleDraweeView profileimg = dialog.findViewById(R.id.profileImg);
        final CustomTextView txtmessage = dialog.findViewById(R.id.txtmessage);
        CustomTextView txtconfirmationmessage = dialog.findViewById(R.id.txtconfirmationmessage);
        Button btnyes = dialog.findViewById(R.id.boxbtnYes);
        Button btnno = dialog.findViewById(R.id.boxbtnNo);

        // Gold vouchers get gold backgrounds and text colours in the confirmation box too.
        if (((BaseActivity)context).pref.getString("banner_tag","").equals("GOLD")){
            lyrDialog.setBackgroundResource(R.drawable.background_redeem_gold_button);
            lyfrindremove.setBackgroundResource(R.drawable.background_redeem_gold_button);
            txtconfirmationmessage.setTextColor(Color.parseColor("#C59508"));
            txtmessage.setTextColor(Color.parseColor("#C59508"));
        }

        lyfrindremove.setVisibility(View.VISIBLE);
        // The check always passes right after the line above sets the view visible, so the confirm
        // layout is always the one shown.
        if (lyfrindremove.getVisibility() == View.VISIBLE) {
            lyconfirmbox.setVisibility(View.VISIBLE);
            lyal1.setVisibility(View.GONE);
            lyal2.setVisibility(View.GONE);
            profileimg.setVisibility(View.GONE);
            txtconfirmationmessage.setVisibility(View.VISIBLE);
            txtmessage.setText(msg);
            btnyes.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // For the no-PIN path, the reference panel tells the user to phone the vendor
                    // instead of showing the screen to a representative.
                    Spanned spanned = Html.fromHtml("Please call <b>" + companyName + "</b>"
                            + " and tell them your <b>Reference Number</b> to avail the offer");
                    txtRefNumber.setText(spanned);
                   // A fixed pin string is sent in place of user input, so this path needs no PIN
                   // entry.
                   getRedeem(String.valueOf(8365),vouchData.getId(),vouchData.getVendorID(),vouchData.getPremiumKeyID(),vouchData.getSavings());

                }
            });

            btnno.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
    }


    /**
     * The background must be a GradientDrawable or the cast fails, and parseColor throws
     * IllegalArgumentException for an unrecognised colour string.
     */
    private void setColor(String color) {
        GradientDrawable drawable = (android.graphics.drawable.GradientDrawable) relativeLayout.getBackground();
        drawable.setColor(Color.parseColor(color));
    }

    /**
     * Only "grey" and "gold" change the colour; any other name leaves the background as it was.
     */
    private void setColors(String color) {
        GradientDrawable drawable = (android.graphics.drawable.GradientDrawable) relativeLayout.getBackground();
        switch (color) {
            case "grey":
                drawable.setColor(context.getResources().getColor(R.color.grey));
                break;
            case "gold":
                drawable.setColor(context.getResources().getColor(R.color.gold_grey));
        }
    }
    private String getRulesOfUse()
     {
           return("1. Vouch 365 Members\n" +
                 "\n" +
                 "All customers who have purchased the Vouch 365 Mobile package on the Smartphone App are automatically Vouch 365 Members and entitled to offers and additional benefits.\n" +
                 "\n" +
                 "Special monthly Members communications with up to date news and exclusive Member- only bonus offers will be sent directly to your smartphone on a monthly basis. You will also have access to special Members’ only promotions, contests and events.\n" +
                 "\n" +
                 "2. All Vouchers\n" +
                 "\n" +
                 "* Please ensure you read the Rules of Use and read all restrictions on our vouchers carefully.\n" +
                 "\n" +
                 "* Select your chosen voucher for use.\n" +
                 "\n" +
                 "* Present your voucher prior to the bill being presented by the server.\n" +
                 "\n" +
                 "* When redeeming Vouch 365 Travel hotel vouchers – see Hotel Rules of Use\n" +
                 "\n" +
                 "* You will be prompted to enter a four digit PIN number, which you set up at the time of activating your Mobile App.\n" +
                 "\n" +
                 "* Once your PIN is entered, there will be a secondary screen which appears with a prompt for the merchant to enter in their PIN.\n" +
                 "\n" +
                 "* Once the merchant has entered their PIN the voucher will be redeemed and the item or service will be removed from your bill.\n" +
                 "\n" +
                 "* All offers can be used, at any time during regular opening hours, unless specified.\n" +
                 "\n" +
                 "* Vouchers are not transferable and are void if purchased, sold or bartered for cash.\n" +
                 "\n" +
                 "* Offers apply only to the items and terms specified on the voucher.\n" +
                 "\n" +
                 "* Vouchers are valid from 2nd January through to 30th December, unless specified.\n" +
                 "\n" +
                 "* Vouchers are exclusive of taxes.\n" +
                 "\n" +
                 "2.1.1 Dining in Groups\n" +
                 "\n" +
                 "When two or more people are dining together the following will apply:\n" +
                 "\n" +
                 "* One bill per table.\n" +
                 "\n" +
                 "A minimum 2 and maximum 3 (Depend upon vendor) Vouch 365 vouchers can be redeem by customer at a single time.\n" +
                 "* Please note: breakfast, desserts, shared platters and beverages are not redeemable as main course items.\n" +
                 "\n" +
                 "2.1.2 Presenting your Dining voucher\n" +
                 "\n" +
                 "* Please present your digital voucher(s) prior to requesting your bill or paying for tickets or service.\n" +
                 "\n" +
                 "* Please ensure that the waiter/waitress/customer service agent is aware you will be using the Vouch 365 digital voucher(s) to gain your discount.\n" +
                 "\n" +
                 "2.2 Take-Away & Delivery\n" +
                 "\n" +
                 "* All dining offers within the Fine Dining, Family & Casual and Cafés sections are dine-in only, unless specified.\n" +
                 "\n" +
                 "* Vouchers within the Informal Dining & Take-away section are valid for dine-in and takeaway only, unless specified.\n" +
                 "\n" +
                 "* Vouchers are not valid for delivery, unless specified. 3rd party delivery is not acceptable.\n" +
                 "\n" +
                 "3. Entertainer Travel Hotel Vouchers\n" +
                 "\n" +
                 "Vouch 365 Travel provides you highly valuable, book-one-night-get-one-free hotel vouchers at leading hotels and resorts.\n" +
                 "\n" +
                 "Advance Reservations must be made at hotels prior to arrival. Bookings will not be accepted for walk-ins or simply showing the offer on your Mobile App. Offers are Subject to availability and specific terms and conditions apply.\n" +
                 "\n" +
                 "4. Vouch 365 Health Vouchers\n" +
                 "\n" +
                 "When using one of the Vouch 364 health Vouchers individually, you will pay full price for the first treatment/visit, then you will be provided a voucher by the outlet for your second treatment and your second treatment will be complimentary. Alternatively, you can book a treatment/visit with a friend (subject to availability) and share the cost.\n" +
                 "\n" +
                 "5. Leisure Vouchers\n" +
                 "\n" +
                 "Leisure vouchers are to be shared by two or more people within the same visit. Terms & Conditions may vary with a number of activities so please refer to the individual voucher/outlet for confirmation of minimum/ maximum number of people, age restrictions and safety guidelines.\n" +
                 "\n" +
                 "6. Not Valid in conjunction with any other offers or discounts\n" +
                 "\n" +
                 "* Vouch 365 offers are exclusive and are not valid in conjunction with any other discount offers, promotions, special menu items, dining or loyalty programs.\n" +
                 "\n" +
                 "* Vouch 365 vouchers are valid solely for the item listed on the voucher and are not valid for special events, buffets, brunches or iftar unless specified.\n" +
                 "\n" +
                 "* Dining Vouchers are not redeemable for breakfast, dessert, shared platters or beverages (alcoholic or non- alcoholic) unless specified.\n" +
                 "\n" +
                 "* Discounts do not apply to service charges.\n" +
                 "\n" +
                 "7. Exclusions\n" +
                 "\n" +
                 "Offers can be used anytime excluding the following days in the following markets and any other public holidays as announced by governments (subject to outlet discretion) – (see Hotel Rules of Use for Entertainer Travel hotel voucher terms and conditions):\n" +
                 "\n" +
                 "* Independence Day\n" +
                 "\n" +
                 "* Ashura\n" +
                 "\n" +
                 "* Islamic New Year\n" +
                 "\n" +
                 "* New Year’s Eve\n" +
                 "\n" +
                 "* New Year’s Day\n" +
                 "\n" +
                 "* Eid Al Fitr\n" +
                 "\n" +
                 "* Eid Al Adha\n" +
                 "\n" +
                 "* New Year’s Day\n" +
                 "\n" +
                 "* Valentine’s Day\n" +
                 "\n" +
                 "* Labour Day\n" +
                 "\n" +
                 "* Mother’s Day\n" +
                 "\n" +
                 "* Father’s Day\n" +
                 "\n" +
                 "* National Day\n" +
                 "\n" +
                 "* Christmas Day\n" +
                 "\n" +
                 "* Please note, a limited number of outlets may be closed over summer, Ramadan and other selected religious holidays. Vouch 365 cannot be held responsible if an outlet is temporarily or permanently closed during the voucher validity period.\n" +
                 "\n" +
                 "8. Trademark\n" +
                 "\n" +
                 "The barter, trade, sale, purchase or transfer for compensation of this book or any of its vouchers or contents by any person or entity, including but not limited to travel services, travel providers, printers, publishers, and distributors of this book or any of its vouchers, is strictly prohibited, unless expressly authorized by Entertainer Asia. This book and its vouchers and contents are intended for the non- profit use of the individual purchaser of this book. Additionally, the use of this book or any of its vouchers for advertising purposes is strictly prohibited. Any use of these vouchers in violation of the Rules of Use will render the voucher VOID, and violators will be prosecuted. Vouchers may not be reproduced and are void where prohibited or restricted by law. Entertainer Asia will not be responsible if any establishment breaches its contract, closes or refuses to accept the vouchers, however, we will use our best efforts to secure compliance. Entertainer Asia will not be responsible in the event of Acts of God, fire casualties, illness, injury or other events beyond its control.");
    }

}
