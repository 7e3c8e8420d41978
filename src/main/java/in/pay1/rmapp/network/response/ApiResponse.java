/*
 * Common status, code and description strings, which the response classes that extend this one
 * inherit from each JSON reply.
 */
package in.pay1.rmapp.network.response;

import com.google.gson.annotations.SerializedName;

public class ApiResponse {

    @SerializedName("status")
    public String status;

    @SerializedName("code")
    public String code;

    @SerializedName("description")
    public String description;

}
