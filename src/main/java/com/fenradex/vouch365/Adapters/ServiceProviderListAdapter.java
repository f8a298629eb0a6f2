/*
 * Lists vendors in a ListView from items, the filtered view of allItems. Filtering runs in two
 * steps: the Filter's background step only normalises the query, and publishResults stores it and
 * rebuilds items with matching. dataSetChanged swaps in new vendors and reruns matching with the
 * stored query, so the visible rows stay filtered across reloads. getView refills recycled
 * row_service_provider views.
 */
package com.fenradex.vouch365.Adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenradex.vouch365.Model.CompanyData;
import com.fenradex.vouch365.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Vendor rows (logo, name, locality, distance when known). The filter keeps the vendors whose name
 * contains the query, ignoring case; the last query is kept and applied again to new data.
 */
public class ServiceProviderListAdapter extends BaseAdapter implements Filterable {

    private Context context;
    private List<CompanyData.Data> allItems;
    private List<CompanyData.Data> items;
    /**
     * The normalised query last published; "" means no filter.
     */
    private String query = "";

    public ServiceProviderListAdapter(Context context, List<CompanyData.Data> items, String category, String extra) {
        this.context = context;
        this.allItems = items;
        this.items = items;
    }

    /**
     * Returns the unfiltered vendors even while a filter is applied.
     */
    public List<CompanyData.Data> getAllItems() {
        return allItems;
    }

    public void dataSetChanged(List<CompanyData.Data> data) {
        allItems = data;
        items = matching(allItems, query);
        notifyDataSetChanged();
    }

    private static List<CompanyData.Data> matching(List<CompanyData.Data> list, String query) {
        // An empty query returns the same list object, not a copy. Otherwise a vendor with a null
        // name never matches.
        if (query.isEmpty()) {
            return list;
        }
        List<CompanyData.Data> found = new ArrayList<>();
        for (CompanyData.Data data : list) {
            // Both sides are lower-cased in Locale.ROOT, so the query "cafe" matches a vendor
            // named "Green Cafe".
            if (data.getName() != null && data.getName().toLowerCase(Locale.ROOT).contains(query)) {
                found.add(data);
            }
        }
        return found;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null constraint becomes "", and "  Cafe " becomes "cafe". The string itself is
                // the result value, read back in publishResults.
                results.values = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.ROOT);
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Applied here, on the main thread, where new data also arrives.
                query = (String) results.values;
                items = matching(allItems, query);
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the filtered list, so the id at a given position changes with the filter.
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_service_provider, parent, false);
        }
        CompanyData.Data data = items.get(position);
        SimpleDraweeView imgVendorLogo = convertView.findViewById(R.id.imgVendorLogo);
        TextView txtVendorName = convertView.findViewById(R.id.txtVendorName);
        TextView txtVendorLocality = convertView.findViewById(R.id.txtVendorLocality);
        TextView txtVendorDistance = convertView.findViewById(R.id.txtVendorDistance);
        imgVendorLogo.setImageURI(Uri.parse(String.valueOf(data.getLogo())));
        txtVendorName.setText(data.getName());
        txtVendorLocality.setText(data.getLocality());
        // Distance is shown only when it is positive, with one decimal and a '.' from Locale.ROOT,
        // so 2.36 shows "2.4 km". Zero or less leaves the field empty.
        txtVendorDistance.setText(data.getDistance() > 0 ? String.format(Locale.ROOT, "%.1f km", data.getDistance()) : "");
        return convertView;
    }
}
