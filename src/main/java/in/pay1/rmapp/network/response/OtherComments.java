/*
 * Holds one dated comment; Gson fills taskCommentDate from the date key and taskComment from the
 * comments key, both as raw strings.
 */
package in.pay1.rmapp.network.response;

import com.google.gson.annotations.SerializedName;

public class OtherComments {
    @SerializedName("date")
    public String taskCommentDate;

    @SerializedName("comments")
    public String taskComment;

    public String getTaskCommentDate() {
        return taskCommentDate;
    }

    public String getTaskComment() {
        return taskComment;
    }
}
