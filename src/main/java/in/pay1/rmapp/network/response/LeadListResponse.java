/*
 * Extends the common API response with the lead_list array, which Gson parses into Lead entities.
 */
package in.pay1.rmapp.network.response;

import com.google.gson.annotations.SerializedName;

import in.pay1.rmapp.entity.Lead;

import java.util.List;

public class LeadListResponse extends ApiResponse {

    @SerializedName("lead_list")
    public List<Lead> lead_list;

}
