/*
 * Lists retailers with their distributor, name, shop name and mobile, plus one chip per service
 * showing whether that service is active, and opens the status screen for a tapped retailer. The
 * holder is its own click listener and registers on the row layout when it is created. On a tap it
 * reads the record at the holder's current adapter position, copies its fields into a new
 * Retailer, and starts ActivationStatusActivity with that Retailer and the retailer id as extras.
 * onBindViewHolder rebuilds all text and chips on each bind. The context given at construction is
 * used both to build chips and to start the activity.
 */
package in.pay1.rmapp.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nex3z.flowlayout.FlowLayout;

import in.pay1.rmapp.R;
import in.pay1.rmapp.entity.Retailer;
import in.pay1.rmapp.network.response.ActivationStatusList;
import in.pay1.rmapp.network.response.ServiceStatus;
import in.pay1.rmapp.ui.activities.ActivationStatusActivity;

import java.util.ArrayList;

public class RetailerActivationStatusAdapter extends RecyclerView.Adapter<RetailerActivationStatusAdapter.RetailerActivationStatusViewHolder> {

    private ArrayList<ActivationStatusList> ActivationStatus;
    private Context contex;

    public class RetailerActivationStatusViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        LinearLayout linearLayout1;
        FlowLayout flowLayout2;
        TextView DistName,RetName,RetFirmName,RetMobile;
        public RetailerActivationStatusViewHolder(@NonNull View itemView) {
            super(itemView);

            linearLayout1=itemView.findViewById(R.id.retailerActivationStatus);
            // Registered once per holder rather than once per bind, so the listener finds its
            // record through getAdapterPosition instead of a captured position.
            linearLayout1.setOnClickListener(this);
            flowLayout2=itemView.findViewById(R.id.retailerServiceLayout);
            DistName=itemView.findViewById(R.id.activationStatusDistName);
            RetName=itemView.findViewById(R.id.activationStatusRetailerName);
            RetFirmName=itemView.findViewById(R.id.activationStatusRetailerFirmName);
            RetMobile=itemView.findViewById(R.id.activationStatusRetailerMobileno);

        }

        @Override
        public void onClick(View v) {
            // Only the row layout is registered with this listener, so this check passes for every
            // click the listener receives.
            if(v.getId()==R.id.retailerActivationStatus){
                Intent intent=new Intent(contex, ActivationStatusActivity.class);
                // The id is sent twice: on its own under "ret_user_id", and inside the Retailer
                // under "retailer", both taken from the same record's ret_id.
                intent.putExtra("ret_user_id",ActivationStatus.get(getAdapterPosition()).getRet_id());

                Retailer retailer = new Retailer();
                retailer.mobile = ActivationStatus.get(getAdapterPosition()).retailer_mobile;
                retailer.company = ActivationStatus.get(getAdapterPosition()).retailer_shopname;
                retailer.name = ActivationStatus.get(getAdapterPosition()).retailer_name;
                retailer.userId = ActivationStatus.get(getAdapterPosition()).ret_id;

                intent.putExtra("retailer", retailer);
                contex.startActivity(intent);
            }
        }
    }

    public RetailerActivationStatusAdapter(Context context, ArrayList<ActivationStatusList> ActivationStatus) {
        this.contex = context;
        this.ActivationStatus = ActivationStatus;
    }

    @NonNull
    @Override
    public RetailerActivationStatusViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.content_retailer_activation_status,parent,false);
      return new RetailerActivationStatusViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RetailerActivationStatusViewHolder holder, int position) {
        // An exception from any step is printed and the rest of the bind is skipped, so the fields
        // after that step keep what the holder showed before.
        try {
            // Each text field shows its value, or is blanked when the value is null or empty, so a
            // recycled holder keeps no earlier row's text.
            if (ActivationStatus.get(position).getDistributor_shopname() != null && !ActivationStatus.get(position).getDistributor_shopname().equals("")) {
                holder.DistName.setText(ActivationStatus.get(position).getDistributor_shopname());
            } else {
                holder.DistName.setText("");
            }
            if (ActivationStatus.get(position).getRetailer_name() != null && !ActivationStatus.get(position).getRetailer_name().equals("")) {
                holder.RetName.setText(ActivationStatus.get(position).getRetailer_name());
            } else {
                holder.RetName.setText("");
            }
            if (ActivationStatus.get(position).getRetailer_shopname() != null && !ActivationStatus.get(position).getRetailer_shopname().equals("")) {
                holder.RetFirmName.setText(ActivationStatus.get(position).getRetailer_shopname());
            } else {
                holder.RetFirmName.setText("");
            }
            if (ActivationStatus.get(position).getRetailer_mobile() != null && !ActivationStatus.get(position).getRetailer_mobile().equals("")) {
                holder.RetMobile.setText(ActivationStatus.get(position).getRetailer_mobile());
            } else {
                holder.RetMobile.setText("");
            }
            // Cleared on every bind, even without a status list, so a recycled holder keeps no
            // chips of earlier rows.
            holder.flowLayout2.removeAllViews();
            // A null status list leaves the cleared layout empty, so the row shows no chips.
            if (ActivationStatus.get(position).getService_status() != null) {
                for (ServiceStatus serviceStatus : ActivationStatus.get(position).getService_status()) {
                    // Each chip gets its own params with a 5 pixel left margin to space it from
                    // the chip before it; setMargins takes raw pixels, not dp.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(5, 0, 0, 0);
                    TextView flowServiceTextView = new TextView(contex);
                    flowServiceTextView.setLayoutParams(params);
                    flowServiceTextView.setText(serviceStatus.getService_name());
                    // A flag of 1 puts the confirm icon to the left of the service name; any other
                    // value, including 0, puts the rejected icon there.
                    if (serviceStatus.getService_flag() == 1) {
                        flowServiceTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_activation_status_conform, 0, 0, 0);
                    } else {
                        flowServiceTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_activation_status_rejected, 0, 0, 0);
                    }
                    holder.flowLayout2.addView(flowServiceTextView);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return ActivationStatus.size();
    }


}
