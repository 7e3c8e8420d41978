/*
 * Shows daily activation tasks, one row per task, with the distributor shop, date, retailer name
 * and mobile. Optional sections show a comment, updated products and picked-up documents, and each
 * is visible only when its data is present and hidden otherwise. Products come from a
 * comma-separated string and documents from a list; both are drawn as chips inflated from a shared
 * flow-item layout into a FlowLayout. The context from the constructor is used to inflate those
 * chips, and the task list is held by reference. A try block wraps the whole bind, so an exception
 * prints its trace and leaves the remaining fields as the holder last showed them.
 */
package in.pay1.rmapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nex3z.flowlayout.FlowLayout;

import in.pay1.rmapp.R;
import in.pay1.rmapp.network.response.DailyTaskActivatoinResponse;
import in.pay1.rmapp.network.response.DocumentPickUp;

import java.util.ArrayList;

public class RetailerSummaryActivationAdapter extends RecyclerView.Adapter<RetailerSummaryActivationAdapter.RetailerSummaryActivationViewHolder> {


    private ArrayList<DailyTaskActivatoinResponse.ActivationResponse> ActivationTask;
    private Context context;

    public class RetailerSummaryActivationViewHolder extends RecyclerView.ViewHolder {

        /**
         * ProductUpdate, DocumentPickup and Comment are the optional sections switched on or off
         * for each bind. Productlayout and Doclayout are the flow containers that receive the
         * product and document chips.
         */
        LinearLayout linearLayout;
        LinearLayout ProductUpdate,DocumentPickup,Comment;
        FlowLayout Productlayout,Doclayout;
        TextView shopname,date,name,mobile,OtherComment;
        public RetailerSummaryActivationViewHolder(@NonNull View itemView) {
            super(itemView);
            linearLayout=itemView.findViewById(R.id.RetailerSummaryButtonLayout);
            ProductUpdate=itemView.findViewById(R.id.ReatilerSummaryProductUpdateLayout);
            DocumentPickup=itemView.findViewById(R.id.ReatilerSummaryDocumentPickUpLayout);
            Comment=itemView.findViewById(R.id.RetailerSummaryOtherTaskLayout);
            Productlayout=itemView.findViewById(R.id.RetailerSummaryProductFlowLayout);
            Doclayout=itemView.findViewById(R.id.RetailerummaryDocumentFlowLayout);
            shopname=itemView.findViewById(R.id.RetailerSummaryShopName);
            date=itemView.findViewById(R.id.RetailerSummaryDate);
            name=itemView.findViewById(R.id.RetailerSummaryName);
            mobile=itemView.findViewById(R.id.RetailerSummaryMobileno);
            OtherComment=itemView.findViewById(R.id.RetailerSummaryCommentText);

        }
    }

    public RetailerSummaryActivationAdapter(ArrayList<DailyTaskActivatoinResponse.ActivationResponse> ActivationTask, Context context) {
        this.ActivationTask = ActivationTask;
        this.context=context;
    }

    @NonNull
    @Override
    public  RetailerSummaryActivationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v=LayoutInflater.from(parent.getContext())
                .inflate(R.layout.retailer_summary_button,parent,false);
        return new RetailerSummaryActivationViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RetailerSummaryActivationViewHolder holder, int position) {

        try {
            // Text fields show non-null, non-empty values and are blanked otherwise, so a recycled
            // holder keeps no earlier task's text.
            if (ActivationTask.get(position).getDist_company() != null &&!ActivationTask.get(position).getDist_company().equals("")){
                holder.shopname.setText(ActivationTask.get(position).getDist_company());
            }else {
                holder.shopname.setText("");
            }
            if (ActivationTask.get(position).getDate() != null && !ActivationTask.get(position).getDate().equals("")) {
                holder.date.setText(ActivationTask.get(position).getDate());
            }else {
                holder.date.setText("");
            }
            if (ActivationTask.get(position).getName() != null && !ActivationTask.get(position).getName().equals("")) {
                holder.name.setText(ActivationTask.get(position).getName());
            }else {
                holder.name.setText("");
            }
            if (ActivationTask.get(position).getMobile() != null && !ActivationTask.get(position).getMobile().equals("")) {
                holder.mobile.setText(ActivationTask.get(position).getMobile());
            }else {
                holder.mobile.setText("");
            }
            if (ActivationTask.get(position).getComments() != null && !ActivationTask.get(position).getComments().equals("")) {
                holder.Comment.setVisibility(View.VISIBLE);
                holder.OtherComment.setText(ActivationTask.get(position).getComments());
            }else {
                // The section is hidden rather than cleared, so the old comment text stays in the
                // view but is not shown.
                holder.Comment.setVisibility(View.GONE);
            }
            if (ActivationTask.get(position).getBusiness_update_name() != null && !ActivationTask.get(position).getBusiness_update_name().equals("")) {
                holder.ProductUpdate.setVisibility(View.VISIBLE);
                // The string is split on bare commas with no trimming, so "A, B" gives "A" and "
                // B". Split also drops trailing empty parts, so "A,B," gives two chips.
                String[] ProductName = ActivationTask.get(position).getBusiness_update_name().split(",");

                LayoutInflater productNameInflater = LayoutInflater.from(context);
                LinearLayout.LayoutParams productNameLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // One params object, with 5 pixel margins on every side, is set on all product
                // chips of this bind.
                productNameLayoutParams.setMargins(5, 5, 5, 5);
                // Cleared before adding, so a recycled holder does not keep earlier product chips.
                // When the section is hidden, its old chips stay in place but out of sight.
                holder.Productlayout.removeAllViews();
                if (ProductName.length > 0) {
                    for (String ProductNames : ProductName) {
                        // Inflated with the flow layout as parent but not attached, then added
                        // explicitly below. The cast holds only if the layout's root is a
                        // TextView.
                        TextView navTextView = (TextView) productNameInflater.inflate(R.layout.item_flow_layout, holder.Productlayout, false);
                        navTextView.setText(ProductNames);
                        navTextView.setLayoutParams(productNameLayoutParams);
                        holder.Productlayout.addView(navTextView);
                    }
                }
            }else {
                holder.ProductUpdate.setVisibility(View.GONE);
            }
            // Only the string "1" shows the document section; any other flag, null too, hides it.
            if ("1".equals(ActivationTask.get(position).getDocument_pick_up_flag())){
                holder.DocumentPickup.setVisibility(View.VISIBLE);
                LayoutInflater docInflater = LayoutInflater.from(context);
                LinearLayout.LayoutParams docLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                docLayoutParams.setMargins(5, 5, 5, 5);
                // As with products, old document chips are removed only when this section is shown
                // again.
                holder.Doclayout.removeAllViews();
                // One chip per document record, labelled with its service name; the pickup count
                // is not shown here.
                for (DocumentPickUp document_pick_ups : ActivationTask.get(position).getDocument_pick_up()) {
                    TextView docNavTextView = (TextView) docInflater.inflate(R.layout.item_flow_layout, holder.Doclayout, false);
                    docNavTextView.setText(document_pick_ups.getService_name());
                    docNavTextView.setLayoutParams(docLayoutParams);
                    holder.Doclayout.addView(docNavTextView);

                }
            }else {
                holder.DocumentPickup.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return ActivationTask.size();
    }


}
