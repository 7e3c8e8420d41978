/*
 * Pairs a document label with a comment string, which Gson reads from the label and pay1_comment
 * keys; both strings are parcelled in that order.
 */
package in.pay1.rmapp.network.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Label implements Parcelable {


    @SerializedName("label")
    public String label;

    @SerializedName("pay1_comment")
    public String pay1Comment;

    /**
     * Only the label is returned, so any code that renders the object through toString shows the
     * label and never the comment.
     */
    @Override
    public String toString() {
        return label;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.label);
        dest.writeString(this.pay1Comment);
    }

    public Label() {
    }

    protected Label(Parcel in) {
        this.label = in.readString();
        this.pay1Comment = in.readString();
    }

    public static final Parcelable.Creator<Label> CREATOR = new Parcelable.Creator<Label>() {
        @Override
        public Label createFromParcel(Parcel source) {
            return new Label(source);
        }

        @Override
        public Label[] newArray(int size) {
            return new Label[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
