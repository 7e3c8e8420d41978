/*
 * Binds a list of visited-retailer records to RecyclerView rows, one row per record in list order.
 * Each row shows shop, date, name and mobile text, plus an optional comment panel. It also has two
 * optional panels of chip views built during binding: one from a comma-separated business-update
 * string and one from a list of document pick-up entries. The list is held by reference, so the
 * row count and the rows follow whatever that list holds when RecyclerView next asks.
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
import in.pay1.rmapp.network.response.DailyTaskRetailerVisitedResponse;
import in.pay1.rmapp.network.response.DocumentPickUp;

import java.util.ArrayList;

public class RetailerSummaryAdapter extends RecyclerView.Adapter<RetailerSummaryAdapter.RetailerSummaryViewHolder> {
    /**
     * Stored as passed in, not copied; getItemCount and every bind read it directly.
     */
    private ArrayList<DailyTaskRetailerVisitedResponse.retailerVisitedDetails> RetailerVisited;
    /**
     * Used only to inflate the chip views; the rows themselves are inflated from the parent's
     * context.
     */
    private Context context;

    public RetailerSummaryAdapter(ArrayList<DailyTaskRetailerVisitedResponse.retailerVisitedDetails> retailerVisited,Context context) {
        RetailerVisited=retailerVisited;
        this.context=context;
    }

    @NonNull
    @Override
    public RetailerSummaryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing false leaves attaching the row to RecyclerView, which adds it itself; the parent
        // is still given so the row's layout parameters resolve.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.retailer_summary_button,parent,false);
        return new RetailerSummaryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RetailerSummaryViewHolder holder,  int position) {

        // Any exception while binding is printed and swallowed, so a row whose data throws part
        // way keeps whatever was set before the failing step.
        try {

            // Null or empty values write blank text, so a recycled holder keeps no earlier
            // retailer's text.
            if(RetailerVisited.get(position).getDist_company()!=null && !RetailerVisited.get(position).getDist_company().equals("")){
                holder.shopname.setText(RetailerVisited.get(position).getDist_company());
            }else {
                holder.shopname.setText("");
            }

            if(RetailerVisited.get(position).getDate()!=null && !RetailerVisited.get(position).getDate().equals("")){
                holder.date.setText(RetailerVisited.get(position).getDate());
            }else {
                holder.date.setText("");
            }
            if(RetailerVisited.get(position).getName()!=null && !RetailerVisited.get(position).getName().equals("")){
                holder.name.setText(RetailerVisited.get(position).getName());
            }else {
                holder.name.setText("");
            }
            if(RetailerVisited.get(position).getMobile()!=null && !RetailerVisited.get(position).getMobile().equals("")){
                holder.mobile.setText(RetailerVisited.get(position).getMobile());
            }else {
                holder.mobile.setText("");
            }
            // The comment text is only written when the panel is shown, so a hidden panel may
            // still hold an earlier row's text.
            if(RetailerVisited.get(position).getComments()!=null && !RetailerVisited.get(position).getComments().equals("")){
                holder.Comment.setVisibility(View.VISIBLE);
                holder.OtherComment.setText(RetailerVisited.get(position).getComments());
            }else {
                holder.Comment.setVisibility(View.GONE);
            }
            if(RetailerVisited.get(position).getBusiness_update_name()!=null && !RetailerVisited.get(position).getBusiness_update_name().equals("")){
                holder.ProductUpdate.setVisibility(View.VISIBLE);
                // Each comma starts a new chip, spaces are kept and trailing empty parts are
                // dropped: "Loans, Insurance," yields two chips, "Loans" and " Insurance".
                String[] Pname=RetailerVisited.get(position).getBusiness_update_name().split(",");

                LayoutInflater inflater = LayoutInflater.from(context);
                // One params object is shared by all chips in this row, with a margin of 5 pixels
                // on each side.
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams2.setMargins(5, 5, 5, 5);
                // Clears chips left from the holder's last use; without this a recycled row would
                // show old and new chips together.
                holder.Productlayout.removeAllViews();
                if (Pname.length > 0) {

                    for (String s : Pname) {
                        // Inflated with the flow layout as parent but not attached, then given the
                        // shared params and added explicitly.
                        TextView textView = (TextView) inflater.inflate(R.layout.item_flow_layout, holder.Productlayout, false);
                        textView.setText(s);
                        textView.setLayoutParams(layoutParams2);
                        holder.Productlayout.addView(textView);
                    }

                }
            }else {
                holder.ProductUpdate.setVisibility(View.GONE);
            }


            // Only the exact string "1" shows document chips; any other flag, null too, hides them.
            if("1".equals(RetailerVisited.get(position).getDocument_pick_up_flag())){
                    holder.DocumentPickup.setVisibility(View.VISIBLE);

                    LayoutInflater inflater = LayoutInflater.from(context);
                    LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams3.setMargins(5, 5, 5, 5);

                        // Same clearing as for the product chips, so recycled rows start with no
                        // document chips.
                        holder.Doclayout.removeAllViews();

                        // The list is read only when the flag is "1"; if it is null here, the
                        // exception ends binding for this row through the catch below.
                        for (DocumentPickUp pickUp : RetailerVisited.get(position).getDocument_pick_up()) {
                            TextView textView = (TextView) inflater.inflate(R.layout.item_flow_layout, holder.Doclayout, false);
                            textView.setText(pickUp.getService_name());
                            textView.setLayoutParams(layoutParams3);
                            holder.Doclayout.addView(textView);
                        }

            }else {
                holder.DocumentPickup.setVisibility(View.GONE);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Looks each view up once per inflated row; every later bind reuses these references.
     */
    public class RetailerSummaryViewHolder extends RecyclerView.ViewHolder{
        public LinearLayout linearLayout,ProductUpdate,DocumentPickup,Comment;
        public TextView shopname,date,name,mobile,OtherComment;
        public FlowLayout Productlayout,Doclayout;

        public RetailerSummaryViewHolder(@NonNull View itemView) {
            super(itemView);

            linearLayout = itemView.findViewById(R.id.RetailerSummaryButtonLayout);
            ProductUpdate = itemView.findViewById(R.id.ReatilerSummaryProductUpdateLayout);
            DocumentPickup = itemView.findViewById(R.id.ReatilerSummaryDocumentPickUpLayout);
            Comment = itemView.findViewById(R.id.RetailerSummaryOtherTaskLayout);
            Productlayout = itemView.findViewById(R.id.RetailerSummaryProductFlowLayout);
            Doclayout = itemView.findViewById(R.id.RetailerummaryDocumentFlowLayout);
            shopname = itemView.findViewById(R.id.RetailerSummaryShopName);
            date = itemView.findViewById(R.id.RetailerSummaryDate);
            name= itemView.findViewById(R.id.RetailerSummaryName);
            mobile= itemView.findViewById(R.id.RetailerSummaryMobileno);
            OtherComment=itemView.findViewById(R.id.RetailerSummaryCommentText);

        }
    }

    @Override
    public int getItemCount() {
        return RetailerVisited.size();
    }


}
