/*
 * Gson model for parsing error bodies. Errors maps a fixed set of request field names to arrays of
 * messages, and each array is null when the server sends nothing for that field. Keys outside this
 * set are dropped by Gson.
 */
package com.fenradex.vouch365.Model;

// Error body of every call: {status, message, errors.<field>: [texts]}.
public class EntrError {

    /**
     * SocialCategoryMenu shows the message only when this reads false.
     */
    private boolean status;
    private String message;
    private Errors errors;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Errors getErrors() {
        return errors;
    }

    public static class Errors {
        /**
         * Arrays because one field can carry several messages; getPassword()[0] is the first one.
         */
        private String[] password;
        private String[] old_password;
        private String[] fname;
        private String[] lname;
        private String[] email;
        private String[] dob;
        private String[] gender;
        private String[] phone;
        private String[] subEnt;
        private String[] sub3RD;
        private String[] subSocial;
        /**
         * Both city_id and cityID are mapped, so either spelling of the key is read.
         */
        private String[] city_id;
        private String[] cityID;
        private String[] membership_key;

        public String[] getPassword() {
            return password;
        }

        public String[] getOld_password() {
            return old_password;
        }

        public String[] getFname() {
            return fname;
        }

        public String[] getLname() {
            return lname;
        }

        public String[] getEmail() {
            return email;
        }

        public String[] getDob() {
            return dob;
        }

        public String[] getGender() {
            return gender;
        }

        public String[] getPhone() {
            return phone;
        }

        public String[] getSubEnt() {
            return subEnt;
        }

        public String[] getSub3RD() {
            return sub3RD;
        }

        public String[] getSubSocial() {
            return subSocial;
        }

        public String[] getCity_id() {
            return city_id;
        }

        public String[] getCityID() {
            return cityID;
        }

        public String[] getMembership_key() {
            return membership_key;
        }
    }
}
