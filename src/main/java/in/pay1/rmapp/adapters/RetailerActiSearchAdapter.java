/*
 * Shows retailers as rows of name and company, and passes a tapped row's retailer to the listener
 * given at construction. The list can be given to the constructor or set later through
 * setRetailerList, which swaps the reference and redraws every row. Until a list is set,
 * getItemCount reports zero, so no row is bound. Each bind fills both texts and attaches a click
 * handler to the row's layout.
 */
package in.pay1.rmapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import in.pay1.rmapp.R;
import in.pay1.rmapp.entity.Retailer;
import in.pay1.rmapp.ui.activities.search.RecyclerOnclickListener;

import java.util.List;

public class RetailerActiSearchAdapter extends RecyclerView.Adapter<RetailerActiSearchAdapter.ViewHolder> {

    private List<Retailer> retailerList;
    private Context context;
    private RecyclerOnclickListener recyclerOnclickListener;
    public RetailerActiSearchAdapter(List<Retailer> retailerList, Context context, RecyclerOnclickListener recyclerOnclickListener) {
        this.retailerList = retailerList;
        this.context = context;
        this.recyclerOnclickListener = recyclerOnclickListener;
    }

    /**
     * Leaves the list null, so rows appear only after setRetailerList supplies one.
     */
    public RetailerActiSearchAdapter(Context context, RecyclerOnclickListener recyclerOnclickListener) {
        this.context = context;
        this.recyclerOnclickListener = recyclerOnclickListener;
    }

    public void setRetailerList(List<Retailer> retailerList) {
        this.retailerList = retailerList;
        // Redraws everything, since the new list may differ from the old one in size and at every
        // position.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_retailer_acti_search,parent,false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        holder.name.setText(retailerList.get(position).getName());
        holder.comapny.setText(retailerList.get(position).getCompany());
        // The lambda captures this bind's position and looks up the retailer only when the row is
        // tapped, so it reads whatever list the field holds at that moment.
        holder.layout.setOnClickListener(view -> recyclerOnclickListener.onClick(view,retailerList.get(position)));
    }

    @Override
    public int getItemCount() {
        if(retailerList==null){
            return 0;
        }
        return retailerList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder{

        private TextView name, comapny;
        private ConstraintLayout layout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            name=itemView.findViewById(R.id.acti_search_name_tv);
            comapny=itemView.findViewById(R.id.acti_search_company_tv);
            layout=itemView.findViewById(R.id.search_activation_constraint);
        }
    }
}
