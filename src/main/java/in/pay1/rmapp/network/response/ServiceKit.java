/*
 * Groups one retailer, its distributor kit data and a service plan into a single entry of a kit
 * details list. Each part is itself Parcelable and is written and read with writeParcelable and
 * readParcelable in the order ret, distributors_kits, service_plans.
 */
package in.pay1.rmapp.network.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ServiceKit implements Parcelable {

    @SerializedName("ret")
    public RetailerKit ret;

    @SerializedName("distributors_kits")
    public DistKits distributors_kits;

    @SerializedName("service_plans")
    public ServicePlan service_plans;

    /**
     * Returns true only when ret and its transacting flag are both present and the flag equals "1"
     * exactly; "true", " 1" or a missing retailer all give false.
     */
    public boolean isActive() {
        if (ret != null && ret.isTransacting != null) {
            return ret.isTransacting.equals("1");
        }
        return false;
    }

    protected ServiceKit(Parcel in) {
        ret = in.readParcelable(RetailerKit.class.getClassLoader());
        distributors_kits = in.readParcelable(DistKits.class.getClassLoader());
        service_plans = in.readParcelable(ServicePlan.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(ret, flags);
        dest.writeParcelable(distributors_kits, flags);
        dest.writeParcelable(service_plans, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ServiceKit> CREATOR = new Creator<ServiceKit>() {
        @Override
        public ServiceKit createFromParcel(Parcel in) {
            return new ServiceKit(in);
        }

        @Override
        public ServiceKit[] newArray(int size) {
            return new ServiceKit[size];
        }
    };
}
