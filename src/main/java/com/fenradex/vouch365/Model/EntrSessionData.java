/*
 * A plain read-only holder for a reply: a top-level status flag and message plus one Data object,
 * with the nested Membership, City, User and AppConstants types it can carry. No class here has a
 * setter or constructor, so each field stays at its Java default unless whatever builds the object
 * from the reply sets it. Callers check status first, then read the Data parts their endpoint
 * fills in. Parts a reply leaves out read as null, or as 0 for int fields.
 */
package com.fenradex.vouch365.Model;

// One model for /api/user, /api/api-version, /api/popup-notification, login, registration
// and redemption: Data holds the union of their payloads.
public class EntrSessionData {

    /**
     * This is the outcome flag for the whole reply, and it is a different thing from Data.status,
     * which is a String.
     */
    private boolean status;
    private String message;
    /**
     * This is null when a reply carries no data object, so check it before reaching into
     * getData().
     */
    private Data data;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    /**
     * Because Data covers several payloads at once, a given reply fills only some fields. The rest
     * read null, and the int fields id, category_id and the three sub_ flags read 0, which cannot
     * be told apart from a 0 the server actually sent.
     */
    public static class Data {
        private String status;
        private String linktype;
        private String image;
        private int id;
        private String title;
        private String category_name;
        private int category_id;
        private String link;
        /**
         * Points, counts and savings arrive as Strings, not numbers, so callers that compute with
         * them must parse them and handle null.
         */
        private String a_vpoints;
        private String u_vpoints;
        private String redemption_count;
        private String savings;
        private String fname;
        private String lname;
        private String email;
        private String avatar;
        private String phone;
        private String dob;
        private String gender;
        private String active_till;
        /**
         * These are kept as ints, unlike the String fields around them, so an absent flag reads 0.
         */
        private int sub_ent;
        private int sub_3rd;
        private int sub_social;
        /**
         * Membership, City and AppConstants can appear here on Data and also inside user, so code
         * reading the profile may need to look in either place.
         */
        private Membership membership;
        private City city;
        private AppConstants appConstants;
        /**
         * Both version values are kept as Strings exactly as sent; no parsing or comparison
         * happens in this class.
         */
        private String force_update;
        private String android_version;
        private String token;
        private User user;
        private String reference;

        public String getStatus() {
            return status;
        }

        public String getLinktype() {
            return linktype;
        }

        public String getImage() {
            return image;
        }

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getCategory_name() {
            return category_name;
        }

        public int getCategory_id() {
            return category_id;
        }

        public String getLink() {
            return link;
        }

        public String getA_vpoints() {
            return a_vpoints;
        }

        public String getU_vpoints() {
            return u_vpoints;
        }

        public String getRedemption_count() {
            return redemption_count;
        }

        public String getSavings() {
            return savings;
        }

        public String getFname() {
            return fname;
        }

        public String getLname() {
            return lname;
        }

        public String getEmail() {
            return email;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getPhone() {
            return phone;
        }

        public String getDob() {
            return dob;
        }

        public String getGender() {
            return gender;
        }

        public String getActive_till() {
            return active_till;
        }

        public int getSub_ent() {
            return sub_ent;
        }

        public int getSub_3rd() {
            return sub_3rd;
        }

        public int getSub_social() {
            return sub_social;
        }

        public Membership getMembership() {
            return membership;
        }

        public City getCity() {
            return city;
        }

        public AppConstants getAppConstants() {
            return appConstants;
        }

        public String getForce_update() {
            return force_update;
        }

        public String getAndroid_version() {
            return android_version;
        }

        public String getToken() {
            return token;
        }

        public User getUser() {
            return user;
        }

        public String getReference() {
            return reference;
        }
    }

    /**
     * Data and User both use this type. The upgrade text, banner, purchase and price are all
     * Strings as sent, so a price must be parsed before any arithmetic.
     */
    public static class Membership {
        private int id;
        private String name;
        private String upgrade_text;
        private String upgrade_banner;
        private String voucher_purchase;
        private String voucher_price;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getUpgrade_text() {
            return upgrade_text;
        }

        public String getUpgrade_banner() {
            return upgrade_banner;
        }

        public String getVoucher_purchase() {
            return voucher_purchase;
        }

        public String getVoucher_price() {
            return voucher_price;
        }
    }

    /**
     * Data and User both use this type; id reads 0 and name reads null when the reply has no city.
     */
    public static class City {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * This is the nested form of the profile: the same identity fields as Data's own fname, lname,
     * email, phone and avatar, plus the same three nested types, but without points, subscription
     * flags or dates.
     */
    public static class User {
        private int id;
        private String fname;
        private String lname;
        private String email;
        private String phone;
        private String avatar;
        private Membership membership;
        private City city;
        private AppConstants appConstants;

        public int getId() {
            return id;
        }

        public String getFname() {
            return fname;
        }

        public String getLname() {
            return lname;
        }

        public String getEmail() {
            return email;
        }

        public String getPhone() {
            return phone;
        }

        public String getAvatar() {
            return avatar;
        }

        public Membership getMembership() {
            return membership;
        }

        public City getCity() {
            return city;
        }

        public AppConstants getAppConstants() {
            return appConstants;
        }
    }

    // Prices and settings sent with the session (not Common.AppConstants).
    public static class AppConstants {
        /**
         * Prices stay Strings here, so a null or non-numeric value shows up only where a caller
         * parses it.
         */
        private String reimb_price;
        private String ping_price;
        private String swap_price;
        private String whatsapp_link;
        private String callButtonNumber;
        private String single_voucher_price;
        private String smilesTagline;

        public String getReimb_price() {
            return reimb_price;
        }

        public String getPing_price() {
            return ping_price;
        }

        public String getSwap_price() {
            return swap_price;
        }

        public String getWhatsapp_link() {
            return whatsapp_link;
        }

        public String getCallButtonNumber() {
            return callButtonNumber;
        }

        public String getSingle_voucher_price() {
            return single_voucher_price;
        }

        public String getSmilesTagline() {
            return smilesTagline;
        }
    }
}
