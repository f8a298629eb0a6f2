/*
 * Gson model of one vendor's details: profile text, coordinates, city, branches, category and a
 * vouchers block holding premium keys and voucher entries. The only setters are for favourite,
 * distance, redeemed and vendor id, so these are the only values that can be changed after
 * parsing. The Parcel carries one JSON string, so writeToParcel and CREATOR stay in step as long
 * as both use a plain Gson and write or read exactly one string.
 */
package com.fenradex.vouch365.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.List;

// GET /api/vendor/{id}[/{offer id}]. Parcelable (fragment arguments): the whole tree goes into the
// Parcel as its JSON, so every field survives without a per-field list to keep in step.
public class CompanyDetails implements Parcelable {

    private boolean status;
    private Data data;

    public boolean isStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Gson writes every non-transient field, nested lists included; default Gson omits nulls,
        // and they come back as null after the read.
        dest.writeString(new Gson().toJson(this));
    }

    @Override
    public int describeContents() {
        // The Parcel holds no file descriptors, so no content flags are reported.
        return 0;
    }

    public static final Creator<CompanyDetails> CREATOR = new Creator<CompanyDetails>() {
        @Override
        public CompanyDetails createFromParcel(Parcel in) {
            // Reads the single string written above; any extra write added to writeToParcel would
            // have to be read here in the same order.
            return new Gson().fromJson(in.readString(), CompanyDetails.class);
        }

        @Override
        public CompanyDetails[] newArray(int size) {
            return new CompanyDetails[size];
        }
    };

    public static class Data {
        private int id;
        private String name;
        /**
         * Stored as an int rather than a boolean; setFavorite lets the value change after parsing.
         */
        private int favorite;
        private String year;
        private double latitude;
        private double longitude;
        /**
         * There is no getter here, unlike CompanyData.Data, but a value set through setDistance
         * still goes into the Parcel JSON.
         */
        private float distance;
        private String logo;
        private String header;
        private String locality;
        private String address;
        private String description;
        private String phone;
        /**
         * Each nested object or list is null when its key is absent from the reply.
         */
        private City city;
        private List<Locations> locations;
        private Vouchers vouchers;
        private Category category;
        private int ad_compatible;
        private int pin;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getFavorite() {
            return favorite;
        }

        public void setFavorite(int favorite) {
            this.favorite = favorite;
        }

        public String getYear() {
            return year;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setDistance(float distance) {
            this.distance = distance;
        }

        public String getLogo() {
            return logo;
        }

        public String getHeader() {
            return header;
        }

        public String getLocality() {
            return locality;
        }

        public String getAddress() {
            return address;
        }

        public String getDescription() {
            return description;
        }

        public String getPhone() {
            return phone;
        }

        public City getCity() {
            return city;
        }

        public List<Locations> getLocations() {
            return locations;
        }

        public Vouchers getVouchers() {
            return vouchers;
        }

        public Category getCategory() {
            return category;
        }

        public int getAd_compatible() {
            return ad_compatible;
        }

        public int getPin() {
            return pin;
        }

        public static class City {
            private String name;

            public String getName() {
                return name;
            }
        }

        /**
         * gold, retail and category_color stay as the strings the server sends; nothing here
         * parses them.
         */
        public static class Category {
            private String name;
            private String gold;
            private String retail;
            private String category_color;

            public String getName() {
                return name;
            }

            public String getGold() {
                return gold;
            }

            public String getRetail() {
                return retail;
            }

            public String getCategory_color() {
                return category_color;
            }
        }

        // A branch of the vendor.
        public static class Locations {
            private int id;
            private String name;
            private String locality;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getLocality() {
                return locality;
            }
        }

        /**
         * Holds two separate lists, premium keys and voucher entries; each voucher carries its own
         * premiumKeyID field.
         */
        public static class Vouchers {
            private List<PremiumKeys> premiumKeys;
            private List<VoucherData> voucherData;

            public List<PremiumKeys> getPremiumKeys() {
                return premiumKeys;
            }

            public List<VoucherData> getVoucherData() {
                return voucherData;
            }

            public static class PremiumKeys {
                private int id;
                private String name;

                public int getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }
            }

            public static class VoucherData {
                private int id;
                private String name;
                private String expDate;
                /**
                 * An int; setRedeemed lets it change after parsing.
                 */
                private int redeemed;
                private int eligiblity;
                private int vendorID;
                private int premiumKeyID;
                /**
                 * A whole number; a value such as 12.5 in the JSON makes Gson's int parse fail.
                 */
                private int savings;
                private String description;
                private String url_redirect;
                // Read directly by BrandDialog.
                public String url_text;

                public int getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }

                public String getExpDate() {
                    return expDate;
                }

                public int getRedeemed() {
                    return redeemed;
                }

                public void setRedeemed(int redeemed) {
                    this.redeemed = redeemed;
                }

                public int getEligiblity() {
                    return eligiblity;
                }

                public int getVendorID() {
                    return vendorID;
                }

                public void setVendorID(int vendorID) {
                    this.vendorID = vendorID;
                }

                public int getPremiumKeyID() {
                    return premiumKeyID;
                }

                public int getSavings() {
                    return savings;
                }

                public String getDescription() {
                    return description;
                }

                public String getUrl_redirect() {
                    return url_redirect;
                }

                /**
                 * Returns the same value as the public field, so both ways of reading it agree.
                 */
                public String getUrl_text() {
                    return url_text;
                }
            }
        }
    }
}
