/*
 * Gson model of the getCities reply: a status flag and a list of id and name pairs.
 */
package com.fenradex.vouch365.Model;

import java.util.List;

public class EntrCitiesData {

    private boolean status;
    private List<Data> data;

    public boolean isStatus() {
        return status;
    }

    public List<Data> getData() {
        return data;
    }

    public static class Data {
        /**
         * Only id and name are mapped; Gson ignores any other keys in the reply.
         */
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
