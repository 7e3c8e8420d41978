/*
 * Builds a search dialog for picking a distributor and keeps the full list in mList, which both
 * the refresh and search callbacks share. A refresh asks the server with the "masterDistributor"
 * method; on success it shows and keeps the returned list and stores it in the local database, and
 * on failure or a non-success reply it loads the stored copy instead. Typing filters mList by
 * company or mobile, ignoring case, and hands the matches to the dialog, so search only sees what
 * the last refresh loaded. The dialog is built once in the constructor and show() displays it.
 */
package in.pay1.rmapp.ui.activities.search;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import in.pay1.rmapp.R;
import in.pay1.rmapp.database.DatabaseManager;
import in.pay1.rmapp.entity.Distributor;
import in.pay1.rmapp.network.ApiRequest;
import in.pay1.rmapp.network.response.DistributorListResponse;
import in.pay1.rmapp.utilities.Utils;

import io.reactivex.CompletableObserver;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class DistributorSearch {

    /**
     * Built once in the constructor and reused by every call to show().
     */
    private SearchDialog<Distributor> dialog;
    /**
     * Full list from the last refresh, from the server or the local database; the search lambda
     * filters this list, never the rows on screen. It starts empty, so a search before any refresh
     * finds nothing.
     */
    private List<Distributor> mList = new ArrayList<>();

    public DistributorSearch(Context context, SearchDialog.onItemSelectedListener<Distributor> itemSelectedListener){

        // A null company sorts as "", first; its row shows "--".
        Comparator<Distributor> alphabeticalComparator = (o1, o2) -> (o1.company == null ? "" : o1.company).compareTo(o2.company == null ? "" : o2.company);

        dialog = new SearchDialog.Builder<Distributor>(context)
                .adapter(new SearchDialog.SearchAdapter<Distributor>
                        (context, Distributor.class, alphabeticalComparator) {
                    @Override
                    protected SearchDialog.SearchViewHolder<Distributor> onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
                        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search, parent, false);
                        return new DistributorViewHolder(root);
                    }

                    @Override
                    protected boolean areItemsTheSame(Distributor oldItem, Distributor newItem) {
                        // Both checks use equals, so a row only counts as unchanged when the whole
                        // distributor is equal.
                        return oldItem.equals(newItem);
                    }

                    @Override
                    protected boolean areItemContentsTheSame(Distributor oldItem, Distributor newItem) {
                        return oldItem.equals(newItem);
                    }
                })
                .onSearch((dialog, text) -> {
                    // The typed text is lowercased and trimmed; for example " Ram " becomes "ram"
                    // and matches a company "Sri Ram Traders". An empty query matches every
                    // distributor with a non-null company or mobile, since contains("") is true.
                    String query = text.toLowerCase().trim();
                    ArrayList<Distributor> filteredModelList = new ArrayList<>();
                    for (Distributor model : mList) {
                        // && binds tighter than ||, so each field guards its own null check: a
                        // distributor with no company still matches on its mobile, while one with
                        // neither field is never kept.
                        if (model.company != null && model.company.toLowerCase().contains(query) ||
                                model.mobile != null && model.mobile.toLowerCase().contains(query)) {
                            filteredModelList.add(model);
                        }
                    }
                    // Only the dialog gets the filtered list; mList stays whole, so the next query
                    // searches all distributors again.
                    dialog.replace(filteredModelList);
                })
                .onRefresh(new SearchDialog.onRefreshListener<Distributor>() {
                    @Override
                    public void onRefresh(SearchDialog<Distributor> dialog) {
                        if (!Utils.isNetworkAvailable(context)) {
                            Toast.makeText(context, R.string.error_network, Toast.LENGTH_LONG).show();
                            addAllItems(dialog);
                        }
                        // Session values come from the preferences and are sent as empty strings
                        // when missing.
                        new ApiRequest<DistributorListResponse>(context)
                                .put("method", "masterDistributor")
                                .put("rm_user_id", Utils.getPreferences(context).getString("rm_user_id", ""))
                                .put("token", Utils.getPreferences(context).getString("token", ""))
                                .put("app_name", Utils.constant.APP_NAME)
                                .setResponse(DistributorListResponse.class)
                                .setCallback(new ApiRequest.callback<DistributorListResponse>() {
                                    @Override
                                    public void onSuccess(DistributorListResponse response) {
                                        if (response.status.equals("success")) {
                                            if(response.distributor_list != null) {
                                                // The dialog and mList are only updated when the
                                                // server returned a list.
                                                dialog.replace(response.distributor_list);
                                                mList = response.distributor_list;
                                            }
                                            // The flag is set again only once the local copy has been stored
                                            Utils.getPreferences(context).edit().putBoolean("distributorData",false).apply();
                                            // Writes the server list to the local database; errors
                                            // from this write are ignored, so the flag then stays
                                            // false.
                                            DatabaseManager.getInstance(context).updateDistributors(response.distributor_list).subscribe(new CompletableObserver() {
                                                @Override
                                                public void onSubscribe(Disposable d) {
                                                }
                                                @Override
                                                public void onComplete() {
                                                    Utils.getPreferences(context).edit().putBoolean("distributorData",true).apply();
                                                }
                                                @Override
                                                public void onError(Throwable e) {
                                                }
                                            });
                                        } else if (response.code.equals("404")) {
                                            // A 404 code means the session has ended: the dialog
                                            // closes before the session-expiry handling runs.
                                            dialog.dismiss();
                                            Utils.onSessionExpired(context);
                                        } else {
                                            // Any other reply falls back to the stored
                                            // distributors.
                                            addAllItems(dialog);
                                        }

                                    }

                                    @Override
                                    public void onFailure() {
                                        // A failed request also falls back to the stored copy, so
                                        // the list still fills offline.
                                        addAllItems(dialog);
                                    }
                                })
                                .send();
                    }

                    // Loads the distributors stored in the local database
                    void addAllItems(SearchDialog<Distributor> dialog) {
                        // onNext overwrites mList with each emitted list and onComplete hands the
                        // last one to the dialog, so rows only change once the stream completes.
                        // On error mList keeps its previous value and only the refresh indicator
                        // is stopped.
                        DatabaseManager.getInstance(context).getAllDistributors().subscribe(new Observer<List<Distributor>>() {
                            @Override
                            public void onSubscribe(Disposable d) {}
                            @Override
                            public void onNext(List<Distributor> distributors) {
                                mList = distributors;
                            }
                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                                Log.d("DistributorSearch",String.valueOf(e.getMessage()));
                                dialog.refreshComplete();
                            }
                            @Override
                            public void onComplete() {
                                dialog.replace(mList);
                            }
                        });
                    }
                })
                .onItemSelected(itemSelectedListener)
                .build();
    }

    public void show(){
        dialog.show();
    }

    /**
     * Row holder for item_search that shows a distributor's company and mobile.
     */
    class DistributorViewHolder extends SearchDialog.SearchViewHolder<Distributor>  {

        TextView firm;
        TextView mobile;

        DistributorViewHolder(View itemView) {
            super(itemView);
            firm = itemView.findViewById(R.id.search_name);
            mobile = itemView.findViewById(R.id.search_mobile);
        }

        @Override
        protected void performBind(Distributor item) {
            // The row view carries its distributor as its tag.
            itemView.setTag(item);
            // A null or empty company or mobile is shown as "--".
            if(item.company != null && !item.company.isEmpty()) firm.setText(item.company);
            else firm.setText("--");
            if(item.mobile != null && !item.mobile.isEmpty()) mobile.setText(item.mobile);
            else mobile.setText("--");
        }
    }
}
