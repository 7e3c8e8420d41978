/*
 * Shows one row per document pickup record, each with a service name and its pickup count, in a
 * RecyclerView. The constructor's list is held by reference, and getItemCount and every bind read
 * it as it stands, so the caller must notify the adapter after changing it. onCreateViewHolder
 * inflates the row layout, the holder caches its two text views, and onBindViewHolder fills them
 * from the record at the bound position.
 */
package in.pay1.rmapp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.pay1.rmapp.R;
import in.pay1.rmapp.network.response.DocumentPickUp;

import java.util.ArrayList;

public class DocumentPickupAdapter extends RecyclerView.Adapter<DocumentPickupAdapter.DocumentPickupViewHolder>{


    private ArrayList<DocumentPickUp> documentPickUp;

    public class DocumentPickupViewHolder extends RecyclerView.ViewHolder {

        TextView txtcount,txtfeature;
        public DocumentPickupViewHolder(@NonNull View itemView) {
            super(itemView);
            txtcount = itemView.findViewById(R.id.reportDocCount);
            txtfeature=itemView.findViewById(R.id.reportDocFeature);
        }
    }

    public DocumentPickupAdapter(ArrayList<DocumentPickUp> documentPickUp) {
        this.documentPickUp = documentPickUp;
    }


    @NonNull
    @Override
    public DocumentPickupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.report_document_pickup, parent, false);
        return new DocumentPickupViewHolder(v);

    }

    @Override
    public void onBindViewHolder(@NonNull DocumentPickupViewHolder holder, int position) {
        // The count string is parsed only to test it for zero. A non-numeric or null count makes
        // parseInt throw, and this method does not catch that.
        int count = Integer.parseInt( documentPickUp.get(position).getDocument_pickup_count());
        // A row with a count of zero is blank, so a recycled holder keeps no earlier name or count.
        if(count!=0) {
            holder.txtfeature.setText(documentPickUp.get(position).getService_name());
            holder.txtcount.setText(documentPickUp.get(position).getDocument_pickup_count());
        } else {
            holder.txtfeature.setText("");
            holder.txtcount.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return documentPickUp.size();
    }
}
