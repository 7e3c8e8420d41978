/*
 * Describes the retailer inside a service kit entry: parent service id and distributor id as ints,
 * plus name, retailer ids, shop name, mobile and a transacting flag as strings. ServiceKit holds
 * one of these and reads isTransacting to decide whether the entry is active. The object is
 * parcelled field by field, two ints followed by six strings, and rebuilt through CREATOR.
 */
package in.pay1.rmapp.network.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RetailerKit implements Parcelable {

    /**
     * Declared as int, so Gson leaves 0 when the key is absent, and a missing value cannot be told
     * apart from a real zero.
     */
    @SerializedName("service_parent_id")
    public int service_parent_id;

    @SerializedName("distributor_id")
    public int distributor_id;

    @SerializedName("ret_name")
    public String ret_name;

    @SerializedName("ret_id")
    public String ret_id;

    @SerializedName("shopname")
    public String shopname;

    @SerializedName("mobile")
    public String mobile;

    @SerializedName("ret_user_id")
    public String ret_user_id;

    /**
     * Kept as a string from the transacting key; ServiceKit.isActive treats only the exact value
     * "1" as transacting.
     */
    @SerializedName("transacting")
    public String isTransacting;

    public String getRet_id() {
        return ret_id;
    }

    public String getShopname() {
        return shopname;
    }

    public String getMobile() {
        return mobile;
    }

    public String getRet_user_id() {
        return ret_user_id;
    }

    public int getService_parent_id() {
        return service_parent_id;
    }

    public int getDistributor_id() {
        return distributor_id;
    }

    public String getRet_name() {
        return ret_name;
    }

    public RetailerKit(){

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.service_parent_id);
        dest.writeInt(this.distributor_id);
        dest.writeString(this.ret_name);
        dest.writeString(this.ret_id);
        dest.writeString(this.shopname);
        dest.writeString(this.mobile);
        dest.writeString(this.ret_user_id);
        dest.writeString(this.isTransacting);
    }

    /**
     * Reads exactly what writeToParcel writes, ints first, so the two methods must change
     * together.
     */
    protected RetailerKit(Parcel in) {
        this.service_parent_id = in.readInt();
        this.distributor_id = in.readInt();
        this.ret_name = in.readString();
        this.ret_id = in.readString();
        this.shopname = in.readString();
        this.mobile = in.readString();
        this.ret_user_id = in.readString();
        this.isTransacting = in.readString();
    }

    public static final Creator<RetailerKit> CREATOR = new Creator<RetailerKit>() {
        @Override
        public RetailerKit createFromParcel(Parcel source) {
            return new RetailerKit(source);
        }

        @Override
        public RetailerKit[] newArray(int size) {
            return new RetailerKit[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
