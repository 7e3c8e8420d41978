/*
 * Reply summarising daily tasks over a date range. It holds the range bounds as strings and int
 * counts of distributor leads, conversions and visits, retailer visits and new retailers. It also
 * holds per-service DocumentPickUp and OtherComments lists.
 */
package in.pay1.rmapp.network.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DailyTaskReportResponse extends ApiResponse {

    @SerializedName("daily_task")
    public DailyTask daily_task;

    public class DailyTask{

        @SerializedName("from_date")
        public String from_date;

        @SerializedName("to_date")
        public String to_date;

        /**
         * A count key missing from the JSON leaves its int at 0.
         */
        @SerializedName("distributor_lead")
        public int distributor_lead;

        @SerializedName("distributor_converted")
        public int distributor_converted;

        @SerializedName("distributor_visited")
        public int distributor_visited;

        @SerializedName("retailer_visited")
        public int retailer_visited;

        @SerializedName("new_retailer")
        public int new_retailer;

        /**
         * Unlike the counts, the two lists have no getters, so callers read document_pick_up and
         * other_comments as public fields; either one is null when its key is missing.
         */
        @SerializedName("document_pick_up")
        public ArrayList<DocumentPickUp> document_pick_up;

        @SerializedName("other_comments")
        public ArrayList<OtherComments> other_comments;

        public String getFrom_date() {
            return from_date;
        }

        public String getTo_date() {
            return to_date;
        }

        public int getDistributor_converted() {
            return distributor_converted;
        }

        public int getDistributor_lead() {
            return distributor_lead;
        }

        public int getDistributor_visited() {
            return distributor_visited;
        }

        public int getNew_retailer() {
            return new_retailer;
        }

        public int getRetailer_visited() {
            return retailer_visited;
        }

    }


}
