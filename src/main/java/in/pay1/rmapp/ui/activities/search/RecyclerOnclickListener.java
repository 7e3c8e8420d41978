/*
 * Callback for a tap on a list row, giving the row view and its retailer.
 */
package in.pay1.rmapp.ui.activities.search;

import android.view.View;

import in.pay1.rmapp.entity.Retailer;

public interface RecyclerOnclickListener {
    void onClick(View itemView , Retailer retailer);
}
