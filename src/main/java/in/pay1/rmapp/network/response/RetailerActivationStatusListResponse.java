/*
 * Adds the status_list array to the common API response, with each element parsed into
 * ActivationStatusList by Gson.
 */
package in.pay1.rmapp.network.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RetailerActivationStatusListResponse extends ApiResponse {

    @SerializedName("status_list")
    public ArrayList<ActivationStatusList> status_list;

}
