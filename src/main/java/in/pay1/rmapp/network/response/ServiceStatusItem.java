/*
 * Groups the service statuses and rejected documents under one app name. The parcel layout is the
 * app name followed by two typed lists, with ServiceStatus.CREATOR and Label.CREATOR rebuilding
 * the elements. ServiceActivationStatus nests a list of these items in the same way.
 */
package in.pay1.rmapp.network.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ServiceStatusItem implements Parcelable {

    @SerializedName("app_name")
    public String appName;

    @SerializedName("service_array")
    public List<ServiceStatus> serviceArray;

    @SerializedName("rejected_document")
    public List<Label> rejectedDocument;

    public ServiceStatusItem() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.appName);
        dest.writeTypedList(this.serviceArray);
        dest.writeTypedList(this.rejectedDocument);
    }

    /**
     * The lists must be read in the order they were written, serviceArray before rejectedDocument,
     * because each typed list begins with its own element count.
     */
    protected ServiceStatusItem(Parcel in) {
        this.appName = in.readString();
        this.serviceArray = in.createTypedArrayList(ServiceStatus.CREATOR);
        this.rejectedDocument = in.createTypedArrayList(Label.CREATOR);
    }

    public static final Creator<ServiceStatusItem> CREATOR = new Creator<ServiceStatusItem>() {

        @Override
        public ServiceStatusItem createFromParcel(Parcel in) {
            return new ServiceStatusItem(in);
        }

        @Override
        public ServiceStatusItem[] newArray(int size) {
            return new ServiceStatusItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
