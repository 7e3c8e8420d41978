/*
 * One service's document pick-up count, used by the daily report and visit responses; the count
 * arrives as a string, so summing it needs parsing.
 */
package in.pay1.rmapp.network.response;

import com.google.gson.annotations.SerializedName;

public class DocumentPickUp {

    @SerializedName("service_name")
    public String service_name;

    @SerializedName("document_pickup_count")
    public String document_pickup_count;

    public String getService_name() { return service_name;}

    public String getDocument_pickup_count() {return document_pickup_count;}

}
