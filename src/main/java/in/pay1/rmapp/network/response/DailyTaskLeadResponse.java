/*
 * Reply listing distributor leads for the daily task view, one leadsDetails per lead under the
 * JSON key detail. Each lead carries date, contact name and phone, shop name, pin code, lead
 * values, follow-up date and remark, lead type and replacement distributor, all as strings.
 */
package in.pay1.rmapp.network.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DailyTaskLeadResponse extends ApiResponse {

    /**
     * Leaddetail is null when the JSON has no detail key, so check it before iterating.
     */
    @SerializedName("detail")
    public ArrayList<DailyTaskLeadResponse.leadsDetails> Leaddetail;

    public class leadsDetails{
        @SerializedName("date")
        public String date;

        @SerializedName("name")
        public String name;

        @SerializedName("phone")
        public String phone;

        @SerializedName("shop_name")
        public String shop_name;

        @SerializedName("pin_code")
        public String pin_code;

        /**
         * lead_values is a single string, not a list or number; any splitting or parsing of it
         * happens outside this class.
         */
        @SerializedName("lead_values")
        public String lead_values;

        @SerializedName("followup_date")
        public String followup_date;

        @SerializedName("followup_remark")
        public String followup_remark;

        @SerializedName("lead_type")
        public String lead_type;

        @SerializedName("replacement_distributor")
        public String replacement_distributor;

        public String getName() {
            return name;
        }

        public String getShop_name() {
            return shop_name;
        }

        public String getPin_code() {
            return pin_code;
        }

        public String getPhone() {
            return phone;
        }

        public String getDate() {
            return date;
        }

        public String getFollowup_date(){
            return followup_date;
        }

        public String getFollowup_remark(){
            return followup_remark;
        }

        public String getLead_type(){
            return lead_type;
        }

        public String getReplacement_distributor() {
            return replacement_distributor;
        }

        public String getLead_values() {
            return lead_values;
        }
    }
}
