/*
 * Gson model of the getProductFiltere reply: status, message and a list of products with id,
 * title, description and price.
 */
package com.fenradex.vouch365.Model;

import java.util.List;

public class EntrProduct {

    private boolean status;
    private String message;
    private List<Data> data;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<Data> getData() {
        return data;
    }

    public static class Data {
        private int id;
        private String title;
        private String description;
        /**
         * Price is text, not a number; "250" has to be parsed before any sum.
         */
        private String price;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getPrice() {
            return price;
        }
    }
}
