/*
 * Holds the distributor details attached to a retailer: id, shop name, name and mobile number, all
 * strings that Gson maps from the dist_ keys. ServiceActivationStatus carries one of these and
 * parcels it through writeParcelable, which relies on CREATOR and the Parcel constructor here.
 */
package in.pay1.rmapp.network.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RetInfoArray implements Parcelable {

    @SerializedName("dist_id")
    public String distId;

    @SerializedName("dist_shop_name")
    public String distShopName;

    @SerializedName("dist_name")
    public String distName;

    @SerializedName("dist_mobile")
    public String distMobile;

    /**
     * Writes the four strings in the same order the Parcel constructor reads them; reordering only
     * one side would swap fields on the way back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.distId);
        dest.writeString(this.distShopName);
        dest.writeString(this.distName);
        dest.writeString(this.distMobile);
    }

    public RetInfoArray() {
    }

    protected RetInfoArray(Parcel in) {
        this.distId = in.readString();
        this.distShopName = in.readString();
        this.distName = in.readString();
        this.distMobile = in.readString();
    }

    public static final Parcelable.Creator<RetInfoArray> CREATOR = new Parcelable.Creator<RetInfoArray>() {
        @Override
        public RetInfoArray createFromParcel(Parcel source) {
            return new RetInfoArray(source);
        }

        @Override
        public RetInfoArray[] newArray(int size) {
            return new RetInfoArray[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
