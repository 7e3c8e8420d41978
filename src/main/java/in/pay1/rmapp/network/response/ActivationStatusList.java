/*
 * Holds one retailer's activation record as Gson reads it from JSON: retailer and distributor name
 * strings plus a list of ServiceStatus entries. It is Parcelable, so it can pass between Android
 * components. The getters return the public fields as they are, so callers share the same list
 * instance. Parceling writes the five strings and then the list, and the Parcel constructor reads
 * them back in that same order.
 */
package in.pay1.rmapp.network.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ActivationStatusList implements Parcelable{

    /**
     * The JSON key is ret_user_id, while the field and getter use ret_id; the annotation fixes the
     * key, so renaming the field does not change parsing.
     */
    @SerializedName("ret_user_id")
    public String ret_id;

    @SerializedName("retailer_name")
    public String retailer_name;

    @SerializedName("retailer_mobile")
    public String retailer_mobile;

    @SerializedName("retailer_shopname")
    public String retailer_shopname;

    @SerializedName("distributor_shopname")
    public String distributor_shopname;

    @SerializedName("service_status")
    public ArrayList<ServiceStatus> service_status;

    public String getRet_id() {
        return ret_id;
    }

    public String getRetailer_name() {
        return retailer_name;
    }

    public String getRetailer_mobile() {
        return retailer_mobile;
    }

    public String getRetailer_shopname() {
        return retailer_shopname;
    }

    public String getDistributor_shopname() {
        return distributor_shopname;
    }

    public ArrayList<ServiceStatus> getService_status() {
        return service_status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the contract with ActivationStatusList(Parcel): five strings, then the
        // typed list. Adding or reordering a write without the same change in the constructor
        // shifts every later value.
        dest.writeString(this.ret_id);
        dest.writeString(this.retailer_name);
        dest.writeString(this.retailer_mobile);
        dest.writeString(this.retailer_shopname);
        dest.writeString(this.distributor_shopname);
        dest.writeTypedList(this.service_status);
    }

    public ActivationStatusList() {
    }

    protected ActivationStatusList(Parcel in) {
        this.ret_id = in.readString();
        this.retailer_name = in.readString();
        this.retailer_mobile = in.readString();
        this.retailer_shopname = in.readString();
        this.distributor_shopname = in.readString();
        // A null service_status written by writeTypedList comes back as null here, not as an empty
        // list, so readers still need a null check.
        this.service_status = in.createTypedArrayList(ServiceStatus.CREATOR);
    }

    public static final Parcelable.Creator<ActivationStatusList> CREATOR = new Parcelable.Creator<ActivationStatusList>() {
        @Override
        public ActivationStatusList createFromParcel(Parcel source) {
            return new ActivationStatusList(source);
        }

        @Override
        public ActivationStatusList[] newArray(int size) {
            return new ActivationStatusList[size];
        }
    };
}
