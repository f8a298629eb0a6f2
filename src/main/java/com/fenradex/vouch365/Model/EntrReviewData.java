/*
 * Gson model of a vendor's reviews: each entry has the reviewer's name, a whole-number rating and
 * feedback text.
 */
package com.fenradex.vouch365.Model;

import java.util.List;

// GET /api/vendor/feedback?vendor_id=
public class EntrReviewData {

    private boolean status;
    private List<Data> data;

    public boolean isStatus() {
        return status;
    }

    public List<Data> getData() {
        return data;
    }

    public static class Data {
        private String name;
        /**
         * An int; a fractional rating such as 4.5 in the JSON makes Gson's parse fail.
         */
        private int rating;
        private String feedback;

        public String getName() {
            return name;
        }

        public int getRating() {
            return rating;
        }

        public String getFeedback() {
            return feedback;
        }
    }
}
