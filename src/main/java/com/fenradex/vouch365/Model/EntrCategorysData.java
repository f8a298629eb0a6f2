/*
 * Gson model of a list reply: a status flag and entries with id, name and icon.
 */
package com.fenradex.vouch365.Model;

import java.util.List;

// Categories (GET /api/categories) and offer types (GET /api/offers).
public class EntrCategorysData {

    private boolean status;
    private List<Data> data;

    public boolean isStatus() {
        return status;
    }

    public List<Data> getData() {
        return data;
    }

    /**
     * One grid entry; SocialCategoryMenu passes the whole list to SnapCategoryIconAdapter.
     */
    public static class Data {
        private int id;
        private String name;
        private String icon;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }
    }
}
