/*
 * Feeds a RecyclerView carousel from a list of slides handed in directly, with a null list read as
 * empty. onCreateViewHolder inflates a row_snap view for each holder. onBindViewHolder fills its
 * image and title and sets its tap to open ServiceProviderActivity. sliderLoaded only moves from
 * false to true, on the first bind.
 */
package com.fenradex.vouch365.Adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenradex.vouch365.Model.EntrSlider;
import com.fenradex.vouch365.R;
import com.fenradex.vouch365.ServiceProviderActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A home carousel ("bottom" or "featured"): one card per slide with its image and title; a tap
 * opens the slide's vendor. isSliderLoaded() turns true once a card has been bound.
 */
public class SnapAdapter extends RecyclerView.Adapter<SnapAdapter.SlideHolder> {

    private Context context;
    private List<EntrSlider.Slides> slides;
    private boolean sliderLoaded = false;

    public SnapAdapter(Context context, EntrSlider entrSlider, List<EntrSlider.Slides> slides, int count, String position, String sliderType, int gravity, String bannerTag, String extra) {
        this.context = context;
        // A null list becomes an empty one, so getItemCount returns 0 instead of failing.
        this.slides = slides != null ? slides : new ArrayList<EntrSlider.Slides>();
    }

    public boolean isSliderLoaded() {
        return sliderLoaded;
    }

    @Override
    public SlideHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_snap, parent, false);
        return new SlideHolder(row);
    }

    @Override
    public void onBindViewHolder(SlideHolder holder, int position) {
        final EntrSlider.Slides slide = slides.get(position);
        holder.imgSlide.setImageURI(Uri.parse(String.valueOf(slide.getImage())));
        holder.txtSlideTitle.setText(slide.getTitle());
        // The listener is set again on every bind because holders are reused for other slides; the
        // final slide captured here belongs to this position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ServiceProviderActivity.class);
                // Same extras as the header pager: the vendor id as sp_ID and the offer id as
                // tabname, both as strings.
                intent.putExtra("sp_ID", String.valueOf(slide.getVendor_id()));
                intent.putExtra("tabname", String.valueOf(slide.getOffer_id()));
                context.startActivity(intent);
            }
        });
        // Images load on their own, so this flag says nothing about whether the picture is already
        // shown.
        sliderLoaded = true;
    }

    @Override
    public int getItemCount() {
        return slides.size();
    }

    static class SlideHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView imgSlide;
        TextView txtSlideTitle;

        SlideHolder(View itemView) {
            super(itemView);
            imgSlide = itemView.findViewById(R.id.imgSlide);
            txtSlideTitle = itemView.findViewById(R.id.txtSlideTitle);
        }
    }
}
