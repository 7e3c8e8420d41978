/*
 * Lists the plans passed in the fragment arguments in a RecyclerView, with a vertical divider
 * between rows.
 */
package in.pay1.rmapp.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import in.pay1.rmapp.R;
import in.pay1.rmapp.adapters.PlansAdapter;
import in.pay1.rmapp.network.response.PlanDetail;

import java.util.ArrayList;

public class PlansFragment extends Fragment {
    private RecyclerView recyclerView;
    private ArrayList<PlanDetail> plan;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_plans, container,false);

        // The fragment must be created with arguments holding the plan list under the key
        // "ArrayList", since getArguments() is dereferenced without a null check.
        plan = getArguments().getParcelableArrayList("ArrayList");

        recyclerView = view.findViewById(R.id.recyclerPlans);
        recyclerView.setAdapter(new PlansAdapter(plan));
        // Each call to onCreateView builds a new RecyclerView, so the divider is added once per
        // view.
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(),RecyclerView.VERTICAL));

        return view;
    }
}
