/*
 * Carries the login result on top of the common API response: user and login ids, mobile, name,
 * parent id, device id, token and passflag, all kept as strings exactly as received.
 */
package in.pay1.rmapp.network.response;

import com.google.gson.annotations.SerializedName;

public class LoginResponse extends ApiResponse {

    @SerializedName("rm_user_id")
    public String rm_user_id;

    @SerializedName("login_id")
    public String login_id;

    @SerializedName("mobile")
    public String mobile;

    @SerializedName("name")
    public String name;

    @SerializedName("parent_rm_id")
    public String parent_rm_id;

    @SerializedName("device_id")
    public String device_id;

    @SerializedName("token")
    public String token;

    @SerializedName("passflag")
    public String passflag;
}
