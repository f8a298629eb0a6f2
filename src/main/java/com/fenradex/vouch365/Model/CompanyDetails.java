package com.fenradex.vouch365.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

// GET /api/vendor/{id}[/{offer id}]. Parcelable (fragment arguments): the whole tree is written
// field by field; each nested class reads itself back from a Parcel.
public class CompanyDetails implements Parcelable {

    private boolean status;
    private Data data;

    public boolean isStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    public CompanyDetails() {
    }

    protected CompanyDetails(Parcel in) {
        status = in.readByte() != 0;
        data = in.readByte() != 0 ? new Data(in) : null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (status ? 1 : 0));
        dest.writeByte((byte) (data != null ? 1 : 0));
        if (data != null) {
            data.write(dest);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CompanyDetails> CREATOR = new Creator<CompanyDetails>() {
        @Override
        public CompanyDetails createFromParcel(Parcel in) {
            return new CompanyDetails(in);
        }

        @Override
        public CompanyDetails[] newArray(int size) {
            return new CompanyDetails[size];
        }
    };

    public static class Data {
        private int id;
        private String name;
        private int favorite;
        private String year;
        private double latitude;
        private double longitude;
        private float distance;
        private String logo;
        private String header;
        private String locality;
        private String address;
        private String description;
        private String phone;
        private City city;
        private List<Locations> locations;
        private Vouchers vouchers;
        private Category category;
        private int ad_compatible;
        private int pin;

        public Data() {
        }

        Data(Parcel in) {
            id = in.readInt();
            name = in.readString();
            favorite = in.readInt();
            year = in.readString();
            latitude = in.readDouble();
            longitude = in.readDouble();
            distance = in.readFloat();
            logo = in.readString();
            header = in.readString();
            locality = in.readString();
            address = in.readString();
            description = in.readString();
            phone = in.readString();
            city = in.readByte() != 0 ? new City(in) : null;
            int n = in.readInt();
            if (n >= 0) {
                locations = new ArrayList<>();
                for (int i = 0; i < n; i++) {
                    locations.add(new Locations(in));
                }
            }
            vouchers = in.readByte() != 0 ? new Vouchers(in) : null;
            category = in.readByte() != 0 ? new Category(in) : null;
            ad_compatible = in.readInt();
            pin = in.readInt();
        }

        void write(Parcel out) {
            out.writeInt(id);
            out.writeString(name);
            out.writeInt(favorite);
            out.writeString(year);
            out.writeDouble(latitude);
            out.writeDouble(longitude);
            out.writeFloat(distance);
            out.writeString(logo);
            out.writeString(header);
            out.writeString(locality);
            out.writeString(address);
            out.writeString(description);
            out.writeString(phone);
            out.writeByte((byte) (city != null ? 1 : 0));
            if (city != null) {
                city.write(out);
            }
            out.writeInt(locations != null ? locations.size() : -1);
            if (locations != null) {
                for (Locations location : locations) {
                    location.write(out);
                }
            }
            out.writeByte((byte) (vouchers != null ? 1 : 0));
            if (vouchers != null) {
                vouchers.write(out);
            }
            out.writeByte((byte) (category != null ? 1 : 0));
            if (category != null) {
                category.write(out);
            }
            out.writeInt(ad_compatible);
            out.writeInt(pin);
        }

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

            public City() {
            }

            City(Parcel in) {
                name = in.readString();
            }

            void write(Parcel out) {
                out.writeString(name);
            }

            public String getName() {
                return name;
            }
        }

        public static class Category {
            private String name;
            private String gold;
            private String retail;
            private String category_color;

            public Category() {
            }

            Category(Parcel in) {
                name = in.readString();
                gold = in.readString();
                retail = in.readString();
                category_color = in.readString();
            }

            void write(Parcel out) {
                out.writeString(name);
                out.writeString(gold);
                out.writeString(retail);
                out.writeString(category_color);
            }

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

            public Locations() {
            }

            Locations(Parcel in) {
                id = in.readInt();
                name = in.readString();
                locality = in.readString();
            }

            void write(Parcel out) {
                out.writeInt(id);
                out.writeString(name);
                out.writeString(locality);
            }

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

        public static class Vouchers {
            private List<PremiumKeys> premiumKeys;
            private List<VoucherData> voucherData;

            public Vouchers() {
            }

            Vouchers(Parcel in) {
                int n = in.readInt();
                if (n >= 0) {
                    premiumKeys = new ArrayList<>();
                    for (int i = 0; i < n; i++) {
                        premiumKeys.add(new PremiumKeys(in));
                    }
                }
                n = in.readInt();
                if (n >= 0) {
                    voucherData = new ArrayList<>();
                    for (int i = 0; i < n; i++) {
                        voucherData.add(new VoucherData(in));
                    }
                }
            }

            void write(Parcel out) {
                out.writeInt(premiumKeys != null ? premiumKeys.size() : -1);
                if (premiumKeys != null) {
                    for (PremiumKeys key : premiumKeys) {
                        key.write(out);
                    }
                }
                out.writeInt(voucherData != null ? voucherData.size() : -1);
                if (voucherData != null) {
                    for (VoucherData voucher : voucherData) {
                        voucher.write(out);
                    }
                }
            }

            public List<PremiumKeys> getPremiumKeys() {
                return premiumKeys;
            }

            public List<VoucherData> getVoucherData() {
                return voucherData;
            }

            public static class PremiumKeys {
                private int id;
                private String name;

                public PremiumKeys() {
                }

                PremiumKeys(Parcel in) {
                    id = in.readInt();
                    name = in.readString();
                }

                void write(Parcel out) {
                    out.writeInt(id);
                    out.writeString(name);
                }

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
                private int redeemed;
                private int eligiblity;
                private int vendorID;
                private int premiumKeyID;
                private int savings;
                private String description;
                private String url_redirect;
                // Read directly by BrandDialog.
                public String url_text;

                public VoucherData() {
                }

                VoucherData(Parcel in) {
                    id = in.readInt();
                    name = in.readString();
                    expDate = in.readString();
                    redeemed = in.readInt();
                    eligiblity = in.readInt();
                    vendorID = in.readInt();
                    premiumKeyID = in.readInt();
                    savings = in.readInt();
                    description = in.readString();
                    url_redirect = in.readString();
                    url_text = in.readString();
                }

                void write(Parcel out) {
                    out.writeInt(id);
                    out.writeString(name);
                    out.writeString(expDate);
                    out.writeInt(redeemed);
                    out.writeInt(eligiblity);
                    out.writeInt(vendorID);
                    out.writeInt(premiumKeyID);
                    out.writeInt(savings);
                    out.writeString(description);
                    out.writeString(url_redirect);
                    out.writeString(url_text);
                }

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

                public String getUrl_text() {
                    return url_text;
                }
            }
        }
    }
}
