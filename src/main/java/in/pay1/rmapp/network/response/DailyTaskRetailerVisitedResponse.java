/*
 * Reply listing retailer visits, one retailerVisitedDetails per visit under the JSON key detail.
 * Each entry holds the visit id and date, the retailer's id, name and mobile, the distributor's
 * company and shop name, and the retailer shop name. It also has a document pick-up flag, a
 * business update code and its name, comments, and a per-service DocumentPickUp list. All scalar
 * values are strings, and the getters return the fields as they are, including the list instance.
 */
package in.pay1.rmapp.network.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DailyTaskRetailerVisitedResponse extends ApiResponse{

    @SerializedName("detail")
    public ArrayList<DailyTaskRetailerVisitedResponse.retailerVisitedDetails> RetailerVisiteddetail;

    public class retailerVisitedDetails{
        @SerializedName("rm_visit_id")
        public String rm_visit_id;

        @SerializedName("date")
        public String date;

        @SerializedName("ret_id")
        public String ret_id;

        @SerializedName("name")
        public String name;

        @SerializedName("mobile")
        public String mobile;

        @SerializedName("dist_company")
        public String dist_company;

        /**
         * dist_shop_name is a separate key beside dist_company; this class has both, while the
         * activation entries carry only dist_company.
         */
        @SerializedName("dist_shop_name")
        public String dist_shop_name;

        @SerializedName("shop_est_name")
        public String shop_est_name;

        @SerializedName("document_pick_up_flag")
        public String document_pick_up_flag;

        /**
         * business_update and business_update_name are separate keys, each with its own getter;
         * nothing here maps one to the other.
         */
        @SerializedName("business_update")
        public String business_update;

        @SerializedName("business_update_name")
        public String business_update_name;

        @SerializedName("comments")
        public String comments;

        @SerializedName("document_pick_up")
        public ArrayList<DocumentPickUp> document_pick_up;

        public String getDist_company() {
            return dist_company;
        }

        public String getRm_visit_id() {
            return rm_visit_id;
        }

        public String getDate() {
            return date;
        }

        public String getRet_id() {
            return ret_id;
        }

        public String getName() {
            return name;
        }

        public String getMobile() {
            return mobile;
        }

        public String getDist_shop_name() {
            return dist_shop_name;
        }

        public String getShop_est_name() {
            return shop_est_name;
        }

        public String getDocument_pick_up_flag() {
            return document_pick_up_flag;
        }

        public String getBusiness_update() {
            return business_update;
        }
        public String getBusiness_update_name() {
            return business_update_name;
        }

        public String getComments() {
            return comments;
        }

        public ArrayList<DocumentPickUp> getDocument_pick_up() {
            return document_pick_up;
        }
    }
}
