/*
 * Binds visited-distributor records to RecyclerView rows. Each row shows the shop name, date and
 * mobile, an optional comment, product names as chips in a FlowLayout, and an optional
 * document-pickup section. That section shows the summed pickup count and a nested horizontal
 * RecyclerView driven by a new DocumentPickupAdapter. The whole bind runs inside one try block, so
 * a failure part way leaves the views reached so far updated and the rest as they were. Visibility
 * is set explicitly in both branches of each optional section, so recycled holders do not show
 * stale sections.
 */
package in.pay1.rmapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nex3z.flowlayout.FlowLayout;

import in.pay1.rmapp.R;
import in.pay1.rmapp.network.response.DailyTaskVisitedResponse;
import in.pay1.rmapp.network.response.DocumentPickUp;

import java.util.ArrayList;

public class DistributorVisitedAdapter extends RecyclerView.Adapter<DistributorVisitedAdapter.DistributorVisitedViewHolder> {

    private Context context;
    private ArrayList<DailyTaskVisitedResponse.visitedDetails> visitedTask;
    /**
     * The pickups of the row bound last. Each bind fills a new list, which that row's adapter
     * keeps.
     */
    private ArrayList<DocumentPickUp> docPickUps;

    public DistributorVisitedAdapter(ArrayList<DailyTaskVisitedResponse.visitedDetails> visitedtask, Context pContext) {

        this.visitedTask = visitedtask;
        this.context = pContext;
        // This starts as an empty list and is replaced on each bind whose pickup flag is "1".
        docPickUps = new ArrayList<>();
    }

    @Override
    public DistributorVisitedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View itemView = layoutInflater.inflate(R.layout.distributor_visited_button, parent, false);
        return new DistributorVisitedViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(DistributorVisitedViewHolder holder, int position) {

        // Any exception, such as a non-numeric pickup count, is printed. The rest of this row's
        // binding is then skipped.
        try {

            // A null value blanks the TextView, so a recycled holder keeps no earlier visit's text.
            if (visitedTask.get(position).getShop_est_name() != null) {
                holder.name.setText(visitedTask.get(position).getShop_est_name());
            } else {
                holder.name.setText("");
            }
            if (visitedTask.get(position).getDate() != null) {
                holder.date.setText(visitedTask.get(position).getDate());
            } else {
                holder.date.setText("");
            }
            if (visitedTask.get(position).getMobile() != null) {
                holder.Mobile.setText(visitedTask.get(position).getMobile());
            } else {
                holder.Mobile.setText("");
            }
            // The comment section is hidden both for a null comment and for an empty string.
            if (visitedTask.get(position).getComments() == null || visitedTask.get(position).getComments().equals("")) {
                holder.commentLayout.setVisibility(View.GONE);
            } else {
                holder.commentLayout.setVisibility(View.VISIBLE);
                holder.comment.setText(visitedTask.get(position).getComments());
            }
            if (visitedTask.get(position).getBusiness_update_name() == null
                    || visitedTask.get(position).getBusiness_update_name().equals("")) {
                holder.productLayout.setVisibility(View.GONE);
            } else {
                holder.productLayout.setVisibility(View.VISIBLE);
                // The split does no trimming, so "Recharge, DMT" yields the chips "Recharge" and "
                // DMT", the second with a leading space.
                String[] productNames = visitedTask.get(position).getBusiness_update_name().
                        split(",");

                LayoutInflater mInflater = LayoutInflater.from(context);
                // One params object with 5-pixel margins on each side is shared by every chip
                // added in this bind.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(5, 5, 5, 5);

                // Clearing first removes chips from an earlier bind of this recycled holder, so
                // names do not pile up.
                holder.flowLayout.removeAllViews();
                // split drops trailing empty strings, so "," or ",,," yields an empty array, and
                // no chips.
                if (productNames.length > 0) {
                    for (String productName : productNames) {
                        TextView mChip = (TextView) mInflater.inflate(R.layout.item_flow_layout, holder.flowLayout, false);
                        mChip.setText(productName);
                        mChip.setLayoutParams(params);
                        holder.flowLayout.addView(mChip);
                    }
                }
            }

            // Only a flag of "1" reads the pickup list; any other flag, null too, hides the
            // section.
            if ("1".equals(visitedTask.get(position).getDocument_pick_up_flag())) {

                // Replacing the list instead of clearing it leaves the adapter already given to
                // the previously bound row with its own data.
                docPickUps = new ArrayList<>();

                // The total sums each pickup's count string. Counts "2" and "3" give 5, and a
                // non-numeric count throws out of the loop before the section is shown.
                int docCount = 0;

                for(DocumentPickUp pickUp : visitedTask.get(position).getDocument_pick_up()){
                    docPickUps.add(pickUp);
                    docCount+=Integer.valueOf(pickUp.getDocument_pickup_count());
                }

                // A zero total hides the section even when the flag is "1", as with an empty
                // pickup list or all counts "0".
                if(docCount > 0){
                    holder.docLayout.setVisibility(View.VISIBLE);
                    holder.totalDocCount.setText(String.valueOf(docCount));
                    // A new adapter is created on each bind, and it is given this row's docPickUps
                    // list.
                    DocumentPickupAdapter adapter = new DocumentPickupAdapter(docPickUps);
                    holder.recyclerView.setAdapter(adapter);
                    // The layout manager is replaced on every bind, along with the adapter, and
                    // lays the pickups out horizontally.
                    holder.recyclerView.setLayoutManager(new LinearLayoutManager(context,RecyclerView.HORIZONTAL,false));
                } else {
                    holder.docLayout.setVisibility(View.GONE);
                }
            }else {
                holder.docLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return visitedTask.size();
    }

    public class DistributorVisitedViewHolder extends RecyclerView.ViewHolder {

        /**
         * docLayout wraps the pickup total and the nested list, so hiding it hides both.
         */
        LinearLayout linearLayout, productLayout, docLayout, commentLayout;
        /**
         * This nested list gets a new adapter and layout manager on every bind whose pickup total
         * is above zero.
         */
        RecyclerView recyclerView;
        FlowLayout flowLayout;
        TextView name, date, Mobile, comment, totalDocCount;

        public DistributorVisitedViewHolder(View itemView) {
            super(itemView);

            linearLayout = itemView.findViewById(R.id.distributorVisitedButtonLayout);
            productLayout = itemView.findViewById(R.id.visitedProductUpdateLayout);
            docLayout = itemView.findViewById(R.id.visitedDocPickUpLayout);
            commentLayout = itemView.findViewById(R.id.visitedOtherTaskLayout);

            flowLayout = itemView.findViewById(R.id.visiteFlowLayout);

            recyclerView = itemView.findViewById(R.id.recyclerDistributorVisitedDocumentPickup);

            name = itemView.findViewById(R.id.distributorVisitedName);
            date = itemView.findViewById(R.id.distributorVisitedDate);
            Mobile = itemView.findViewById(R.id.distributorVisitedMobileno);
            comment = itemView.findViewById(R.id.visitedCommentText);
            totalDocCount = itemView.findViewById(R.id.visitedTotalDocCount);
        }
    }
}
