/*
 * Shows attendance logs in a RecyclerView, one row per log, with date, day, check-in and check-out
 * times, hours worked, and a reason panel. The panel is hidden by default. Each holder keeps its
 * own expanded flag, and its arrow's click listener flips the panel, the arrow drawable and that
 * flag together. Every bind first resets all three to collapsed. The bind then hides the arrow
 * when a log has no usable reason, so that row cannot be opened.
 */
package in.pay1.rmapp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.pay1.rmapp.R;
import in.pay1.rmapp.network.response.AttendanceLog;

import java.util.ArrayList;

public class AttendanceDetailsAdapter extends RecyclerView.Adapter<AttendanceDetailsAdapter.AttendanceDetailsViewHolder> {
    /**
     * The list is kept by reference, and both binding and the item count read it directly.
     */
    private ArrayList<AttendanceLog> attendanceLogs;

    public AttendanceDetailsAdapter(ArrayList<AttendanceLog> attendanceLogs) {
        this.attendanceLogs = attendanceLogs;
    }

    @Override
    public AttendanceDetailsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View itemView = layoutInflater.inflate(R.layout.reports_attendance_details, parent, false);
        return new AttendanceDetailsViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AttendanceDetailsViewHolder holder, int position) {
        String reasonHeader = "";
        String total_hours = "";

        // A recycled holder may have been opened on an earlier row; every row starts collapsed.
        holder.linearLayout.setVisibility(View.GONE);
        holder.arrow.setBackgroundResource(R.drawable.ic_arrow_drop_down);
        holder.expanded = false;

        // A "-" in either the reason type or the reason hides the arrow, and the reason text is
        // left untouched. Both getters must return non-null, or equals throws.
        if (attendanceLogs.get(position).getReason_type().equals("-") || attendanceLogs.get(position).getReason().equals("-")) {
            holder.arrow.setVisibility(View.GONE);
        } else {
            // For example, a type of "Leave" and a reason of "Sick" give "Leave,Sick", with no
            // space after the comma.
            reasonHeader = attendanceLogs.get(position).getReason_type() + "," + attendanceLogs.get(position).getReason();
            holder.arrow.setVisibility(View.VISIBLE);
            holder.reason.setText(reasonHeader);
        }

        // This compares strings exactly, so "8" becomes "8 hrs" and "0" stays "0", while "0.0"
        // becomes "0.0 hrs".
        if (!attendanceLogs.get(position).getNo_of_hour().equals("0"))
            total_hours = attendanceLogs.get(position).getNo_of_hour() + " hrs";
        else
            total_hours = "0";

        holder.dateTxt.setText(attendanceLogs.get(position).getAttendanceDate());
        holder.dayTxt.setText(attendanceLogs.get(position).getAttendance_day());
        holder.intimeTxt.setText(attendanceLogs.get(position).getCheck_in_time());
        holder.outtimeTxt.setText(attendanceLogs.get(position).getCheck_out_time());
        holder.hoursTxt.setText(total_hours);
    }

    @Override
    public int getItemCount() {
        return attendanceLogs.size();
    }

    public class AttendanceDetailsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * The arrow is a TextView that acts as a button, and its background drawable shows the
         * panel state.
         */
        TextView dateTxt, dayTxt, intimeTxt, outtimeTxt, hoursTxt, reason, arrow;
        LinearLayout linearLayout;
        /**
         * This is true only while linearLayout is visible, and onBindViewHolder sets it back to
         * false.
         */
        Boolean expanded = false;

        public AttendanceDetailsViewHolder(View itemView) {
            super(itemView);
            linearLayout = itemView.findViewById(R.id.attendanceReason);
            dateTxt = itemView.findViewById(R.id.attendancedate);
            dayTxt = itemView.findViewById(R.id.attendanceDay);
            intimeTxt = itemView.findViewById(R.id.attendanceInTime);
            outtimeTxt = itemView.findViewById(R.id.attendanceOutTime);
            hoursTxt = itemView.findViewById(R.id.attendanceHours);
            reason = itemView.findViewById(R.id.Reason);
            arrow = itemView.findViewById(R.id.arrowDownUp);

            // Only the arrow gets a listener, so taps elsewhere on the row do nothing.
            arrow.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {

            // The only listener is the arrow, so this single case handles every click.
            switch (v.getId()) {

                case R.id.arrowDownUp:
                    if (expanded) {
                        linearLayout.setVisibility(View.GONE);
                        arrow.setBackgroundResource(R.drawable.ic_arrow_drop_down);
                        expanded = false;
                    } else {
                        linearLayout.setVisibility(View.VISIBLE);
                        arrow.setBackgroundResource(R.drawable.ic_arrow_drop_up);
                        expanded = true;
                    }
                    break;
            }

        }
    }
}
