/*
 * Builds and shows a redemption dialog in its constructor, then reaches the server through the
 * host BaseActivity's web service and session token. The Redeem button disables itself and posts
 * the vendor, voucher and premium key codes. The reply decides whether the dialog closes with
 * success or stays open with the server's message. Callbacks go through the public
 * dialogCloseListener, which the caller must set before the user can tap a button, because the
 * dialog is already showing when the constructor returns.
 */
package com.fenradex.vouch365.Common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenradex.vouch365.BaseActivity;
import com.fenradex.vouch365.Fragments.SPOffersFragment;
import com.fenradex.vouch365.Model.EntrError;
import com.fenradex.vouch365.Model.EntrSessionData;
import com.fenradex.vouch365.R;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shown after a good QR scan: the vendor's name and logo with "Redeem" and "Cancel". Redeem posts
 * the redemption without a pin (the scan stood for it); success closes the dialog and calls
 * onRedeemSuccess, an error shows the server's message and calls onRedeemFail.
 */
public class BrandQrDialog {
    private Context context;
    /**
     * Sent as vendor_id (Mcode), voucher_id (Dcode) and premium_key_id (Pcode).
     */
    private int Mcode, Dcode, Pcode;
    private Dialog mDialog;
    public DialogCloseListeners dialogCloseListener;
    private TextView txtQrMessage;
    private Button btnQrRedeem;

    public interface DialogCloseListeners {
        void onRedeemSuccess();
        void onRedeemFail();
    }

    public BrandQrDialog(Context context, String name, String vendorId, String logo, String color, String tabName,
                         int Mcode, int Dcode, int Pcode, int Scode, int membershipID) {
        this.context = context;
        this.Mcode = Mcode;
        this.Dcode = Dcode;
        this.Pcode = Pcode;

        mDialog = new Dialog(context, R.style.VouchDialog);
        // Not cancelable: back and outside taps do not close it, so only the two buttons end it.
        mDialog.setCancelable(false);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_brand_qr);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        SimpleDraweeView imgQrLogo = mDialog.findViewById(R.id.imgQrLogo);
        TextView txtQrVendorName = mDialog.findViewById(R.id.txtQrVendorName);
        txtQrMessage = mDialog.findViewById(R.id.txtQrMessage);
        btnQrRedeem = mDialog.findViewById(R.id.btnQrRedeem);
        Button btnQrCancel = mDialog.findViewById(R.id.btnQrCancel);

        imgQrLogo.setImageURI(Uri.parse(logo));
        txtQrVendorName.setText(name);

        btnQrRedeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before the request so a second tap cannot post the same redemption
                // twice; only the error path below turns it back on.
                btnQrRedeem.setEnabled(false);
                getRedeem();
            }
        });
        btnQrCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel counts as a failed redemption for the listener.
                mDialog.dismiss();
                dialogCloseListener.onRedeemFail();
            }
        });

        mDialog.show();
    }

    /**
     * The context must be a BaseActivity, since its web service and its stored user_session token,
     * sent as a Bearer header, make the call.
     */
    private void getRedeem() {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("voucher_id", Dcode);
        hashMap.put("vendor_id", Mcode);
        hashMap.put("premium_key_id", Pcode);

        ((BaseActivity) context).mWebService.getRedeem("https://v3beta.service.example/api/redemption",
                "Bearer " + ((BaseActivity) context).pref.getString("user_session", ""), hashMap).enqueue(new Callback<EntrSessionData>() {
            @Override
            public void onResponse(Call<EntrSessionData> call, Response<EntrSessionData> response) {
                // A body is present only for a successful HTTP status; error statuses arrive in
                // errorBody below.
                if (response.body() != null) {
                    if (response.body().isStatus()) {
                        // The scanned voucher is the one tapped on the vendor page; marked like
                        // BrandDialog marks its voucher, so the reload shows it redeemed.
                        if (SPOffersFragment.selectedVoucher.getId() == Dcode)
                            SPOffersFragment.selectedVoucher.setRedeemed(1);
                        mDialog.dismiss();
                        dialogCloseListener.onRedeemSuccess();
                    }
                } else {
                    Gson gson = new Gson();
                    try {
                        // The error body is read as JSON into EntrError. An IOException while
                        // reading it is caught below, and the dialog stays as it is.
                        EntrError entrError = gson.fromJson(response.errorBody().string(), EntrError.class);
                        if (!entrError.isStatus()) {
                            txtQrMessage.setText(entrError.getMessage());
                            txtQrMessage.setVisibility(View.VISIBLE);
                            // The button comes back so the user can try again after reading the
                            // message.
                            btnQrRedeem.setEnabled(true);
                            dialogCloseListener.onRedeemFail();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<EntrSessionData> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }
}
