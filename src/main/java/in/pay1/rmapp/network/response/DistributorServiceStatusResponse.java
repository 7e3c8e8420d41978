/*
 * Reply for one distributor's services: its dist_id, kit lists per app in KitsArray, and active
 * service lists per app in ActiveTabArray.
 */
package in.pay1.rmapp.network.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DistributorServiceStatusResponse extends ApiResponse{

    @SerializedName("dist_id")
    public String dist_id;

    @SerializedName("kits_array")
    public ArrayList<KitsArray> kits_array;

    @SerializedName("active_tab_array")
    public ArrayList<ActiveTabArray> active_tab_array;

}
