/*
 * Represents a retailer's service activation state as returned by the API: distributor details, a
 * list of per-app status groups and the retailer user id, plus the inherited description and
 * status. It is Parcelable and nests RetInfoArray and ServiceStatusItem through their own
 * CREATORs, so the whole tree can be passed between components.
 */
package in.pay1.rmapp.network.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ServiceActivationStatus extends ApiResponse implements Parcelable {
    @SerializedName("ret_info_array")
    public RetInfoArray retInfoArray;

    @SerializedName("service_status")
    public List<ServiceStatusItem> serviceStatus;

    @SerializedName("ret_user_id")
    public String retUserId;

    /**
     * Besides its own fields, this also writes description and status inherited from ApiResponse,
     * at the positions where the Parcel constructor reads them back. A null retInfoArray or
     * serviceStatus is written as null and comes back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.retInfoArray, flags);
        dest.writeTypedList(this.serviceStatus);
        dest.writeString(this.description);
        dest.writeString(this.status);
        dest.writeString(this.retUserId);
    }

    public ServiceActivationStatus() {
    }

    protected ServiceActivationStatus(Parcel in) {
        this.retInfoArray = in.readParcelable(RetInfoArray.class.getClassLoader());
        this.serviceStatus = in.createTypedArrayList(ServiceStatusItem.CREATOR);
        this.description = in.readString();
        this.status = in.readString();
        this.retUserId = in.readString();
    }

    public static final Parcelable.Creator<ServiceActivationStatus> CREATOR = new Parcelable.Creator<ServiceActivationStatus>() {
        @Override
        public ServiceActivationStatus createFromParcel(Parcel source) {
            return new ServiceActivationStatus(source);
        }

        @Override
        public ServiceActivationStatus[] newArray(int size) {
            return new ServiceActivationStatus[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
