/*
 * Holds one service entry of a kits response: its id, name, request count and unused kit count,
 * filled by Gson from the JSON keys named in the annotations. It can be passed between Android
 * components as a Parcelable. writeToParcel flattens the four fields, and the Parcel constructor,
 * reached through CREATOR, rebuilds them.
 */
package in.pay1.rmapp.network.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class KitsServiceArray implements Parcelable {


    @SerializedName("service_id")
    public int service_id;

    @SerializedName("service_name")
    public String service_name;

    @SerializedName("service_request")
    public int service_request;

    @SerializedName("unused_kits")
    public int unused_kits;


    /**
     * Reads the int, String, int, int sequence that writeToParcel writes, so any change to the
     * order in one method must also be made in the other.
     */
    protected KitsServiceArray(Parcel in) {
        service_id = in.readInt();
        service_name = in.readString();
        service_request = in.readInt();
        unused_kits = in.readInt();
    }

    public int getService_id() {
        return service_id;
    }

    public String getService_name() {
        return service_name;
    }

    public int getService_request() {
        return service_request;
    }

    public int getUnused_kits() {
        return unused_kits;
    }

    public static final Creator<KitsServiceArray> CREATOR = new Creator<KitsServiceArray>() {
        @Override
        public KitsServiceArray createFromParcel(Parcel in) {
            return new KitsServiceArray(in);
        }

        @Override
        public KitsServiceArray[] newArray(int size) {
            return new KitsServiceArray[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Same order as the Parcel constructor reads
        parcel.writeInt(service_id);
        parcel.writeString(service_name);
        parcel.writeInt(service_request);
        parcel.writeInt(unused_kits);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
