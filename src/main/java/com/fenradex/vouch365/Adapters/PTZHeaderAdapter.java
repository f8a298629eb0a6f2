/*
 * Builds the header ViewPager's pages directly from views, without fragments. The constructor
 * picks one section's slides out of the slider data. instantiateItem creates a centre-cropped
 * image view for each slide and adds it to the container, and destroyItem removes it again. The
 * view itself serves as the page key, which is why isViewFromObject compares by identity.
 */
package com.fenradex.vouch365.Adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fenradex.vouch365.Model.EntrSlider;
import com.fenradex.vouch365.ServiceProviderActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the home header: one image per slide of the section at the given position ("top"). A
 * tap opens the slide's vendor. isHeaderLoaded() turns true once a page has been bound (images
 * themselves load on their own).
 */
public class PTZHeaderAdapter extends PagerAdapter {

    private Context context;
    /**
     * Starts empty, so getCount is 0 when no section matches the position.
     */
    private List<EntrSlider.Slides> slides = new ArrayList<>();
    private boolean headerLoaded = false;

    public PTZHeaderAdapter(Context context, EntrSlider entrSlider, String position, String sliderType, int slideCount, ViewPager vpHeader, String userSession) {
        this.context = context;
        // Every section is scanned, and sections with null slides are skipped. When several
        // sections have the given position, the last one wins.
        for (int i = 0; i < entrSlider.getData().size(); i++) {
            if (entrSlider.getData().get(i).getPosition().equals(position) && entrSlider.getData().get(i).getSlides() != null) {
                slides = entrSlider.getData().get(i).getSlides();
            }
        }
    }

    public boolean isHeaderLoaded() {
        return headerLoaded;
    }

    @Override
    public int getCount() {
        return slides.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the image view itself as the key object, so each page matches
        // exactly its own view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final EntrSlider.Slides slide = slides.get(position);
        SimpleDraweeView image = new SimpleDraweeView(context);
        image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        image.setContentDescription(slide.getTitle());
        image.setImageURI(Uri.parse(String.valueOf(slide.getImage())));
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ServiceProviderActivity.class);
                // Both ids are sent as strings: the vendor id as sp_ID and the slide's offer id as
                // tabname.
                intent.putExtra("sp_ID", String.valueOf(slide.getVendor_id()));
                intent.putExtra("tabname", String.valueOf(slide.getOffer_id()));
                context.startActivity(intent);
            }
        });
        container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        headerLoaded = true;
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem added; nothing is cached, so coming back to a page
        // builds a fresh view.
        container.removeView((View) object);
    }
}
