/*
 * Shows one retailer's service activation state. onCreate fills the retailer's name, mobile and
 * company from the "retailer" extra, then apiCall requests retailerServiceStatus for that
 * retailer's userId. On success, the reply's distributor fields fill the distributor views. Each
 * app in serviceStatus is then appended to rootLayout as a name row, then one row per service with
 * an icon chosen from service_flag, then a grey divider. The progress bar shown before the request
 * is dismissed in both callbacks, and rootLayout is looked up before apiCall so the callback can
 * append to it.
 */
package in.pay1.rmapp.ui.activities;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import in.pay1.rmapp.R;
import in.pay1.rmapp.entity.Retailer;
import in.pay1.rmapp.network.ApiRequest;
import in.pay1.rmapp.network.response.RetInfoArray;
import in.pay1.rmapp.network.response.ServiceActivationStatus;
import in.pay1.rmapp.network.response.ServiceStatus;
import in.pay1.rmapp.network.response.ServiceStatusItem;
import in.pay1.rmapp.utilities.Pay1ProgressBar;
import in.pay1.rmapp.utilities.Utils;

public class ActivationStatusActivity extends AppCompatActivity {

    /**
     * Distributor views keep their layout text until a reply carries non-null distributor fields.
     */
    private TextView mNameDistributor;
    private TextView mShopNameDistributor;
    private TextView mNumberDistributor;
    private TextView mNameRetailer;
    private TextView mNumberRetailer;
    private TextView mShopNameRetailer;
    /**
     * Created in onCreate before apiCall, which shows it.
     */
    private Pay1ProgressBar progressBar;
    private LinearLayout rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation__status);

        // initView must run after setContentView so findViewById can find the views it stores; the
        // retailer text set below relies on those fields.
        initView();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // An optional "title" extra replaces the action bar title; without it the default title
        // stays.
        String title = getIntent().getStringExtra("title");
        if(title != null)
        {
            getSupportActionBar().setTitle(title);
        }

        // The launching intent must carry a Retailer under "retailer", because its name, mobile,
        // company and userId are read below without a check.
        Retailer retailer = getIntent().getParcelableExtra("retailer");

        progressBar=new Pay1ProgressBar(this);

        mNameRetailer.setText(retailer.name);
        mNumberRetailer.setText(retailer.mobile);
        mShopNameRetailer.setText(retailer.company);

        rootLayout = findViewById(R.id.ActivationStatusLayout);

        apiCall(this, retailer.userId);
    }

    private void initView() {
        mShopNameDistributor = findViewById(R.id.distributor_shop_name);
        mNameDistributor =findViewById(R.id.distributor_name);
        mNumberDistributor =findViewById(R.id.distributor_number);
        mNameRetailer = findViewById(R.id.retailer_name);
        mShopNameRetailer = findViewById(R.id.retailer_shop_name);
        mNumberRetailer = findViewById(R.id.retailer_number);
    }

    /**
     * Sends retailerServiceStatus with the retailer's id plus the rm_user_id and token stored in
     * preferences (empty strings if absent), and builds the status list from the typed
     * ServiceActivationStatus reply.
     */
    private void apiCall(final Context context, String  ret_user_id) {


        progressBar.show();
        new ApiRequest<ServiceActivationStatus>(context)
                .put("method", "retailerServiceStatus")
                .put("app_name", Utils.constant.APP_NAME)
                .put("ret_user_id", ret_user_id)
                .put("rm_user_id", Utils.getPreferences(context).getString("rm_user_id", ""))
                .put("token", Utils.getPreferences(context).getString("token", ""))
                .setResponse(ServiceActivationStatus.class)
                .setCallback(new ApiRequest.callback<ServiceActivationStatus>() {
                    @Override
                    public void onSuccess(ServiceActivationStatus response) {

                        progressBar.dismiss();
                            RetInfoArray item = response.retInfoArray;

                        // Each distributor field is applied on its own, so a reply with only some
                        // fields set leaves the others at their current text.
                        if (item != null) {

                            if (item.distName != null) {
                                mNameDistributor.setText(item.distName);
                            }

                            if (item.distMobile != null) {
                                mNumberDistributor.setText(item.distMobile);
                            }

                            if (item.distShopName != null){
                                mShopNameDistributor.setText(item.distShopName);
                            }
                        }
                        if(response.serviceStatus!=null)
                        {
                            for(ServiceStatusItem app:response.serviceStatus)
                            {
                                // Inflated with a null parent, so the root's layout_ attributes
                                // are ignored and rootLayout applies its default params when the
                                // view is added.
                                TextView tv = (TextView) getLayoutInflater().inflate(R.layout.item_service_app_name, null, false);
                                tv.setText(app.appName);
                                rootLayout.addView(tv);
                                // An app without a service_array gets its name and divider only.
                                if (app.serviceArray != null) for(ServiceStatus service:app.serviceArray)
                                {
                                    LinearLayout ll= (LinearLayout) getLayoutInflater().inflate(R.layout.item_text_view_layout,null,false);
                                    TextView serviceName=ll.findViewById(R.id.serviceName);
                                    ImageView serviceStatus=ll.findViewById(R.id.serviceStatus);

                                    serviceName.setText(service.service_name);

                                    // The flag picks the icon: 0 and 5 get the rejected icon, 1
                                    // the confirmed icon, and 3 and 4 the pending icon. Any other
                                    // value keeps the icon from item_text_view_layout. The checks
                                    // are separate ifs, but at most one matches a given value.
                                    if(service.service_flag==0)
                                    {
                                        serviceStatus.setImageResource(R.drawable.ic_activation_status_rejected);
                                    }
                                    if(service.service_flag==5)
                                    {
                                        // Flag 5 also styles the name as bold, underlined text in
                                        // service_current colour and makes it tappable.
                                        serviceName.setTextColor(ActivationStatusActivity.this.getResources().getColor(R.color.service_current));
                                        serviceName.setPaintFlags(serviceName.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
                                        serviceName.setTypeface(null, Typeface.BOLD);
                                        serviceStatus.setImageResource(R.drawable.ic_activation_status_rejected);


                                        // The dialog text is the optional comment line followed by
                                        // the app's rejectedDocument entries joined with a comma
                                        // and newline; for example, comment "blurred" and
                                        // documents [A, B] give "Comment : blurred\nA,\nB".
                                        serviceName.setOnClickListener(v -> {
                                            AlertDialog.Builder ad = new AlertDialog.Builder(ActivationStatusActivity.this);
                                            ad.setTitle("Document Rejected");
                                            ad.setMessage(
                                                    ((service.comment != null) ? "Comment : "+service.comment+"\n" : "")
                                                    + TextUtils.join(",\n", app.rejectedDocument));
                                            ad.show();
                                        });
                                    }
                                    if(service.service_flag==1)
                                    {
                                        serviceStatus.setImageResource(R.drawable.ic_activation_status_conform);
                                    }
                                    if(service.service_flag==4 || service.service_flag==3)
                                    {
                                        serviceStatus.setImageResource(R.drawable.ic_activation_status_pending);
                                    }
                                    rootLayout.addView(ll);
                                }

                                // A full-width grey view 2 pixels high, with an 8-pixel bottom
                                // margin, closes each app's block.
                                View view=new View(ActivationStatusActivity.this);
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,2);
                                layoutParams.bottomMargin = 8;
                                view.setLayoutParams(layoutParams);

                                view.setBackgroundColor(ActivationStatusActivity.this.getResources().getColor(R.color.greyText));
                                rootLayout.addView(view);

                            }
                        }

                        // Removes the divider appended after the last app so the list does not end
                        // with a separator; a reply with no apps added none.
                        if (rootLayout.getChildCount() > 0)
                            rootLayout.removeViewAt(rootLayout.getChildCount()-1);
                    }
                    // On failure only the progress bar is dismissed; the screen keeps the retailer
                    // data and shows no status rows.
                    @Override
                    public void onFailure() {
                        progressBar.dismiss();
                    }
                })
                .send();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow closes the screen; the item is still passed on to the superclass.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
