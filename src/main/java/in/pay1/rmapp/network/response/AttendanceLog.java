/*
 * One day's attendance row from the rm_attendance_log array. The date, check-in and check-out
 * times, hour count, reason type and reason are all kept as strings exactly as the server sends
 * them, so no parsing or formatting happens here.
 */
package in.pay1.rmapp.network.response;

import com.google.gson.annotations.SerializedName;

public class AttendanceLog {

    /**
     * Only this field is renamed to camel case; its JSON key is still attendance_date.
     */
    @SerializedName("attendance_date")
    public String attendanceDate;

    @SerializedName("check_in_time")
    public String check_in_time;

    @SerializedName("check_out_time")
    public String check_out_time;

    @SerializedName("no_of_hour")
    public String no_of_hour;

    @SerializedName("reason_type")
    public String reason_type;

    @SerializedName("reason")
    public String reason;

    @SerializedName("attendance_day")
    public String attendance_day;

    public String getAttendanceDate() {
        return attendanceDate;
    }

    public String getCheck_in_time() {
        return check_in_time;
    }

    public String getCheck_out_time() {
        return check_out_time;
    }

    public String getNo_of_hour() {
        return no_of_hour;
    }

    public String getReason_type() {
        return reason_type;
    }

    public String getReason() {
        return reason;
    }

    public String getAttendance_day() {
        return attendance_day;
    }

}
