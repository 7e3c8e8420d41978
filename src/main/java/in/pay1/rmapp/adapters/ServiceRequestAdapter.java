/*
 * Shows a list of service kits as rows with the retailer's name and mobile number. Tapping a row's
 * arrow image opens ActivationStatusActivity for that retailer. Each kit carries its retailer in
 * the ret field: binding reads the text from it, and the tap handler copies its id, mobile, shop
 * name and name into a new Retailer object sent with the launch intent. The adapter also exposes a
 * filter, built once over the same kit list.
 */
package in.pay1.rmapp.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.pay1.rmapp.R;
import in.pay1.rmapp.entity.Retailer;
import in.pay1.rmapp.network.response.RetailerKit;
import in.pay1.rmapp.network.response.ServiceKit;
import in.pay1.rmapp.ui.activities.ActivationStatusActivity;

import java.util.ArrayList;

public class ServiceRequestAdapter extends RecyclerView.Adapter<ServiceRequestAdapter.ServiceRequestViewHolder> implements Filterable {
    /**
     * Held for the tap handler, which builds and starts the intent from it.
     */
    private Context context;
    private ArrayList<ServiceKit> serviceKit;
    /**
     * Created on the first getFilter call and returned on every later call.
     */
    private RetailerFilter retailerFilter;

    public ServiceRequestAdapter(Context context, ArrayList<ServiceKit> serviceKit) {
        this.context=context;
        this.serviceKit=serviceKit;
    }

    @NonNull
    @Override
    public ServiceRequestViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_service_request,parent,false);
        return new ServiceRequestViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ServiceRequestViewHolder holder, int position) {
        // Captured for the click lambda; each bind sets a new listener, so a recycled holder opens
        // the retailer it currently shows.
        final RetailerKit ret = serviceKit.get(position).ret;

        holder.Name.setText(serviceKit.get(position).ret.getRet_name());
        holder.Mobile.setText(serviceKit.get(position).ret.getMobile());


        // Only the arrow image reacts to taps; the rest of the row has no listener.
        holder.img.setOnClickListener(view -> {
            Intent intent=new Intent(context, ActivationStatusActivity.class);
            // The retailer id is sent twice: as its own extra and inside the Retailer extra.
            intent.putExtra("ret_user_id", ret.ret_user_id);
            Retailer retailer=new Retailer();
            retailer.mobile = ret.mobile;
            retailer.company = ret.shopname;
            retailer.name = ret.ret_name;
            retailer.userId = ret.ret_user_id;
            intent.putExtra("retailer", retailer);
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return serviceKit.size();
    }

    @Override
    public Filter getFilter() {

        if (retailerFilter == null) {
            // The filter receives this adapter and the current kit list when it is first created.
            retailerFilter = new RetailerFilter(this, serviceKit);
        }
        return retailerFilter;
    }

    public class ServiceRequestViewHolder extends RecyclerView.ViewHolder{
        public RelativeLayout relativeLayout;
        public TextView Name,Mobile;
        public ImageView img;


        public ServiceRequestViewHolder(@NonNull View itemView) {
            super(itemView);

            relativeLayout = itemView.findViewById(R.id.ServiceRequestLayout);
            Name = itemView.findViewById(R.id.ServiceRequestName);
            Mobile = itemView.findViewById(R.id.ServiceRequestMobile);
            img = itemView.findViewById(R.id.ServiceRequestArrow);
            }
    }
}
