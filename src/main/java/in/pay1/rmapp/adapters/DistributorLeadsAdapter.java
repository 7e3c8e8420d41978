/*
 * Lists distributor leads in a RecyclerView, with each row's shop name, pin code, date, status
 * values, follow-up date and remark. A replacement-distributor line is shown only for lead type
 * "1". The row's call button asks the adapter's PermissionHelper for CALL_PHONE. Once that is
 * granted, it starts an ACTION_CALL intent to the lead's phone through the constructor's Context.
 * Nothing happens on denial, and a SecurityException at launch is printed and logged.
 */
package in.pay1.rmapp.adapters;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.pay1.rmapp.R;
import in.pay1.rmapp.network.response.DailyTaskLeadResponse;
import in.pay1.rmapp.utilities.PermissionHelper;

import java.util.ArrayList;

public class DistributorLeadsAdapter extends RecyclerView.Adapter<DistributorLeadsAdapter.DistributorLeadsViewHolder> {
    private Context context;
    private ArrayList<DailyTaskLeadResponse.leadsDetails> LeadsTask;
    /**
     * This tag labels only the debug log written when starting the call throws a
     * SecurityException.
     */
    private static final String TAG = "DistributorLeadFragment";
    /**
     * The helper is shared by the adapter and replaced each time a holder is created. Clicks use
     * whichever helper was built last.
     */
    private PermissionHelper permissionHelper;

    public DistributorLeadsAdapter(ArrayList<DailyTaskLeadResponse.leadsDetails> leadstask, Context pContext) {
        this.LeadsTask = leadstask;
        // This context is used for the permission helper and for startActivity without a new-task
        // flag, so it must be an Activity context.
        this.context = pContext;
    }

    @Override
    public DistributorLeadsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View itemView = layoutInflater.inflate(R.layout.distributor_lead_button, parent, false);
        return new DistributorLeadsViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(DistributorLeadsViewHolder holder, int position) {
        holder.leadFirm.setText(LeadsTask.get(position).getShop_name());
        holder.leadPinCode.setText(LeadsTask.get(position).getPin_code());
        holder.leadDate.setText(LeadsTask.get(position).getDate());
        holder.leadStatus.setText(LeadsTask.get(position).getLead_values());
        holder.leadFollowupDate.setText(LeadsTask.get(position).getFollowup_date());
        holder.leadComments.setText(LeadsTask.get(position).getFollowup_remark());

        // Only a lead type of "1" shows the replacement row, and any other value hides it for
        // recycled holders. getLead_type must not return null.
        if (LeadsTask.get(position).getLead_type().equals("1")) {
            holder.replaceLayout.setVisibility(View.VISIBLE);
            holder.leadReplaceDist.setText(LeadsTask.get(position).getReplacement_distributor());
        } else {
            holder.replaceLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return LeadsTask.size();
    }

    public class DistributorLeadsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout linearLayout, replaceLayout;
        TextView leadDate, leadFirm, leadFollowupDate, leadStatus, leadPinCode, leadComments, leadReplaceDist;
        ImageButton call;

        public DistributorLeadsViewHolder(View itemView) {
            super(itemView);
            // This assigns the adapter-level field, so every holder created replaces the shared
            // helper with a new one on the same context.
            permissionHelper = new PermissionHelper(context);
            linearLayout = itemView.findViewById(R.id.distributorLeadButtonLayout);
            replaceLayout = itemView.findViewById(R.id.LeadReplaceLayout);
            leadComments = itemView.findViewById(R.id.LeadComment);
            leadDate = itemView.findViewById(R.id.dateLead);
            leadFirm = itemView.findViewById(R.id.Leadfirm);
            leadPinCode = itemView.findViewById(R.id.Leadpincode);
            leadFollowupDate = itemView.findViewById(R.id.Leaddate);
            leadStatus = itemView.findViewById(R.id.Leadstatus);
            leadReplaceDist = itemView.findViewById(R.id.replaceDistributor);
            call = itemView.findViewById(R.id.lead_call_button);
            // The call button is the only view with a listener, and it matches the single case in
            // onClick.
            call.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.lead_call_button:
                    // The prompt names the tapped lead's shop. The callback reads the adapter
                    // position again when permission is resolved, so the call goes to whatever
                    // lead is at that position then.
                    permissionHelper.getPermissions(new String[]{Manifest.permission.CALL_PHONE}, "Call permission is required for you to call " + LeadsTask.get(getAdapterPosition()).getShop_name(), "Press OK to go to Settings to enable the call permission of RmApp", isGranted -> {
                        // When permission is not granted, the callback returns and no intent is
                        // created.
                        if (!isGranted)
                            return;

                        // The raw phone string is appended to "tel:", for example "9876543210"
                        // gives "tel:9876543210".
                        Intent i = new Intent(Intent.ACTION_CALL,
                                Uri.parse("tel:" + LeadsTask.get(getAdapterPosition()).getPhone()));
                        // Starting the call can throw a SecurityException if the permission is
                        // gone by then; it is caught, printed and logged under TAG.
                        try {
                            context.startActivity(i);
                        } catch (SecurityException e) {
                            e.printStackTrace();
                            Log.d(TAG, e.getMessage());
                        }
                    });
                    break;

            }
        }
    }
}
