/*
 * Reply holding dashboard data; with no SerializedName, the JSON key is the field name
 * dashboard_array.
 */
package in.pay1.rmapp.network.response;

import com.google.gson.annotations.Expose;

import in.pay1.rmapp.entity.DashboardData;

public class GraphDataResponse extends ApiResponse {

    @Expose
    public DashboardData dashboard_array;

}
