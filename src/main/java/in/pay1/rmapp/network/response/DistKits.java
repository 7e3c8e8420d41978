/*
 * Pairs a distributor id with a kits value, both strings, read from JSON and passed between
 * Android components as a Parcelable.
 */
package in.pay1.rmapp.network.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DistKits implements Parcelable{

    @SerializedName("distributor_id")
    public String distributor_id;

    /**
     * kits is a string, so a numeric count needs parsing by the caller.
     */
    @SerializedName("kits")
    public String kits;

    protected DistKits(Parcel in) {
        distributor_id = in.readString();
        kits = in.readString();
    }

    public static final Creator<DistKits> CREATOR = new Creator<DistKits>() {
        @Override
        public DistKits createFromParcel(Parcel in) {
            return new DistKits(in);
        }

        @Override
        public DistKits[] newArray(int size) {
            return new DistKits[size];
        }
    };

    public String getDistributor_id() {
        return distributor_id;
    }

    public String getKits() {
        return kits;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes distributor_id, then kits, the order in which DistKits(Parcel) reads them; both
        // sides must change together.
        dest.writeString(distributor_id);
        dest.writeString(kits);
    }
}
