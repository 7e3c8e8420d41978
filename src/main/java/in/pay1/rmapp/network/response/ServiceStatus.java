/*
 * Holds the state of one service for a retailer: service id and name as strings, an integer
 * service_flag and a comment. Instances arrive inside ServiceStatusItem.serviceArray and are
 * parcelled with it through typed-list calls, which use CREATOR and the Parcel constructor here.
 */
package in.pay1.rmapp.network.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ServiceStatus implements Parcelable {

    @SerializedName("service_id")
    public String service_id;

    @SerializedName("service_name")
    public String service_name;

    /**
     * Declared as int, so a missing key leaves 0 and the value can never be null, unlike the
     * string fields around it.
     */
    @SerializedName("service_flag")
    public int service_flag;

   @SerializedName("comment")
    public String comment;

    public String getService_id() {
        return service_id;
    }

    public String getService_name() {
        return service_name;
    }

    public int getService_flag() {
        return service_flag;
    }

    /**
     * Writes service_id, service_name, service_flag and comment in this order. The Parcel
     * constructor reads the same four values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.service_id);
        dest.writeString(this.service_name);
        dest.writeInt(this.service_flag);
        dest.writeString(this.comment);
    }

    public ServiceStatus() {
    }

    /**
     * Reads string, string, int, string to mirror writeToParcel; reading the flag with readString
     * instead would shift every later value.
     */
    protected ServiceStatus(Parcel in) {
        this.service_id = in.readString();
        this.service_name = in.readString();
        this.service_flag = in.readInt();
        this.comment = in.readString();
    }

    public static final Parcelable.Creator<ServiceStatus> CREATOR = new Parcelable.Creator<ServiceStatus>() {
        @Override
        public ServiceStatus createFromParcel(Parcel source) {
            return new ServiceStatus(source);
        }

        @Override
        public ServiceStatus[] newArray(int size) {
            return new ServiceStatus[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
