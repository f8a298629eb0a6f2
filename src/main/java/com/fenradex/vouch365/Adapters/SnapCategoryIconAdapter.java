/*
 * Shows categories as RecyclerView tiles inflated from layout_ptz_categorys, with a null list read
 * as empty. Each bind loads the icon URL and the name. It also attaches a tap handler that starts
 * the vendor list for that category, passing the frame string given to the constructor as the tab
 * extra.
 */
package com.fenradex.vouch365.Adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenradex.vouch365.Common.CustomTextView;
import com.fenradex.vouch365.Model.EntrCategorysData;
import com.fenradex.vouch365.R;
import com.fenradex.vouch365.ServiceProviderListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * One tile per category (icon and name). A tap opens the category's vendors
 * (ServiceProviderListActivity: cat = id, catName = name, tab = the banner tag given, mIndex "0").
 */
public class SnapCategoryIconAdapter extends RecyclerView.Adapter<SnapCategoryIconAdapter.CategoryHolder> {

    private Context context;
    private List<EntrCategorysData.Data> categories;
    /**
     * Passed through unchanged as the tab extra of every tap; the adapter uses it nowhere else.
     */
    private String frame;

    public SnapCategoryIconAdapter(Context context, List<EntrCategorysData.Data> categories, String frame, String whatsappLink) {
        this.context = context;
        this.categories = categories != null ? categories : new ArrayList<EntrCategorysData.Data>();
        this.frame = frame;
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_ptz_categorys, parent, false);
        return new CategoryHolder(row);
    }

    @Override
    public void onBindViewHolder(CategoryHolder holder, int position) {
        // Final, so the listener below keeps this position's category even after the holder is
        // reused.
        final EntrCategorysData.Data category = categories.get(position);
        // The icon value is turned into a string and parsed as a URI for Fresco to load.
        holder.icUrl.setImageURI(Uri.parse(String.valueOf(category.getIcon())));
        holder.icName.setText(category.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ServiceProviderListActivity.class);
                // The id is sent as a string, so category id 12 goes as "12"; the name is sent as
                // it is.
                intent.putExtra("cat", String.valueOf(category.getId()));
                intent.putExtra("catName", category.getName());
                intent.putExtra("tab", frame);
                intent.putExtra("mIndex", "0");
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    static class CategoryHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView icUrl;
        CustomTextView icName;

        CategoryHolder(View itemView) {
            super(itemView);
            icUrl = itemView.findViewById(R.id.ic_Url);
            icName = itemView.findViewById(R.id.ic_name);
        }
    }
}
