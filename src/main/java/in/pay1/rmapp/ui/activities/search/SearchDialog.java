/*
 * Builds a generic picker: the Builder collects a SearchAdapter and three callbacks, and the
 * constructor inflates the dialog and wires the list, the pull-to-refresh and the search box to
 * them. The dialog and its adapter point at each other: the constructor sets adapter.dialog, and a
 * row tap goes from the adapter back to the dialog, which closes itself and then calls the item
 * listener. Callers push rows back through replace, usually from their refresh or search
 * callbacks, and the SortedList inside the adapter works out which rows changed. Loading data is
 * left to those callbacks; the dialog holds only the rows it was last given.
 */
package in.pay1.rmapp.ui.activities.search;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;
import androidx.recyclerview.widget.SortedListAdapterCallback;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import in.pay1.rmapp.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A full-screen dialog with a search box over a sorted, pull-to-refresh list. Showing it starts a
 * refresh; typing calls the search listener; tapping a row closes the dialog and reports the row's
 * tag, which each SearchViewHolder sets to its item.
 */
public class SearchDialog<T> {

    private final Dialog dialog;
    private final SearchAdapter<T> adapter;
    private final EditText searchText;
    private final SwipeRefreshLayout refreshLayout;
    private final onSearchListener<T> searchListener;
    private final onRefreshListener<T> refreshListener;
    private final onItemSelectedListener<T> itemSelectedListener;

