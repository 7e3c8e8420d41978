/*
 * Lists converted leads in a RecyclerView, where each row shows the original lead's shop, pin code
 * and conversion date, the follow-up date, and the converted shop's name, contact name and
 * allocated area. A replacement-distributor line appears only for lead type "1". Two targets start
 * a phone call: the call button dials the lead's phone and the converted firm name dials the
 * converted mobile. Both first ask the shared PermissionHelper for CALL_PHONE, then start an
 * ACTION_CALL intent through the constructor's Context. Nothing happens when permission is denied.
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
import in.pay1.rmapp.network.response.DailyTaskConvertedResponse;
import in.pay1.rmapp.utilities.PermissionHelper;

import java.util.ArrayList;

public class DistributorConvertedAdapter extends RecyclerView.Adapter<DistributorConvertedAdapter.DistributorConvertedViewHolder> {
    private Context context;
    /**
     * This tag is used only when logging a SecurityException thrown while starting a call.
     */
    private static final String TAG = "ConvertButtonFragment";
    private ArrayList<DailyTaskConvertedResponse.convertedDetail> ConvertTask;
    /**
     * One field serves the whole adapter, and each holder's constructor replaces it. Every
     * holder's click therefore goes through the helper built most recently, all from the same
     * context.
     */
    private PermissionHelper permissionHelper;

    public DistributorConvertedAdapter(ArrayList<DailyTaskConvertedResponse.convertedDetail> convertiontask, Context pContext) {
        this.ConvertTask = convertiontask;
        // This context builds the permission helper and starts the call activity. No
        // FLAG_ACTIVITY_NEW_TASK is added, so it has to be an Activity context.
        this.context = pContext;
    }

    @Override
    public DistributorConvertedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View itemView = layoutInflater.inflate(R.layout.distributor_converted_button, parent, false);
        return new DistributorConvertedViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(DistributorConvertedViewHolder holder, int position) {
        holder.convertFirm.setText(ConvertTask.get(position).getLead_shop_name());
        holder.convertPinCode.setText(ConvertTask.get(position).getLead_pin_code());
        holder.convertDate.setText(ConvertTask.get(position).getLead_converted_date());
        holder.convertFollowupDate.setText(ConvertTask.get(position).getFollowup_date());
        holder.convertFirmName.setText(ConvertTask.get(position).getConverted_shop_name());
        holder.convertName.setText(ConvertTask.get(position).getConverted_name());
        holder.convertArea.setText(ConvertTask.get(position).getConverted_dist_allocated_area());

        // A lead type of "1" shows the replacement distributor. Any other value hides the line,
        // which also clears a recycled holder's earlier state. The type must be non-null.
        if (ConvertTask.get(position).getLead_type().equals("1")) {
            holder.replaceLayout.setVisibility(View.VISIBLE);
            holder.convertReplaceDist.setText(ConvertTask.get(position).getReplacement_distributor());
        } else {
            holder.replaceLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return ConvertTask.size();
    }

    public class DistributorConvertedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout linearLayout, replaceLayout;
        ImageButton call;
        TextView convertDate, convertFirm, convertFollowupDate, convertPinCode, convertReplaceDist, convertFirmName, convertName, convertArea;

        public DistributorConvertedViewHolder(View itemView) {
            super(itemView);
            // This writes the adapter's field, not a holder field, so the latest holder's helper
            // replaces any earlier one.
            permissionHelper = new PermissionHelper(context);
            linearLayout = itemView.findViewById(R.id.distributorConvertedButtonLayout);
            replaceLayout = itemView.findViewById(R.id.convertReplaceLayout);
            call = itemView.findViewById(R.id.convert_call_button);
            convertDate = itemView.findViewById(R.id.dateconvert);
            convertFirm = itemView.findViewById(R.id.convertfirm);
            convertPinCode = itemView.findViewById(R.id.convertpincode);
            convertFollowupDate = itemView.findViewById(R.id.convertdate);
            convertReplaceDist = itemView.findViewById(R.id.convertreplaceDistributor);
            convertFirmName = itemView.findViewById(R.id.convertfirmname);
            convertName = itemView.findViewById(R.id.convertname);
            convertArea = itemView.findViewById(R.id.convertarea);
            // The row has two call targets with different numbers, and the switch below tells them
            // apart by view id.
            call.setOnClickListener(this);
            convertFirmName.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.convert_call_button:

                    // The dialog text names the lead shop at the position of the tap. The position
                    // is read again inside the callback, when the permission result arrives.
                    permissionHelper.getPermissions(new String[]{Manifest.permission.CALL_PHONE}, "Call permission is required for you to call " + ConvertTask.get(getAdapterPosition()).getLead_shop_name(), "Press OK to go to Settings to enable the call permission of RmApp", new PermissionHelper.callback() {
                        @Override
                        public void onPermissionRequested(boolean isGranted) {
                            // Denied permission ends the flow silently, and no call is placed.
                            if (!isGranted)
                                return;

                            // The phone string goes into a tel: URI unchanged, so an empty number
                            // still starts the intent with "tel:".
                            Intent i = new Intent(Intent.ACTION_CALL,

                                    Uri.parse("tel:" + ConvertTask.get(getAdapterPosition()).getLead_phone()));

                            // A SecurityException, for example when the permission is revoked
                            // between grant and call, is printed and logged, and the click then
                            // ends.
                            try {
                                context.startActivity(i);
                            } catch (SecurityException e) {
                                e.printStackTrace();
                                Log.d(TAG, e.getMessage());
                            }

                        }
                    });

                    break;

                case R.id.convertfirmname:

                    // This is the same permission and call flow, but it names the converted shop
                    // and dials the converted mobile instead of the lead phone.
                    permissionHelper.getPermissions(new String[]{Manifest.permission.CALL_PHONE}, "Call permission is required for you to call " + ConvertTask.get(getAdapterPosition()).getConverted_shop_name(), "Press OK to go to Settings to enable the call permission of RmApp", new PermissionHelper.callback() {
                        @Override
                        public void onPermissionRequested(boolean isGranted) {
                            if (!isGranted)
                                return;

                            Intent i = new Intent(Intent.ACTION_CALL,

                                    Uri.parse("tel:" + ConvertTask.get(getAdapterPosition()).getConverted_mobile()));

                            try {
                                context.startActivity(i);
                            } catch (SecurityException e) {
                                e.printStackTrace();
                                Log.d(TAG, e.getMessage());
                            }

                        }
                    });
                    break;
            }
        }
    }
}
