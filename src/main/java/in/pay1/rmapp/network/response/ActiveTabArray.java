/*
 * Groups the active services of one app under its app_name, as one element of the active_tab_array
 * list in DistributorServiceStatusResponse. Parceling writes the name and then the nested
 * ActiveServiceArray list, which the Parcel constructor reads back in that order.
 */
package in.pay1.rmapp.network.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ActiveTabArray implements Parcelable {

    @SerializedName("app_name")
    public String app_name;

    @SerializedName("active_service_array")
    public ArrayList<ActiveServiceArray> active_service_array;

    protected ActiveTabArray(Parcel in) {
        app_name = in.readString();
        // Reading with ActiveServiceArray.CREATOR matches writeTypedList below; a null list is
        // restored as null rather than empty.
        active_service_array = in.createTypedArrayList(ActiveServiceArray.CREATOR);
    }

    public static final Creator<ActiveTabArray> CREATOR = new Creator<ActiveTabArray>() {
        @Override
        public ActiveTabArray createFromParcel(Parcel in) {
            return new ActiveTabArray(in);
        }

        @Override
        public ActiveTabArray[] newArray(int size) {
            return new ActiveTabArray[size];
        }
    };

    public String getApp_name() {
        return app_name;
    }

    public ArrayList<ActiveServiceArray> getActive_service_array() {
        return active_service_array;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(app_name);
        dest.writeTypedList(active_service_array);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
