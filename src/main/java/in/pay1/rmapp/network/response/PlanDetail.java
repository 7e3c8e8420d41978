/*
 * Describes one service plan: identifiers, activity and visibility flags, setup and rental
 * amounts, category, commission and margin values, delivery flag, description and service name,
 * all held as strings from the annotated JSON keys. Every getter except getSetup_amt returns its
 * field unchanged; getSetup_amt also normalises the setup amount in place. writeToParcel and the
 * Parcel constructor move all fifteen strings in one fixed order, so instances can be passed
 * between components, with CREATOR rebuilding them.
 */
package in.pay1.rmapp.network.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PlanDetail implements Parcelable {

    @SerializedName("id")
    public String id;

    @SerializedName("service_id")
    public String service_id;

    @SerializedName("plan_key")
    public String plan_key;

    @SerializedName("plan_name")
    public String plan_name;

    @SerializedName("is_active")
    public String is_active;

    @SerializedName("is_visible")
    public String is_visible;

    @SerializedName("setup_amt")
    public String setup_amt;

    @SerializedName("rental_amt")
    public String rental_amt;

    @SerializedName("category")
    public String category;

    @SerializedName("dist_commission")
    public String dist_commission;

    @SerializedName("sd_margin")
    public String sd_margin;

    @SerializedName("dist_rental_commission")
    public String dist_rental_commission;

    @SerializedName("delivery_flag")
    public String delivery_flag;

    @SerializedName("description")
    public String description;

    @SerializedName("service_name")
    public String service_name;

    public String getId() {
        return id;
    }

    public String getService_id() {
        return service_id;
    }

    public String getPlan_key() {
        return plan_key;
    }

    public String getPlan_name() {
        return plan_name;
    }

    public String getIs_active() {
        return is_active;
    }

    public String getIs_visible() {
        return is_visible;
    }

    /**
     * Parses setup_amt as a double, truncates it toward zero and stores the result back in the
     * field, so "1500.75" becomes "1500" and "-2.9" becomes "-2". Values beyond int range clamp,
     * so "1e12" becomes "2147483647". Because the field itself is overwritten, later calls and any
     * later writeToParcel see the truncated text.
     */
    public String getSetup_amt() {
        try {
            if (setup_amt != null) {
                setup_amt = String.valueOf((int) Double.parseDouble(setup_amt));
            }
        }catch (NumberFormatException e){
            e.printStackTrace();
        }

        return setup_amt;
    }

    public String getRental_amt() {
        return rental_amt;
    }

    public String getCategory() {
        return category;
    }

    public String getDist_commission() {
        return dist_commission;
    }

    public String getSd_margin() {
        return sd_margin;
    }

    public String getDist_rental_commission() {
        return dist_rental_commission;
    }

    public String getDelivery_flag() {
        return delivery_flag;
    }

    public String getDescription() {
        return description;
    }

    public String getService_name() {
        return service_name;
    }

    /**
     * These fifteen writes must stay in exactly the order the Parcel constructor reads them,
     * because a Parcel carries values by position, not by name.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.service_id);
        dest.writeString(this.plan_key);
        dest.writeString(this.plan_name);
        dest.writeString(this.is_active);
        dest.writeString(this.is_visible);
        dest.writeString(this.setup_amt);
        dest.writeString(this.rental_amt);
        dest.writeString(this.category);
        dest.writeString(this.dist_commission);
        dest.writeString(this.sd_margin);
        dest.writeString(this.dist_rental_commission);
        dest.writeString(this.delivery_flag);
        dest.writeString(this.description);
        dest.writeString(this.service_name);
    }

    public PlanDetail() {
    }

    /**
     * Null fields survive the round trip because writeString and readString both carry null.
     */
    protected PlanDetail(Parcel in) {
        this.id = in.readString();
        this.service_id = in.readString();
        this.plan_key = in.readString();
        this.plan_name = in.readString();
        this.is_active = in.readString();
        this.is_visible = in.readString();
        this.setup_amt = in.readString();
        this.rental_amt = in.readString();
        this.category = in.readString();
        this.dist_commission = in.readString();
        this.sd_margin = in.readString();
        this.dist_rental_commission = in.readString();
        this.delivery_flag = in.readString();
        this.description = in.readString();
        this.service_name = in.readString();
    }

    public static final Parcelable.Creator<PlanDetail> CREATOR = new Parcelable.Creator<PlanDetail>() {
        @Override
        public PlanDetail createFromParcel(Parcel source) {
            return new PlanDetail(source);
        }

        @Override
        public PlanDetail[] newArray(int size) {
            return new PlanDetail[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
