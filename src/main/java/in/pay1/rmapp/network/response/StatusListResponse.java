/*
 * Adds status_list to the common API response; each inner Status pairs an id with the text from
 * the lead_values key.
 */
package in.pay1.rmapp.network.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StatusListResponse extends ApiResponse {

    @SerializedName("status_list")
    public List<Status> status_list;

    public class Status{

        @SerializedName("id")
        public String id;

        @SerializedName("lead_values")
        public String value;
    }
}
