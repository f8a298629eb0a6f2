/*
 * A read-only holder for the swap list reply: a status flag and a list of entries, each naming a
 * voucher with its id, expiry text, vendor name and logo.
 */
package com.fenradex.vouch365.Model;

import java.util.List;

// GET /api/swap?category_id=&city_id=
public class EntrSwapData {

    private boolean status;
    private List<Data> data;

    public boolean isStatus() {
        return status;
    }

    public List<Data> getData() {
        return data;
    }

    public static class Data {
        private int id;
        private String name;
        /**
         * The expiry stays the raw String as sent; no date parsing happens here.
         */
        private String expDate;
        private String vendor_name;
        private String logo;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getExpDate() {
            return expDate;
        }

        public String getVendor_name() {
            return vendor_name;
        }

        public String getLogo() {
            return logo;
        }
    }
}
