/*
 * Builds a search dialog for picking a retailer of one distributor, chosen by dist_id. For a real
 * id, refresh loads that distributor's retailer list from the "masterRetailer" method with an
 * empty search, and typing filters it in memory by company or mobile. For dist_id "0", refresh
 * does nothing and each query longer than three characters goes to the server, with lastQuery
 * dropping replies to older queries. With a null dist_id no dialog is built and show() does
 * nothing.
 */
package in.pay1.rmapp.ui.activities.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import in.pay1.rmapp.R;
import in.pay1.rmapp.entity.Retailer;
import in.pay1.rmapp.network.ApiRequest;
import in.pay1.rmapp.network.response.RetailerListResponse;
import in.pay1.rmapp.utilities.Utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class RetailerSearch {

    /**
     * Stays null when the constructor returns early on a null dist_id, which show() checks for.
     */
    private SearchDialog<Retailer> dialog;
    /**
     * For a real dist_id this holds the full list from the last refresh; for "0" it holds the
     * results of the latest answered server search.
     */
    private List<Retailer> mList = new ArrayList<>();
    // The latest query with dist_id "0"; a reply to an earlier one is dropped.
    private String lastQuery = "";

    public RetailerSearch(Context context, String dist_id, SearchDialog.onItemSelectedListener<Retailer> itemSelectedListener){

        // Returning here skips the builder below, leaving dialog null.
        if (dist_id == null) return;
        // Retailers are ordered by company, compared case-sensitively.
        Comparator<Retailer> alphabeticalComparator = (o1, o2) -> o1.company.compareTo(o2.company);

        dialog = new SearchDialog.Builder<Retailer>(context)
                .adapter(new SearchDialog.SearchAdapter<Retailer>
                        (context, Retailer.class, alphabeticalComparator) {
                    @Override
                    protected SearchDialog.SearchViewHolder<Retailer> onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
                        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search, parent, false);
                        return new RetailerViewHolder(root);
                    }

                    @Override
                    protected boolean areItemsTheSame(Retailer oldItem, Retailer newItem) {
                        return oldItem.equals(newItem);
                    }

                    @Override
                    protected boolean areItemContentsTheSame(Retailer oldItem, Retailer newItem) {
                        return oldItem.equals(newItem);
                    }
                })
                .onRefresh(dialog -> {
                    // Offline, the refresh stops its indicator at once and keeps the current rows.
                    if (!Utils.isNetworkAvailable(context)) {
                        Toast.makeText(context, R.string.error_network, Toast.LENGTH_LONG).show();
                        dialog.refreshComplete();
                        return;
                    }
                    // For "0", refresh sends nothing and stops the indicator. Rows only appear
                    // through onSearch queries longer than three characters.
                    if (dist_id.equals("0")) { dialog.refreshComplete(); return; }
                    // The request carries an empty search value, unlike the per-query requests
                    // made from onSearch.
                    new ApiRequest<RetailerListResponse>(context)
                            .put("method", "masterRetailer")
                            .put("app_name", Utils.constant.APP_NAME)
                            .put("rm_user_id", Utils.getPreferences(context).getString("rm_user_id", ""))
                            .put("token", Utils.getPreferences(context).getString("token", ""))
                            .put("dist_id",dist_id)
                            .put("search", "")
                            .setResponse(RetailerListResponse.class)
                            .setCallback(new ApiRequest.callback<RetailerListResponse>() {
                                @Override
                                public void onSuccess(RetailerListResponse response) {
                                    // On success the response list replaces both mList and the
                                    // shown rows; a 404 code ends the session, and any other reply
                                    // shows the server's description.
                                    if (response.status.equals("success")) {
                                        mList = response.retailers_list;
                                        dialog.replace(mList);
                                    } else if (response.code.equals("404")) {
                                        dialog.dismiss();
                                        Utils.onSessionExpired(context);
                                    } else {
                                        dialog.refreshComplete();
                                        Toast.makeText(context, response.description, Toast.LENGTH_LONG).show();
                                    }

                                }

                                @Override
                                public void onFailure() {
                                    // A failed request stops the indicator and leaves the current
                                    // rows as they are.
                                    dialog.refreshComplete();
                                    Toast.makeText(context, R.string.error_submit, Toast.LENGTH_LONG).show();
                                }
                            })
                            .send();
                })
                .onSearch((dialog, text) -> {
                    ArrayList<Retailer> filteredModelList = new ArrayList<>();
                    // With dist_id "0" the search runs on the server instead of filtering the loaded list
                    if (dist_id.equals("0")) {
                        // lastQuery is updated on every keystroke, even short ones, so a reply to
                        // "abcd" that arrives after the user has typed "abcde" or erased to "abc"
                        // is dropped.
                        lastQuery = text;
                        // Clearing the box shows the last server results again rather than an
                        // empty list.
                        if (!mList.isEmpty() && text.isEmpty()){
                            dialog.replace(mList);
                            return;
                        }
                        // Only queries of four or more characters reach the server: "abc" sends
                        // nothing and the rows stay as they were.
                        if (text.length() > 3) {
                            new ApiRequest<RetailerListResponse>(context)
                                    .put("method", "masterRetailer")
                                    .put("app_name", Utils.constant.APP_NAME)
                                    .put("rm_user_id", Utils.getPreferences(context).getString("rm_user_id", ""))
                                    .put("token", Utils.getPreferences(context).getString("token", ""))
                                    .put("dist_id",dist_id)
                                    .put("search", text)
                                    .setResponse(RetailerListResponse.class)
                                    .setCallback(new ApiRequest.callback<RetailerListResponse>() {
                                        @Override
                                        public void onSuccess(RetailerListResponse response) {
                                            // text is the query this request was sent for; it must
                                            // still be the latest one for the reply to be used.
                                            if (!text.equals(lastQuery)) return;
                                            if (response.status.equals("success")) {
                                                mList = response.retailers_list;
                                                dialog.replace(mList);
                                            } else if (response.code.equals("404")) {
                                                dialog.dismiss();
                                                Utils.onSessionExpired(context);
                                            } else {
                                                // Other error replies only show a toast; mList and
                                                // the rows are kept.
                                                Toast.makeText(context, response.description, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                        @Override
                                        public void onFailure() {
                                            // Network failures also leave the rows unchanged.
                                            Toast.makeText(context, R.string.error_submit, Toast.LENGTH_LONG).show();
                                        }
                                    })
                                    .send();
                        }
                    }else {
                        // Local filtering ignores case and surrounding spaces; an empty query
                        // keeps every retailer that has both fields.
                        String query = text.toLowerCase().trim();
                        for (Retailer model : mList) {
                            if (model != null) {
                                // Both company and mobile must be non-null, so a retailer missing
                                // either one is never listed, even when the other field matches.
                                if (model.company != null && model.mobile != null && (model.company.toLowerCase().contains(query) ||
                                        model.mobile.toLowerCase().contains(query))) {
                                    filteredModelList.add(model);
                                }
                            }
                        }
                        // Only the rows change; mList stays whole for the next query.
                        dialog.replace(filteredModelList);
                    }
                })
                .onItemSelected(itemSelectedListener)
                .build();
    }

    public void show(){
        // Does nothing when no dialog was built.
        if (dialog != null) dialog.show();
    }

    class RetailerViewHolder extends SearchDialog.SearchViewHolder<Retailer>  {

        TextView firm;
        TextView mobile;

        RetailerViewHolder(View itemView) {
            super(itemView);
            firm = itemView.findViewById(R.id.search_name);
            mobile = itemView.findViewById(R.id.search_mobile);
        }

        @Override
        protected void performBind(Retailer item) {
            // The row view carries its retailer as its tag; an empty company or mobile is shown as
            // "--".
            itemView.setTag(item);
            if(item.company.isEmpty()) firm.setText("--");
            else firm.setText(item.company);
            if(item.mobile.isEmpty()) mobile.setText("--");
            else mobile.setText(item.mobile);
        }
    }
}
