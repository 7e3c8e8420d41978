/*
 * Reply listing retailer activation visits: the inherited status fields plus one
 * ActivationResponse per visit under the JSON key detail. Each entry holds visit id and date,
 * business area, nature and ownership, and the retailer's id, name, mobile and shop name. It also
 * has the distributor company, a document pick-up flag, a business update code and name, comments,
 * and a per-service list of DocumentPickUp counts. All scalar values stay strings as received.
 */
package in.pay1.rmapp.network.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DailyTaskActivatoinResponse extends ApiResponse {

    /**
     * The key detail is shared with the other daily task responses, but each one maps the entries
     * to its own class, so the response class chosen for a call decides how the entries are read.
     */
    @SerializedName("detail")
    public ArrayList<DailyTaskActivatoinResponse.ActivationResponse> Activationdetail;

    public class ActivationResponse {
        @SerializedName("rm_visit_id")
        public String rm_visit_id;

        @SerializedName("date")
        public String date;

        @SerializedName("area_of_business")
        public String area_of_business;

        @SerializedName("nature_of_business")
        public String nature_of_business;

        @SerializedName("shop_ownership")
        public String shop_ownership;

        @SerializedName("ret_id")
        public String ret_id;

        @SerializedName("name")
        public String name;

        @SerializedName("mobile")
        public String mobile;

        @SerializedName("dist_company")
        public String dist_company;

        @SerializedName("shop_est_name")
        public String shop_est_name;



        /**
         * This flag is a separate string key; nothing in the class ties it to the document_pick_up
         * list below, so read them independently.
         */
        @SerializedName("document_pick_up_flag")
        public String document_pick_up_flag;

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

        public String getShop_ownership() {
            return shop_ownership;
        }

        public String getNature_of_business() {
            return nature_of_business;
        }

        public String getArea_of_business(){return area_of_business; }

        public String getRet_id() {
            return ret_id;
        }

        public String getName() {
            return name;
        }

        public String getMobile() {
            return mobile;
        }

        public String getShop_est_name(){ return shop_est_name; }

        public String getDocument_pick_up_flag() {
            return document_pick_up_flag;
        }

        public String getBusiness_update() { return business_update; }
        public String getBusiness_update_name() { return business_update_name; }
        public String getComments(){ return comments; }

        public ArrayList<DocumentPickUp> getDocument_pick_up() {
            return document_pick_up;
        }

    }
}
