/*
 * Reply to a check-in or check-out, adding an attendance id and a halt distance.
 */
package in.pay1.rmapp.network.response;

import com.google.gson.annotations.SerializedName;

public class CheckInOutResponse extends ApiResponse {

    @SerializedName("attendance_id")
    public String attendance_id;

    public int halt_distance;

}
