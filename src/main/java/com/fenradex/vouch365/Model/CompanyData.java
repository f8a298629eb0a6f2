/*
 * Gson model of a vendor list reply: a status flag and a list of vendors, each with id, name,
 * logo, locality and coordinates. Distance is the only field with a setter, so it is the only one
 * that can change after parsing.
 */
package com.fenradex.vouch365.Model;

import java.util.List;

// Vendor lists: all vendors, favourites, redemption history.
public class CompanyData {

    private boolean status;
    private List<Data> data;

    public boolean isStatus() {
        return status;
    }

    public List<Data> getData() {
        return data;
    }

    /**
     * One vendor entry; a key missing from the JSON leaves its field at null or 0.
     */
    public static class Data {
        private int id;
        private String name;
        private String logo;
        private String locality;
        private double latitude;
        private double longitude;
        // Kilometres from the user, set by the app.
        private float distance;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getLogo() {
            return logo;
        }

        public String getLocality() {
            return locality;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public float getDistance() {
            return distance;
        }

        /**
         * Overwrites whatever value, if any, the JSON supplied for distance.
         */
        public void setDistance(float distance) {
            this.distance = distance;
        }
    }
}
