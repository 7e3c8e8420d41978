/*
 * Holds only the plan name of the plan attached to a ServiceKit, read by Gson from plan_name.
 * Parcelling writes and reads that single string, so adding a field means extending both
 * writeToParcel and the Parcel constructor in the same order.
 */
package in.pay1.rmapp.network.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ServicePlan implements Parcelable {

    @SerializedName("plan_name")
    public String plan_name;

    protected ServicePlan(Parcel in) {
        plan_name = in.readString();
    }

    public String getPlan_name() {
        return plan_name;
    }

    public static final Creator<ServicePlan> CREATOR = new Creator<ServicePlan>() {
        @Override
        public ServicePlan createFromParcel(Parcel in) {
            return new ServicePlan(in);
        }

        @Override
        public ServicePlan[] newArray(int size) {
            return new ServicePlan[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.plan_name);

    }

    @Override
    public int describeContents() {
        return 0;
    }

}
