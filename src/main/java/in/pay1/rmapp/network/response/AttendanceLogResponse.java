/*
 * Reply for attendance over a date range: the inherited status fields, the from and to dates as
 * strings, an overview of day counts, and the per-day AttendanceLog list.
 */
package in.pay1.rmapp.network.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AttendanceLogResponse extends ApiResponse {

    @SerializedName("from_date")
    public String from_date;

    @SerializedName("to_date")
    public String to_date;

    @SerializedName("overview")
    public AttendanceOverview overview;

    /**
     * The JSON key is rm_attendance_log though the field is attendance_log, and it has no getter,
     * so callers read the field directly.
     */
    @SerializedName("rm_attendance_log")
    public ArrayList<AttendanceLog> attendance_log;

    public String getFrom_date() {
        return from_date;
    }

    public String getTo_date() {
        return to_date;
    }

    public class AttendanceOverview {
        /**
         * Counts are ints, so any count missing from the JSON reads as 0 rather than null.
         */
        @SerializedName("full_day_count")
        public int full_day_count;

        @SerializedName("half_day_count")
        public int half_day_count;

        @SerializedName("leaves")
        public int leaves;

        @SerializedName("all_days")
        public int all_days;

        @SerializedName("rm_user_id")
        public int rm_user_id;

        public int getLeaves() {
            return leaves;
        }

        public int getHalf_day_count() {
            return half_day_count;
        }

        public int getFull_day_count() {
            return full_day_count;
        }

        public int getAll_days() {
            return all_days;
        }

        public int getRm_user_id() {
            return rm_user_id;
        }

    }
}
