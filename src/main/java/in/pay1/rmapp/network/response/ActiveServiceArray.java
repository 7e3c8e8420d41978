/*
 * Carries one service entry of an app tab: a numeric service_id plus name, total and transacting
 * values that arrive from JSON as strings. It is Parcelable, so lists of it can be written with
 * writeTypedList and rebuilt through CREATOR, as ActiveTabArray does.
 */
package in.pay1.rmapp.network.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ActiveServiceArray implements Parcelable {

    /**
     * If the service_id key is missing, this stays at 0, so a real id of 0 cannot be told apart
     * from a missing one.
     */
    @SerializedName("service_id")
    public int service_id;

    @SerializedName("service_name")
    public String service_name;

    @SerializedName("total")
    public String total;

    @SerializedName("transacting")
    public String transacting;

    protected ActiveServiceArray(Parcel in) {
        service_id = in.readInt();
        service_name = in.readString();
        total = in.readString();
        transacting = in.readString();
    }

    public static final Creator<ActiveServiceArray> CREATOR = new Creator<ActiveServiceArray>() {
        @Override
        public ActiveServiceArray createFromParcel(Parcel in) {
            return new ActiveServiceArray(in);
        }

        @Override
        public ActiveServiceArray[] newArray(int size) {
            return new ActiveServiceArray[size];
        }
    };

    public int getService_id() {
        return service_id;
    }

    public String getService_name() {
        return service_name;
    }

    public String getTotal() {
        return total;
    }

    public String getTransacting() {
        return transacting;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields go out as int, string, string, string, the same order ActiveServiceArray(Parcel)
        // reads them; changing either side alone corrupts the read.
        dest.writeInt(service_id);
        dest.writeString(service_name);
        dest.writeString(total);
        dest.writeString(transacting);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
