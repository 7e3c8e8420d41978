/*
 * Adapts one DashboardData.Service to the LinearGraphData contract so a chart can show it. The
 * headline values are the summed sale amount and the active retailer count. The single plotted
 * series puts each point's day of month on the x axis and its amount on the y axis, with no
 * secondary series. Only the wrapped Service is parcelled, so the graph can be rebuilt from a
 * Bundle.
 */
package in.pay1.rmapp.entity.graph;

import android.os.Parcel;
import android.os.Parcelable;

import com.github.mikephil.charting.data.Entry;

import in.pay1.rmapp.entity.DashboardData;
import in.pay1.rmapp.entity.LinearGraphData;
import in.pay1.rmapp.utilities.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DistributorServiceGraph implements LinearGraphData, Parcelable {

    private DashboardData.Service service;

    public DistributorServiceGraph(DashboardData.Service service) {
        this.service = service;
    }

    @Override
    public String getLabelOne() {
        return "Total Sale";
    }

    @Override
    public String getLabelValueOne() {
        // Sums every amount in the service's graph before shortening it; for example, points of
        // 1500 and 2500 pass 4000 to Utils.shortAmount.
        int sale = 0;
        for (DashboardData.ServiceData point : service.graph) {

            sale += point.amount;
        }
        return Utils.shortAmount(sale);
    }

    @Override
    public String getLabelTwo() {
        return "Active Retailer";
    }

    @Override
    public String getLabelValueTwo() {
        return "" + service.active_retailer;
    }

    @Override
    public String getGraphName() {
        return service.service_name;
    }

    @Override
    public List<Entry> getPrimaryData() {

        List<Entry> entries = new ArrayList<>();

        for (int i = 0; i < service.graph.size(); i++) {

            // Dates are expected as year-month-day text.
            SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");

            try {
                Date date = formatDate.parse(service.graph.get(i).amount_date);
                // x is the day of month from Date.getDate, so points from different months can
                // share an x value. A point whose date fails to parse is logged and left out, so
                // the list can be shorter than the graph.
                entries.add(new Entry(date.getDate(), service.graph.get(i).amount));

            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

        return entries;
    }

    @Override
    public String getPrimaryIndicator() {
        return "This Week";
    }

    @Override
    public List<Entry> getSecondaryData() {
        // Both secondary methods return null, so a caller must check for null before drawing a
        // second line.
        return null;
    }

    @Override
    public String getSecondaryIndicator() {
        return null;
    }

    @Override
    public String getYAxisUnit(float value) {
        return Utils.shortAmount(value);
    }

    @Override
    public String getXAxisUnit(float value) {
        // Casts the axis value to int, dropping any fraction, so 14.7 is labelled 14.
        return "" + (int)value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Delegates to Service.writeToParcel; the constructor below reads it back with Service's
        // class loader so that Service's CREATOR can be found.
        dest.writeParcelable(this.service, flags);
    }

    protected DistributorServiceGraph(Parcel in) {
        this.service = in.readParcelable(DashboardData.Service.class.getClassLoader());
    }

    public static final Creator<DistributorServiceGraph> CREATOR = new Creator<DistributorServiceGraph>() {
        @Override
        public DistributorServiceGraph createFromParcel(Parcel source) {
            return new DistributorServiceGraph(source);
        }

        @Override
        public DistributorServiceGraph[] newArray(int size) {
            return new DistributorServiceGraph[size];
        }
    };
}
