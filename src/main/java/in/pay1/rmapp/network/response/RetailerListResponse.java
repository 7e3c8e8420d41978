/*
 * Adds the retailers_list array to the common API response, with each element parsed into a
 * Retailer entity.
 */
package in.pay1.rmapp.network.response;

import com.google.gson.annotations.SerializedName;

import in.pay1.rmapp.entity.Retailer;

import java.util.List;

public class RetailerListResponse extends ApiResponse{

    @SerializedName("retailers_list")
    public List<Retailer> retailers_list;
}
