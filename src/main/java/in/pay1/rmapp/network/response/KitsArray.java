/*
 * Groups kit service entries under one app_name for the kits_array list of
 * DistributorServiceStatusResponse. It parcels them the same way ActiveTabArray does: the name
 * first, then the typed list.
 */
package in.pay1.rmapp.network.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class KitsArray implements Parcelable {

    @SerializedName("app_name")
    public String app_name;

    @SerializedName("kits_service_array")
    public ArrayList<KitsServiceArray> kits_service_array;

    protected KitsArray(Parcel in) {
        app_name = in.readString();
        // KitsServiceArray.CREATOR must match the element type written by writeTypedList below; a
        // null list comes back as null.
        kits_service_array = in.createTypedArrayList(KitsServiceArray.CREATOR);
    }

    public static final Creator<KitsArray> CREATOR = new Creator<KitsArray>() {
        @Override
        public KitsArray createFromParcel(Parcel in) {
            return new KitsArray(in);
        }

        @Override
        public KitsArray[] newArray(int size) {
            return new KitsArray[size];
        }
    };

    public String getApp_name() {
        return app_name;
    }

    public ArrayList<KitsServiceArray> getKits_service_array() {
        return kits_service_array;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here mirrors KitsArray(Parcel): the string first, then the list.
        dest.writeString(app_name);
        dest.writeTypedList(kits_service_array);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
