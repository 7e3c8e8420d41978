/*
 * Reply carrying one day's report object: today's date, distributor and retailer counts, and a
 * list of DocumentPickUp entries per service.
 */
package in.pay1.rmapp.network.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DailyReportResponse extends ApiResponse{

    @SerializedName("report_array")
    public Report report_array;

    public class Report{
        @SerializedName("document_pick_up")
        public ArrayList<DocumentPickUp> document_pick_up;

        @SerializedName("today_date")
        public String today_date;

        /**
         * These counts are ints with no getters; a key missing from the JSON leaves its count at
         * 0.
         */
        @SerializedName("distributor_visited")
        public int distributor_visited;

        @SerializedName("distributor_converted")
        public int distributor_converted;

        @SerializedName("distributor_lead")
        public int distributor_lead;

        @SerializedName("retailer_visited")
        public int retailer_visited;

        @SerializedName("retailer_activated")
        public int retailer_activated;

    }


}
