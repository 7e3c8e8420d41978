/*
 * Shows a list of task comments, one row per comment, each with the comment's text and its date.
 * The list is kept as given, and its size sets the row count.
 */
package in.pay1.rmapp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.pay1.rmapp.R;
import in.pay1.rmapp.network.response.OtherComments;

import java.util.ArrayList;

public class TaskCommentsAdapter extends RecyclerView.Adapter<TaskCommentsAdapter.TaskCommentsViewHolder> {
    private ArrayList<OtherComments> taskComment;

    public TaskCommentsAdapter(ArrayList<OtherComments> taskcomment) {
        this.taskComment=taskcomment;
    }
    @NonNull
    @Override
    public TaskCommentsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.reports_task_comments,parent,false);
        return new TaskCommentsViewHolder(view);

    }
    @Override
    public void onBindViewHolder(@NonNull TaskCommentsViewHolder holder, final int position) {


        // Both views are written on every bind, so recycled rows never keep old text; a null value
        // shows as empty text.
        holder.taskcommenttext.setText(taskComment.get(position).getTaskComment());
        holder.reportTaskDateTxt.setText(taskComment.get(position).getTaskCommentDate());

    }

    public class TaskCommentsViewHolder extends RecyclerView.ViewHolder {
        TextView taskcommenttext,reportTaskDateTxt;


        public TaskCommentsViewHolder(@NonNull View itemView) {
            super(itemView);
            taskcommenttext = itemView.findViewById(R.id.reportTaskCommentTxt);
            reportTaskDateTxt=itemView.findViewById(R.id.reportTaskDateTxt);

        }


    }

    @Override
    public int getItemCount() {
        return taskComment.size();
    }
}
