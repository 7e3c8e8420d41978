/*
 * Retailer record filled by Gson from JSON and passed between Android components as a Parcelable.
 * Identity rests on retId alone: equals and hashCode both use it, so two records with the same
 * retId but different other fields count as one in sets and maps. getDisplayName builds the
 * "company / mobile" label and, as a side effect, stores "--" in company when it is empty.
 */
package in.pay1.rmapp.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Retailer implements Parcelable {

    /**
     * Two distinct JSON keys: "_id" fills the int id and "id" fills the string retId, which is the
     * one equality uses.
     */
    @SerializedName("_id")
    public int id;

    @SerializedName("id")
    public String retId;

    @SerializedName("user_id")
    public String userId;

    @SerializedName("name")
    public String name;

    @SerializedName("mobile")
    public String mobile;

    @SerializedName("shop_ownership")
    public String shop_ownership;

    @SerializedName("nature_of_business")
    public String nature_of_business;

    @SerializedName("area_of_business")
    public String area_of_business;

    @SerializedName("shop_est_name")
    public String company;

    /**
     * The JSON key "new" fills type.
     */
    @SerializedName("new")
    public int type;

    /**
     * Needs company to be non-null. An empty company is replaced by "--" for good, so getCompany
     * and the parcel see "--" afterwards. Example: company "Shop" gives "Shop / " followed by the
     * mobile string.
     */
    public String getDisplayName() {

        if (company.isEmpty()) {
            company = "--";
        }

        return company + " / " + mobile;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        // A null retId makes this record unequal to every other object, even another Retailer with
        // a null retId; only the same reference matches.
        if (o == null || retId == null) return false;
        // The exact class is checked, so a subclass instance never equals a Retailer, even with
        // the same retId.
        if (getClass() != o.getClass()) return false;
        return retId.equals(((Retailer) o).retId);
    }

    @Override
    public int hashCode() {
        // Must agree with equals, so it hashes retId only; retId must be non-null before the
        // object goes into a hash-based collection, or this throws NullPointerException.
        return retId.hashCode();
    }


    public Retailer() {
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRetId() {
        return retId;
    }

    public void setRetId(String retId) {
        this.retId = retId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getShop_ownership() {
        return shop_ownership;
    }

    public void setShop_ownership(String shop_ownership) {
        this.shop_ownership = shop_ownership;
    }

    public String getNature_of_business() {
        return nature_of_business;
    }

    public void setNature_of_business(String nature_of_business) {
        this.nature_of_business = nature_of_business;
    }

    public String getArea_of_business() {
        return area_of_business;
    }

    public void setArea_of_business(String area_of_business) {
        this.area_of_business = area_of_business;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns the same CREATOR declared below, for callers that use a getter.
     */
    public static Creator<Retailer> getCREATOR() {
        return CREATOR;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.retId);
        dest.writeString(this.userId);
        dest.writeString(this.name);
        dest.writeString(this.mobile);
        dest.writeString(this.shop_ownership);
        dest.writeString(this.nature_of_business);
        dest.writeString(this.area_of_business);
        dest.writeString(this.company);
        dest.writeInt(this.type);
    }

    protected Retailer(Parcel in) {
        this.id = in.readInt();
        this.retId = in.readString();
        this.userId = in.readString();
        this.name = in.readString();
        this.mobile = in.readString();
        this.shop_ownership = in.readString();
        this.nature_of_business = in.readString();
        this.area_of_business = in.readString();
        this.company = in.readString();
        this.type = in.readInt();
    }

    public static final Creator<Retailer> CREATOR = new Creator<Retailer>() {
        @Override
        public Retailer createFromParcel(Parcel source) {
            return new Retailer(source);
        }

        @Override
        public Retailer[] newArray(int size) {
            return new Retailer[size];
        }
    };

    /**
     * Lists every field for logging; it reads the fields directly and does not call
     * getDisplayName, so it never changes company.
     */
    @Override
    public String toString() {
        return "Retailer{" +
               "id=" + id +
               ", retId='" + retId + '\'' +
               ", userId='" + userId + '\'' +
               ", name='" + name + '\'' +
               ", mobile='" + mobile + '\'' +
               ", shop_ownership='" + shop_ownership + '\'' +
               ", nature_of_business='" + nature_of_business + '\'' +
               ", area_of_business='" + area_of_business + '\'' +
               ", company='" + company + '\'' +
               ", type=" + type +
               '}';
    }
}
