/*
 * Reply carrying the inherited status fields and a list of Distributor entities under the key
 * distributor_list.
 */
package in.pay1.rmapp.network.response;

import com.google.gson.annotations.SerializedName;

import in.pay1.rmapp.entity.Distributor;

import java.util.List;

public class DistributorListResponse extends ApiResponse {

    @SerializedName("distributor_list")
    public List<Distributor> distributor_list;

}
