/*
 * A read-only holder for a slider reply: a status flag and a list of sections, each with its
 * position, type, name and ordered slides. Each slide links an image and title to a vendor id and
 * an offer id.
 */
package com.fenradex.vouch365.Model;

import java.util.List;

public class EntrSlider {

    private boolean status;
    /**
     * This is null if the reply has no data list; otherwise there is one entry per section.
     */
    private List<Data> data;

    public boolean isStatus() {
        return status;
    }

    public List<Data> getData() {
        return data;
    }

    // One slider section: "top", "featured" or "bottom".
    public static class Data {
        private String position;
        private List<Slides> slides;
        private String sliderType;
        private String name;

        public String getPosition() {
            return position;
        }

        public List<Slides> getSlides() {
            return slides;
        }

        public String getSliderType() {
            return sliderType;
        }

        public String getName() {
            return name;
        }
    }

    public static class Slides {
        private int id;
        private String image;
        private int vendor_id;
        /**
         * The int ids read 0 when the reply omits them.
         */
        private int offer_id;
        private String title;

        public int getId() {
            return id;
        }

        public String getImage() {
            return image;
        }

        public int getVendor_id() {
            return vendor_id;
        }

        public int getOffer_id() {
            return offer_id;
        }

        public String getTitle() {
            return title;
        }
    }
}