    /**
     * No builder field is checked: the adapter is used here, and the search and refresh listeners
     * on the first text change, pull or show.
     */
    private SearchDialog(Builder<T> builder) {
        adapter = builder.adapter;
        searchListener = builder.searchListener;
        refreshListener = builder.refreshListener;
        itemSelectedListener = builder.itemSelectedListener;

        dialog = new Dialog(builder.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_search);
        // Set after setContentView so the window fills the screen instead of wrapping its content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        RecyclerView list = dialog.findViewById(R.id.search_list);
        list.setLayoutManager(new LinearLayoutManager(builder.context));
        list.setAdapter(adapter);
        // Links the adapter back to this dialog so its row clicks reach onRowClicked; an adapter
        // given to two dialogs reports to the last one built.
        adapter.dialog = this;

        refreshLayout = dialog.findViewById(R.id.search_refresh);
        // A pull calls the refresh listener, which should end with replace or refreshComplete to
        // hide the spinner.
        refreshLayout.setOnRefreshListener(() -> refreshListener.onRefresh(this));

        searchText = dialog.findViewById(R.id.search_text);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Also fires for the setText("") in show, so each show first reports an empty
                // query.
                searchListener.onSearch(SearchDialog.this, s.toString());
            }
        });
    }

    /**
     * Opens with an empty search box and refreshes the list.
     */
    public void show() {
        // Clearing first means the search listener sees an empty query before the refresh call
        // below.
        searchText.setText("");
        dialog.show();
        // setRefreshing(true) only shows the spinner and does not call the OnRefreshListener,
        // hence the explicit call after it.
        refreshLayout.setRefreshing(true);
        refreshListener.onRefresh(this);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Shows exactly these items (null shows none) and stops the refresh indicator.
     */
    public void replace(List<T> items) {
        // replaceAll sorts the new items with the comparator and diffs them against the old ones
        // through areItemsTheSame and areItemContentsTheSame; e.g. old [A, B] and new [B, C]
        // removes A, keeps B unbound if its contents match, and inserts C.
        adapter.items.replaceAll(items == null ? Collections.<T>emptyList() : items);
        refreshLayout.setRefreshing(false);
    }

    /**
     * Stops the refresh indicator and keeps the rows.
     */
    public void refreshComplete() {
        refreshLayout.setRefreshing(false);
    }

    /**
     * Dismissing before notifying means a listener that opens another screen or dialog does so
     * with this one already closed.
     */
    private void onRowClicked(T item) {
        dialog.dismiss();
        itemSelectedListener.onItemSelected(this, item);
    }

    /**
     * Setters only store their argument; nothing is checked until build creates the dialog.
     */
    public static class Builder<T> {

        private final Context context;
        private SearchAdapter<T> adapter;
        private onSearchListener<T> searchListener;
        private onRefreshListener<T> refreshListener;
        private onItemSelectedListener<T> itemSelectedListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder<T> adapter(SearchAdapter<T> adapter) {
            this.adapter = adapter;
            return this;
        }

        public Builder<T> onSearch(onSearchListener<T> listener) {
            this.searchListener = listener;
            return this;
        }

        public Builder<T> onRefresh(onRefreshListener<T> listener) {
            this.refreshListener = listener;
            return this;
        }

        public Builder<T> onItemSelected(onItemSelectedListener<T> listener) {
            this.itemSelectedListener = listener;
            return this;
        }

        public SearchDialog<T> build() {
            return new SearchDialog<>(this);
        }
    }

    public interface onSearchListener<T> {
        /**
         * Called after every text change with the full text, including the empty text set by show.
         */
        void onSearch(SearchDialog<T> dialog, String query);
    }

    public interface onRefreshListener<T> {
        /**
         * Called by show and by each pull; the dialog's spinner is on until replace or
         * refreshComplete.
         */
        void onRefresh(SearchDialog<T> dialog);
    }

    public interface onItemSelectedListener<T> {
        /**
         * Called after the dialog has been dismissed.
         */
        void onItemSelected(SearchDialog<T> dialog, T item);
    }

    /**
     * Keeps the rows sorted by the comparator. Subclasses create the row holders and say when two
     * items are the same row and when its content is unchanged.
     */
    public abstract static class SearchAdapter<T> extends RecyclerView.Adapter<SearchViewHolder<T>> {

        private final LayoutInflater inflater;
        private final SortedList<T> items;
        /**
         * Set by the SearchDialog constructor, which has to run before any row can be clicked.
         */
        private SearchDialog<T> dialog;

        public SearchAdapter(Context context, Class<T> cls, Comparator<T> comparator) {
            inflater = LayoutInflater.from(context);
            // SortedListAdapterCallback passes inserts, removals, moves and changes on to this
            // adapter; ordering and identity come from the comparator and the two abstract checks.
            items = new SortedList<>(cls, new SortedListAdapterCallback<T>(this) {
                @Override
                public int compare(T o1, T o2) {
                    return comparator.compare(o1, o2);
                }

                @Override
                public boolean areContentsTheSame(T oldItem, T newItem) {
                    return areItemContentsTheSame(oldItem, newItem);
                }

                @Override
                public boolean areItemsTheSame(T item1, T item2) {
                    return SearchAdapter.this.areItemsTheSame(item1, item2);
                }
            });
        }

        /**
         * Overload with the inflater for subclasses; the framework's onCreateViewHolder below
         * calls it and then adds the click handler, so subclasses need not.
         */
        protected abstract SearchViewHolder<T> onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType);

        protected abstract boolean areItemsTheSame(T oldItem, T newItem);

        protected abstract boolean areItemContentsTheSame(T oldItem, T newItem);

        @NonNull
        @Override
        public SearchViewHolder<T> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            SearchViewHolder<T> holder = onCreateViewHolder(inflater, parent, viewType);
            // Set once per holder, not per bind; the handler reads the row's tag at click time, so
            // performBind must keep the tag current as holders are recycled.
            holder.itemView.setOnClickListener(this::onRowClicked);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull SearchViewHolder<T> holder, int position) {
            // SortedList indices match adapter positions, since every change is passed on through
            // the callback.
            holder.performBind(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @SuppressWarnings("unchecked")
        private void onRowClicked(View row) {
            // Unchecked cast: whatever performBind stored as the tag is passed on as T.
            dialog.onRowClicked((T) row.getTag());
        }
    }

    /**
     * performBind must set the row view's tag to its item.
     */
    public abstract static class SearchViewHolder<T> extends RecyclerView.ViewHolder {

        public SearchViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Called on every bind, recycled holders included, with the item at that position.
         */
        protected abstract void performBind(T item);
    }
}
