/*
 * Adds the rm_user_id, login_id and token strings to the common API response, parsed by Gson.
 */
package in.pay1.rmapp.network.response;

import com.google.gson.annotations.SerializedName;

public class OtpResponse extends ApiResponse {

    @SerializedName("rm_user_id")
    public String rm_user_id;

    @SerializedName("login_id")
    public String login_id;

    @SerializedName("token")
    public String token;
}
