/*
 * Reply listing visits keyed by dist_id, one visitedDetails per visit under the JSON key detail.
 * Each entry holds the visit id and date, the dist_id, name and mobile, the shop name, a document
 * pick-up flag, a business update code and name, comments, and a per-service DocumentPickUp list,
 * with all scalars as strings.
 */
package in.pay1.rmapp.network.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DailyTaskVisitedResponse extends ApiResponse {

    @SerializedName("detail")
    public ArrayList<DailyTaskVisitedResponse.visitedDetails> Visiteddetail;

    public class visitedDetails {
        @SerializedName("rm_visit_id")
        public String rm_visit_id;

        @SerializedName("date")
        public String date;

        /**
         * These entries are keyed by dist_id, while the retailer visit entries use ret_id; both
         * classes read the same detail key, so the response class decides which id is parsed.
         */
        @SerializedName("dist_id")
        public String dist_id;

        @SerializedName("name")
        public String name;

        @SerializedName("mobile")
        public String mobile;

        @SerializedName("shop_est_name")
        public String shop_est_name;

        @SerializedName("document_pick_up_flag")
        public String document_pick_up_flag;

        @SerializedName("business_update")
        public String business_update;

        @SerializedName("business_update_name")
        public String business_update_name;

        @SerializedName("comments")
        public String comments;

        /**
         * A visit with no document_pick_up key gives a null list, not an empty one.
         */
        @SerializedName("document_pick_up")
        public ArrayList<DocumentPickUp> document_pick_up;

        public String getRm_visit_id() {
            return rm_visit_id;
        }

        public String getDate() {
            return date;
        }

        public String getDist_id() {
            return dist_id;
        }

        public String getName() {
            return name;
        }

        public String getMobile() {
            return mobile;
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
