package in.pay1.rmapp.entity;

import com.google.gson.annotations.SerializedName;

/**
 * One group of GPS fixes that lie close together: where the group started, when its first and
 * last fix came ("yyyy-MM-dd HH:mm:ss") and how many fixes it holds. Sent in "tracking_data".
 */
public class LocationEntry {

    @SerializedName("latitude")
    public double latitude;

    @SerializedName("longitude")
    public double longitude;

    @SerializedName("start_time")
    public String startTime;

    @SerializedName("end_time")
    public String endTime;

    @SerializedName("count")
    public int count;
}
