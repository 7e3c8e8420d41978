/*
 * Holds the dashboard reply that Gson builds from the API's JSON: integer totals and current
 * counts, two averages, date-keyed series for each graph, the date range and a per-service
 * breakdown. Only the nested Service and ServiceData types are Parcelable, so a single Service
 * with its graph points can be handed between Android components, while the outer object and
 * MarketStatusData cannot. Service writes its graph through writeList and reads it back with
 * ServiceData's class loader, so the two must stay Parcelable together.
 */
package in.pay1.rmapp.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import in.pay1.rmapp.network.response.DocumentPickUp;

import java.util.ArrayList;
import java.util.List;

public class DashboardData {

    @Expose
    public int total_retailer_visited;

    @Expose
    public int total_distributor_visited;

    @Expose
    public int total_retailer_activated;

    @Expose
    public int total_distributor_converted;

    @Expose
    public int total_distributor_lead;

    @Expose
    public int total_active_retailer;

    @Expose
    public int total_active_distributor;

    @Expose
    public int current_retailer_activated;

    @Expose
    public int current_distributor_converted;

    @Expose
    public int current_distributor_lead;

    @Expose
    public int current_active_retailer;

    @Expose
    public int current_active_distributor;

    @Expose
    public int current_primary;

    @Expose
    public int current_secondary;

    @Expose
    public double average_primary;

    @Expose
    public double average_secondary;

    @Expose
    public ArrayList<DocumentPickUp> document_pick_up;

    /**
     * Each graph list is a run of date string and integer value pairs; the date stays a string, so
     * any ordering or parsing is left to whoever draws it.
     */
    @Expose
    public List<MarketStatusData> new_retailer_graph;

    @Expose
    public List<MarketStatusData> new_distributor_graph;

    @Expose
    public List<MarketStatusData> active_retailer_graph;

    @Expose
    public List<MarketStatusData> active_distributor_graph;

    @Expose
    public List<MarketStatusData> primary_graph;

    @Expose
    public List<MarketStatusData> secondary_graph;

    /**
     * The range bounds are kept as raw strings with no parsing here.
     */
    @Expose
    public String from_date;

    @Expose
    public String to_date;

    @Expose
    public List<Service> services;

    public static class MarketStatusData {

        @Expose
        public String date;

        @Expose
        public int value;
    }

    /**
     * One service's counts and its amount series; Parcelable so it can travel in a Bundle or
     * Intent, for example inside DistributorServiceGraph.
     */
    public static class Service implements Parcelable {
        @Expose
        public String service_id;

        @Expose
        public String service_name;

        @Expose
        public int active_retailer;

        @Expose
        public int active_distributor;

        @Expose
        public List<ServiceData> graph;

        /**
         * No-arg constructor that Gson uses when creating instances from JSON; the Parcel
         * constructor below is separate.
         */
        public Service() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.service_id);
            dest.writeString(this.service_name);
            dest.writeInt(this.active_retailer);
            dest.writeInt(this.active_distributor);
            dest.writeList(this.graph);
        }

        protected Service(Parcel in) {
            this.service_id = in.readString();
            this.service_name = in.readString();
            this.active_retailer = in.readInt();
            this.active_distributor = in.readInt();
            // readList appends into an existing list, so the list is created first; a null graph
            // written above comes back as an empty list rather than null.
            this.graph = new ArrayList<ServiceData>();
            in.readList(this.graph, ServiceData.class.getClassLoader());
        }

        /**
         * Android looks up this static CREATOR by name to rebuild Service objects, including the
         * one DistributorServiceGraph reads from its parcel.
         */
        public static final Creator<Service> CREATOR = new Creator<Service>() {
            @Override
            public Service createFromParcel(Parcel source) {
                return new Service(source);
            }

            @Override
            public Service[] newArray(int size) {
                return new Service[size];
            }
        };
    }

    /**
     * One dated amount point; Parcelable so that writeList in Service can store each point and
     * rebuild it with the class loader passed to readList.
     */
    public static class ServiceData implements Parcelable {

        @Expose
        public String amount_date;

        @Expose
        public int amount;

        public ServiceData() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.amount_date);
            dest.writeInt(this.amount);
        }

        protected ServiceData(Parcel in) {
            this.amount_date = in.readString();
            this.amount = in.readInt();
        }

        public static final Creator<ServiceData> CREATOR = new Creator<ServiceData>() {
            @Override
            public ServiceData createFromParcel(Parcel source) {
                return new ServiceData(source);
            }

            @Override
            public ServiceData[] newArray(int size) {
                return new ServiceData[size];
            }
        };
    }
}
