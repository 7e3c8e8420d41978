/*
 * Reply listing distributor leads that were converted, one convertedDetail per lead under the JSON
 * key detail. Each entry pairs the original lead data with the converted distributor's ids, name,
 * mobile, shop name and allocated area. The lead data covers the conversion date, follow-up date
 * and remark, shop name, pin code, phone, lead type and replacement distributor. Every value is a
 * string exactly as received, including dates and pin codes, so any date comparison or formatting
 * must be done by the caller.
 */
package in.pay1.rmapp.network.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DailyTaskConvertedResponse extends ApiResponse {

    /**
     * The field name Converteddetail differs from its JSON key detail; Gson matches on the
     * annotation, so keep it when renaming.
     */
    @SerializedName("detail")
    public ArrayList<convertedDetail> Converteddetail;

    public class convertedDetail {
        @SerializedName("lead_converted_date")
        public String lead_converted_date;

        @SerializedName("followup_date")
        public String followup_date;

        @SerializedName("lead_shop_name")
        public String lead_shop_name;

        @SerializedName("lead_pin_code")
        public String lead_pin_code;

        @SerializedName("lead_phone")
        public String lead_phone;

        @SerializedName("replacement_distributor")
        public String replacement_distributor;

        /**
         * Two distributor identifiers arrive, converted_dist_id and converted_dist_user_id, each
         * with its own getter; they are separate keys, and this class does not derive one from the
         * other.
         */
        @SerializedName("converted_dist_id")
        public String converted_dist_id;

        @SerializedName("converted_dist_user_id")
        public String converted_dist_user_id;

        @SerializedName("converted_name")
        public String converted_name;

        @SerializedName("converted_mobile")
        public String converted_mobile;

        @SerializedName("converted_shop_name")
        public String converted_shop_name;

        @SerializedName("converted_dist_allocated_area")
        public String converted_dist_allocated_area;

        @SerializedName("followup_remark")
        public String followup_remark;

        @SerializedName("lead_type")
        public String lead_type;

        public String getLead_converted_date() {
            return lead_converted_date;
        }

        public String getLead_shop_name() {
            return lead_shop_name;
        }

        public String getLead_pin_code() {
            return lead_pin_code;
        }

        public String getLead_phone() {
            return lead_phone;
        }

        public String getFollowup_date() {
            return followup_date;
        }

        public String getFollowup_remark() {
            return followup_remark;
        }

        public String getLead_type() {
            return lead_type;
        }

        public String getReplacement_distributor() {
            return replacement_distributor;
        }

        public String getConverted_dist_id() {
            return converted_dist_id;
        }

        public String getConverted_dist_allocated_area() {
            return converted_dist_allocated_area;
        }

        public String getConverted_dist_user_id() {
            return converted_dist_user_id;
        }

        public String getConverted_name() {
            return converted_name;
        }

        public String getConverted_mobile() {
            return converted_mobile;
        }

        public String getConverted_shop_name() {
            return converted_shop_name;
        }
    }
    }
