/*
 * A fragment that lists task buttons from the task_list string array and opens an activity for the
 * button pressed. When the stored parent_rm_id is anything other than "-1", the third task is
 * removed before display. TaskAdapter binds each label to a button and picks its top icon by
 * matching the label text. The fragment itself is the click listener, and onClick likewise
 * dispatches on the button's exact text, so labels, icons and targets all hinge on the resource
 * strings matching these literals.
 */
package in.pay1.rmapp.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import in.pay1.rmapp.R;
import in.pay1.rmapp.ui.activities.DistributorKitStatusActivity;
import in.pay1.rmapp.ui.activities.RetailerActivationStatusActivity;
import in.pay1.rmapp.ui.activities.tasks.DistributorLead;
import in.pay1.rmapp.ui.activities.tasks.DistributorVisitActivity;
import in.pay1.rmapp.ui.activities.tasks.FieldVisitActivity;
import in.pay1.rmapp.ui.activities.tasks.OtherTaskActivity;
import in.pay1.rmapp.ui.activities.tasks.RetailerVisitActivity;
import in.pay1.rmapp.utilities.Utils;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class TaskFragment extends Fragment implements View.OnClickListener {

    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Kept for the Intents built in onClick.
        context = getActivity();
        return inflater.inflate(R.layout.fragment_task, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);

        String[] taskArray = getResources().getStringArray(R.array.task_list);

        // A missing value reads as "", which is not "-1", so the third task is removed in that
        // case too.
        String parent_rm_id = Utils.getPreferences(getActivity()).getString("parent_rm_id", "");

        if (!parent_rm_id.equals("-1")) {
            // Copied into a LinkedList because the list from Arrays.asList is fixed-size, and
            // remove on it would throw. remove(2) takes an int, so it removes by index. For
            // example, a five-entry array becomes four entries with the third one gone.
            List<String> list = new LinkedList<>(Arrays.asList(taskArray));
            list.remove(2);
            taskArray = list.toArray(new String[0]);
        }

        TaskFragment.TaskAdapter adapter = new TaskFragment.TaskAdapter(getContext(), taskArray, this);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides a view inside the host toolbar each time this fragment resumes.
        getActivity().findViewById(R.id.toolbar).findViewById(R.id.container).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The cast holds because the adapter sets this listener only on item buttons. Matching is
        // on the exact label, spaces and "\n" included, and a label with no case opens nothing.
        Button button = (Button) v;
        switch (button.getText().toString()) {
            case "Distributor Lead":
                startActivity(new Intent(context, DistributorLead.class));
                break;
            case "Distributor Visit":
                startActivity(new Intent(context, DistributorVisitActivity.class));
                break;
            case "Field Visit \n with RM":
                startActivity(new Intent(context, FieldVisitActivity.class));
                break;
            case "Retailer Visit":
                startActivity(new Intent(context, RetailerVisitActivity.class));
                break;
            case "Other Tasks":
                startActivity(new Intent(context, OtherTaskActivity.class));
                break;
            case "Retailer \n Activation Status":
                startActivity(new Intent(context, RetailerActivationStatusActivity.class));
                break;
            case "Distributor \n Kit Status":
                startActivity(new Intent(context, DistributorKitStatusActivity.class));
                break;
        }

    }

    public class TaskAdapter extends RecyclerView.Adapter<ViewHolder> {

        private Context context;
        /**
         * One listener is shared by every row; onClick tells rows apart by their text.
         */
        public View.OnClickListener listener;
        private String[] list;

        public TaskAdapter(Context context, String[] list, View.OnClickListener listener) {
            this.context = context;
            this.list = list;
            this.listener = listener;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // inflate the row Layout and pass it to ViewHolder
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.item_task, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // get current data according to position and set it to views
            holder.button.setText(list[position]);
            holder.button.setOnClickListener(listener);

            // Stays 0 for a label with no case, and passing 0 below shows no drawable.
            int resId = 0;
            switch (list[position]){
                case "Field Visit \n with RM":
                case "Retailer \n Activation Status":
                case "Distributor \n Kit Status":
                    resId = R.drawable.ic_task_field_visit;
                    break;
                case "Distributor Lead":
                    resId = R.drawable.ic_task_new_distributor;
                    break;
                case "Retailer Visit":
                    resId = R.drawable.ic_task_visit_retailer;
                    break;
                case "Distributor Visit":
                    resId = R.drawable.ic_task_visit_distributor;
                    break;
                case "Other Tasks":
                    resId = R.drawable.ic_task_comments;
                    break;
            }
            // The icon goes in the top position, above the label.
            holder.button.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0,0);
        }

        @Override
        public int getItemCount() {
            // get total count
            return list.length;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public Button button;

        public ViewHolder(View itemView) {
            super(itemView);
            button = itemView.findViewById(R.id.list_item);
        }
    }

}
