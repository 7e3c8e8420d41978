/*
 * Narrows a list of service kits to those whose retailer's isTransacting text contains the typed
 * query. The constructor snapshots the dataset into originalList, so every pass filters that
 * snapshot and never sees later changes to the live list. performFiltering builds the matches off
 * the main thread. publishResults then swaps them into the live mDataset passed in and redraws the
 * adapter. An empty query restores the whole snapshot.
 */
package in.pay1.rmapp.adapters;

import android.widget.Filter;

import in.pay1.rmapp.network.response.ServiceKit;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RetailerFilter extends Filter {
    private final ServiceRequestAdapter adapter;
    private final List<ServiceKit> originalList;
    private final List<ServiceKit> filteredList;
    private final List<ServiceKit> mDataset;

    public RetailerFilter(ServiceRequestAdapter adapter, List<ServiceKit> mDataset) {
        this.adapter = adapter;
        this.originalList = new LinkedList<>(mDataset);
        this.filteredList = new ArrayList<>();
        this.mDataset = mDataset;
    }

    @Override
    protected FilterResults performFiltering(CharSequence charSequence) {
        filteredList.clear();
        final FilterResults results = new FilterResults();
        if (charSequence.length() == 0) {
            filteredList.addAll(originalList);
        }
        else {
            // The query is lowercased and trimmed, so " AB " searches for "ab". The field itself
            // is compared as stored, so its case matters.
            final String filterPattern = charSequence.toString().toLowerCase().trim();

            for (final ServiceKit kit :  originalList) {
                if (kit.ret.isTransacting.contains( filterPattern)) {
                    filteredList.add(kit);
                }
            }
        }
        // A copy, so publishResults on the main thread never reads the list a later pass refills.
        results.values = new ArrayList<>(filteredList);
        results.count = filteredList.size();
        return results;
    }

    @Override
    protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
        mDataset.clear();
        mDataset.addAll((List<ServiceKit>) filterResults.values);
        adapter.notifyDataSetChanged();
    }
}
