/*
 * Wraps the detail array of ServiceKit entries from the API and makes the list Parcelable, so the
 * parsed kit details can be handed to another component intact.
 */
package in.pay1.rmapp.network.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ServiceKitDetailsResponse extends ApiResponse implements Parcelable {


    @SerializedName("detail")
    public ArrayList<ServiceKit> detail;

    /**
     * createTypedArrayList rebuilds each element through ServiceKit.CREATOR and returns null when
     * writeTypedList was given a null list.
     */
    protected ServiceKitDetailsResponse(Parcel in) {
        detail = in.createTypedArrayList(ServiceKit.CREATOR);
    }

    public static final Creator<ServiceKitDetailsResponse> CREATOR = new Creator<ServiceKitDetailsResponse>() {
        @Override
        public ServiceKitDetailsResponse createFromParcel(Parcel in) {
            return new ServiceKitDetailsResponse(in);
        }

        @Override
        public ServiceKitDetailsResponse[] newArray(int size) {
            return new ServiceKitDetailsResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeTypedList(detail);
    }
}
