/*
 * Lists plan details, and each row shows a plan's name, description and setup amount. The holder
 * looks up its views once, when the row is inflated. Every bind overwrites all three texts, so a
 * recycled row keeps nothing from an earlier plan. The list is held by reference and read directly
 * by getItemCount and onBindViewHolder.
 */
package in.pay1.rmapp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.pay1.rmapp.R;
import in.pay1.rmapp.network.response.PlanDetail;

import java.util.ArrayList;

public class PlansAdapter extends RecyclerView.Adapter<PlansAdapter.PlansViewHolder> {



    private  ArrayList<PlanDetail> plans;

    public class PlansViewHolder extends RecyclerView.ViewHolder{

        TextView PlanName,PlanDescription,PlanAmount;
        LinearLayout linearLayout;

        public PlansViewHolder(@NonNull View itemView) {
            super(itemView);

            linearLayout=itemView.findViewById(R.id.itemPlanLayout);
            PlanName=itemView.findViewById(R.id.planName);
            PlanDescription=itemView.findViewById(R.id.planDescription);
            PlanAmount=itemView.findViewById(R.id.planAmount);
        }
    }

    public PlansAdapter(ArrayList<PlanDetail> plans) {

        this.plans = plans;
    }



    @NonNull
    @Override
    public PlansViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
       View v= LayoutInflater.from(parent.getContext())
               .inflate(R.layout.item_plans,parent,false);

       return new PlansViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull PlansViewHolder holder, int position) {

        holder.PlanName.setText(plans.get(position).getPlan_name());
        holder.PlanDescription.setText(plans.get(position).getDescription());
        // The amount is prefixed with the rupee sign, so a setup amount of "500" shows as ₹500.
        holder.PlanAmount.setText("₹"+plans.get(position).getSetup_amt());

    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

}
