/*
 * Builds a search dialog for picking one of the user's child RMs by name. A refresh asks the
 * server with the "getChildRM" method, and the returned list becomes both mList and the shown
 * rows; typing then filters mList by name, ignoring case. The mobile field of each row is hidden
 * since only the name is bound.
 */
package in.pay1.rmapp.ui.activities.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import in.pay1.rmapp.R;
import in.pay1.rmapp.entity.Rm;
import in.pay1.rmapp.network.ApiRequest;
import in.pay1.rmapp.network.response.RmListResponse;
import in.pay1.rmapp.utilities.Utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class RmSearch {

    /**
     * Built once in the constructor; show() displays it.
     */
    private SearchDialog<Rm> dialog;
    /**
     * Full list from the last successful refresh; search filters this list and never the rows on
     * screen, and it starts empty until a refresh succeeds.
     */
    private List<Rm> mList = new ArrayList<>();

    public RmSearch(Context context, SearchDialog.onItemSelectedListener<Rm> itemSelectedListener) {
        // Sorted by name using case-sensitive String order.
        Comparator<Rm> alphabeticalComparator = (o1, o2) -> o1.name.compareTo(o2.name);

        dialog = new SearchDialog.Builder<Rm>(context)
                .adapter(new SearchDialog.SearchAdapter<Rm>
                        (context, Rm.class, alphabeticalComparator) {
                    @Override
                    protected SearchDialog.SearchViewHolder<Rm> onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
                        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search, parent, false);
                        // The shared item_search layout has a mobile view; it is hidden because
                        // RmViewHolder only binds the name.
                        root.findViewById(R.id.search_mobile).setVisibility(View.GONE);
                        return new RmViewHolder(root);
                    }

                    @Override
                    protected boolean areItemsTheSame(Rm oldItem, Rm newItem) {
                        return oldItem.equals(newItem);
                    }

                    @Override
                    protected boolean areItemContentsTheSame(Rm oldItem, Rm newItem) {
                        return oldItem.equals(newItem);
                    }
                })
                .onRefresh(dialog -> {
                    // Offline, the indicator stops at once and the current rows stay.
                    if (!Utils.isNetworkAvailable(context)) {
                        Toast.makeText(context, R.string.error_network, Toast.LENGTH_LONG).show();
                        dialog.refreshComplete();
                        return;
                    }
                    // Only the session values are sent; missing preferences go as empty strings.
                    new ApiRequest<RmListResponse>(context)
                            .put("method","getChildRM")
                            .put("app_name", Utils.constant.APP_NAME)
                            .put("rm_user_id",Utils.getPreferences(context).getString("rm_user_id",""))
                            .put("token",Utils.getPreferences(context).getString("token",""))
                            .setResponse(RmListResponse.class)
                            .setCallback(new ApiRequest.callback<RmListResponse>() {
                                @Override
                                public void onSuccess(RmListResponse response) {
                                    // A 404 code ends the session and closes the dialog; other
                                    // non-success replies stop the indicator and show the server's
                                    // description.
                                    if (response .status.equals("success")) {
                                        mList = response.child_rm;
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
                                    // A failed request stops the indicator, shows an error and
                                    // keeps the current rows.
                                    dialog.refreshComplete();
                                    Toast.makeText(context, R.string.error_submit, Toast.LENGTH_LONG).show();
                                }
                            })
                            .send();
                })
                .onSearch((dialog, text) -> {
                    // The query is lowercased and trimmed, so " an " matches a name "Anand"; an
                    // empty query keeps every RM.
                    String query = text.toLowerCase().trim();
                    ArrayList<Rm> filteredModelList = new ArrayList<>();
                    for (Rm model : mList) {
                        if (model.name.toLowerCase().contains(query)) {
                            filteredModelList.add(model);
                        }
                    }
                    // Only the rows change, so the next query again searches the whole of mList.
                    dialog.replace(filteredModelList);
                })
                .onItemSelected(itemSelectedListener)
                .build();
    }

    public void show(){
        dialog.show();
    }

    /**
     * Row holder that shows only the RM's name.
     */
    class RmViewHolder extends SearchDialog.SearchViewHolder<Rm>  {

        TextView name;

        RmViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.search_name);
        }

        @Override
        protected void performBind(Rm item) {
            // The row view carries its RM as its tag.
            itemView.setTag(item);
            name.setText(item.name);
        }
    }
}
