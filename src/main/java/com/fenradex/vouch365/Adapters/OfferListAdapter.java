/*
 * Binds a list of vendor vouchers to ListView rows through the BaseAdapter contract. getCount
 * sizes the list, and getView inflates or reuses a row_offer_list view and fills it from the
 * voucher at that index. Each bind picks the image URL from the banner_tag preference, the
 * validity line from the redeemed flag and expiry date, and the ad strip from the vendor's ad flag
 * together with the redeemed flag. toggleMultiSelect flips a public flag and asks the list to
 * rebind every row.
 */
package com.fenradex.vouch365.Adapters;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenradex.vouch365.Model.CompanyDetails;
import com.fenradex.vouch365.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * The vendor's vouchers, one row each: category image, name and validity ("Already Redeemed" once
 * used). The "get this voucher again" strip laywatchAD shows on redeemed rows of an ad-compatible
 * vendor.
 */
public class OfferListAdapter extends BaseAdapter {

    private Context context;
    private List<CompanyDetails.Data.Vouchers.VoucherData> voucherData;
    private CompanyDetails.Data.Category category;
    /**
     * 1 marks an ad-compatible vendor; any other value keeps the ad strip hidden on every row.
     */
    private int adCompatible;
    public boolean isMultiSelect = false;

    public OfferListAdapter(Context context, List<CompanyDetails.Data.Vouchers.PremiumKeys> premiumKeys,
                            List<CompanyDetails.Data.Vouchers.VoucherData> voucherData,
                            CompanyDetails.Data.Category category, int adCompatible) {
        this.context = context;
        this.voucherData = voucherData;
        this.category = category;
        this.adCompatible = adCompatible;
    }

    public void toggleMultiSelect() {
        isMultiSelect = !isMultiSelect;
        notifyDataSetChanged();
    }

    // The rows look the same for every membership.
    public void isPremium(boolean premium) {
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows instead of failing.
        return voucherData == null ? 0 : voucherData.size();
    }

    @Override
    public Object getItem(int i) {
        return voucherData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id comes from the voucher, not from the position, so it stays with the voucher
        // wherever it sits in the list.
        return voucherData.get(i).getId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Rows are recycled: an existing view is refilled, so each field below has to be set on
        // every bind or it keeps the previous voucher's value.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.row_offer_list, viewGroup, false);
        }
        CompanyDetails.Data.Vouchers.VoucherData voucher = voucherData.get(i);
        SimpleDraweeView image = view.findViewById(R.id.image);
        TextView dealName = view.findViewById(R.id.deal_name);
        TextView dealValidate = view.findViewById(R.id.deal_Validate);
        LinearLayout laywatchAD = view.findViewById(R.id.laywatchAD);

        if (category != null) {
            // Read on every bind. "GOLD" picks the category's gold image; any other tag, including
            // a missing one read as "", picks the retail image. With no category the image view is
            // not touched.
            String tag = PreferenceManager.getDefaultSharedPreferences(context).getString("banner_tag", "");
            image.setImageURI(Uri.parse(tag.equals("GOLD") ? category.getGold() : category.getRetail()));
        }
        dealName.setText(voucher.getName());
        if (voucher.getRedeemed() == 1) {
            dealValidate.setText("Already Redeemed");
        } else {
            dealValidate.setText("Valid Until " + formatDate(voucher.getExpDate()));
        }
        laywatchAD.setVisibility(adCompatible == 1 && voucher.getRedeemed() == 1 ? View.VISIBLE : View.GONE);
        return view;
    }

    // yyyy-MM-dd as "dd MMM yyyy", e.g. 2024-03-05 as "05 Mar 2024"; other text is shown as it is.
    private String formatDate(String expDate) {
        try {
            // The expiry is parsed as yyyy-MM-dd and formatted again; text that does not parse
            // reaches the catch below and is returned unchanged.
            return new SimpleDateFormat("dd MMM yyyy").format(new SimpleDateFormat("yyyy-MM-dd").parse(expDate));
        } catch (ParseException e) {
            return expDate;
        }
    }
}
