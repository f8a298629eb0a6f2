/*
 * Shows products in a RecyclerView from a current list that filterList can replace. The list given
 * to the constructor is kept as the reference for click positions. Rows are inflated from
 * row_product and filled in onBindViewHolder, and each bind installs a click listener that looks
 * the bound product up in the full list.
 */
package com.fenradex.vouch365.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenradex.vouch365.BaseActivity;
import com.fenradex.vouch365.Model.EntrProduct;
import com.fenradex.vouch365.R;

import java.util.ArrayList;

/**
 * The shop's products, one row each (title, description, price). filterList shows a subset. A tap
 * reports the product's index in the list the adapter was built with, so the caller can index its
 * full list while a filter is shown.
 */
public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductHolder> {

    public interface RecyclerViewItemListener {
        void onItemClick(View v, int position);
    }

    /**
     * The constructor's list. filterList never changes it, so it stays the index space reported to
     * the listener.
     */
    private ArrayList<EntrProduct.Data> allProducts;
    private ArrayList<EntrProduct.Data> products;
    private RecyclerViewItemListener listener;

    public ProductAdapter(BaseActivity baseActivity, ArrayList<EntrProduct.Data> products, RecyclerViewItemListener listener) {
        this.allProducts = products;
        this.products = products;
        this.listener = listener;
    }

    /**
     * The filtered list replaces the shown one as given, without a copy, and every row is rebound.
     */
    public void filterList(ArrayList<EntrProduct.Data> filtered) {
        this.products = filtered;
        notifyDataSetChanged();
    }

    @Override
    public ProductHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_product, parent, false);
        return new ProductHolder(row);
    }

    @Override
    public void onBindViewHolder(ProductHolder holder, int position) {
        final EntrProduct.Data product = products.get(position);
        holder.txtProTitle.setText(product.getTitle());
        holder.txtProDesc.setText(product.getDescription());
        // The price gets the "Rs. " prefix, so a price of 250 reads "Rs. 250".
        holder.txtProPrice.setText("Rs. " + product.getPrice());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // indexOf finds the first equal element in the full list. With full list [A, B, C]
                // and filter [C], tapping the only row reports 2. A product that is not in the
                // full list reports -1.
                listener.onItemClick(v, allProducts.indexOf(product));
            }
        });
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    static class ProductHolder extends RecyclerView.ViewHolder {
        TextView txtProTitle, txtProDesc, txtProPrice;

        ProductHolder(View itemView) {
            super(itemView);
            txtProTitle = itemView.findViewById(R.id.txtProTitle);
            txtProDesc = itemView.findViewById(R.id.txtProDesc);
            txtProPrice = itemView.findViewById(R.id.txtProPrice);
        }
    }
}
