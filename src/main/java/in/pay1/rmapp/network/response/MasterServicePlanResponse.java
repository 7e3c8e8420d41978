/*
 * Adds the service_plans array to the common API response, with each element parsed into
 * ServicePlans.
 */
package in.pay1.rmapp.network.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MasterServicePlanResponse extends ApiResponse{

    @SerializedName("service_plans")
    public ArrayList<ServicePlans> service_plans;
}
