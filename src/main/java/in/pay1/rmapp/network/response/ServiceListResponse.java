/*
 * Adds two lists of ServiceName entries to the common API response, one from document_pickup_list
 * and one from business_update_list.
 */
package in.pay1.rmapp.network.response;

import com.google.gson.annotations.SerializedName;

import in.pay1.rmapp.entity.ServiceName;

import java.util.List;

public class ServiceListResponse extends ApiResponse{

    @SerializedName("document_pickup_list")
    public List<ServiceName> document_pickup_list;

    @SerializedName("business_update_list")
    public List<ServiceName> business_update_list;
}
