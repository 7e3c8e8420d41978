/*
 * Contract a line chart reads: two labelled summary values, a name, one or two Entry series with
 * legends, and axis label formatters.
 */
package in.pay1.rmapp.entity;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

public interface LinearGraphData {

    String getLabelOne();
    String getLabelTwo();

    String getLabelValueOne();
    String getLabelValueTwo();

    String getGraphName();

    List<Entry> getPrimaryData();

    String getPrimaryIndicator();

    List<Entry> getSecondaryData();

    String getSecondaryIndicator();

    String getYAxisUnit(float value);

    String getXAxisUnit(float value);
}
