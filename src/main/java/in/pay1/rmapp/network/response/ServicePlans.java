/*
 * Wraps the plan_detail array of PlanDetail entries for one element of a master service plan
 * response and parcels the whole list. writeTypedList and createTypedArrayList hand each element
 * to PlanDetail's own writeToParcel and CREATOR, so each PlanDetail keeps all its strings and a
 * null list comes back as null.
 */
package in.pay1.rmapp.network.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ServicePlans implements Parcelable {

    @SerializedName("plan_detail")
    public ArrayList<PlanDetail> plan_detail;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.plan_detail);
    }

    public ServicePlans() {
    }

    protected ServicePlans(Parcel in) {
        this.plan_detail = in.createTypedArrayList(PlanDetail.CREATOR);
    }

    public static final Parcelable.Creator<ServicePlans> CREATOR = new Parcelable.Creator<ServicePlans>() {
        @Override
        public ServicePlans createFromParcel(Parcel source) {
            return new ServicePlans(source);
        }

        @Override
        public ServicePlans[] newArray(int size) {
            return new ServicePlans[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
