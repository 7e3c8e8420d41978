/*
 * Adds the child_rm array to the common API response, with each element parsed by Gson into Rm.
 */
package in.pay1.rmapp.network.response;

import com.google.gson.annotations.SerializedName;

import in.pay1.rmapp.entity.Rm;

import java.util.List;

public class RmListResponse extends ApiResponse {

    @SerializedName("child_rm")
    public List<Rm> child_rm;
}
