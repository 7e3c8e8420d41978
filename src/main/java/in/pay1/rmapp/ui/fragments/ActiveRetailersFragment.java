/*
 * Turns the "ActiveArray" argument into a plain scrolling list: for each app tab there is a bold
 * heading, then one row per active service with two tappable counts. Each count view carries its
 * service id as a tag. Tapping it calls apiCall, which asks the server for that service's retailer
 * details for the "distributor" argument. A successful reply fills the shared serviceKit list and
 * opens ServiceRequestActivity with it, titled by which count was tapped. The views are built once
 * in onCreateView, and apiCall can run any number of times after that.
 */
package in.pay1.rmapp.ui.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import in.pay1.rmapp.R;
import in.pay1.rmapp.entity.Distributor;
import in.pay1.rmapp.network.ApiRequest;
import in.pay1.rmapp.network.response.ActiveServiceArray;
import in.pay1.rmapp.network.response.ActiveTabArray;
import in.pay1.rmapp.network.response.ServiceKit;
import in.pay1.rmapp.network.response.ServiceKitDetailsResponse;
import in.pay1.rmapp.ui.activities.ServiceRequestActivity;
import in.pay1.rmapp.utilities.Pay1ProgressBar;
import in.pay1.rmapp.utilities.Utils;

import java.util.ArrayList;

public class ActiveRetailersFragment extends Fragment {

    private FragmentActivity context;
    private Pay1ProgressBar progressBar;
    /**
     * Per-app tabs from the fragment arguments, each holding its own active_service_array.
     */
    private ArrayList<ActiveTabArray> ActiveTab;
    private LinearLayout activeRetailersLayout;
    /**
     * Scratch list refilled for each tab while rows are built; the click handlers never read it,
     * since each row keeps its service id in a view tag.
     */
    private ArrayList<ActiveServiceArray> ActiveService;
    /**
     * Result list shared by all taps: each successful reply replaces its contents before it is
     * handed to the next screen.
     */
    private ArrayList<ServiceKit> serviceKit;
    private Distributor distributor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_active_retailers, container, false);

        context = getActivity();
        progressBar = new Pay1ProgressBar(context);

        ActiveTab = getArguments().getParcelableArrayList("ActiveArray");
        distributor = (Distributor) getArguments().getSerializable("distributor");
        ActiveService = new ArrayList<>();

        serviceKit = new ArrayList<>();

        activeRetailersLayout = view.findViewById(R.id.active_retailers_layout);

        LinearLayout linearLayout;
        LayoutInflater inflater1 = LayoutInflater.from(context);

        // An empty tab list leaves the container with no rows at all.
        if (ActiveTab.size() > 0) {
            for (int i = 0; i < ActiveTab.size(); i++) {
                linearLayout = (LinearLayout) inflater1.inflate(R.layout.item_text_view_layout, null, false);
                TextView headingTxt = linearLayout.findViewById(R.id.serviceName);
                headingTxt.setText(ActiveTab.get(i).getApp_name());
                headingTxt.setTextColor(Color.BLACK);
                headingTxt.setTextSize(16f);
                headingTxt.setTypeface(Typeface.DEFAULT_BOLD);

                ActiveService.clear();
                ActiveService.addAll(ActiveTab.get(i).active_service_array);
                // The heading is added before its service rows, so each app's services sit
                // directly under its name; a tab with an empty service array shows only the
                // heading.
                activeRetailersLayout.addView(linearLayout);

                if (ActiveService.size() > 0)
                    for (int j = 0; j < ActiveService.size(); j++) {
                        linearLayout = (LinearLayout) inflater1.inflate(R.layout.item_kit_status, null, false);

                        TextView serviceName = linearLayout.findViewById(R.id.kitServiceName);
                        TextView kitServiceRequest = linearLayout.findViewById(R.id.kitServiceRequest);
                        TextView kitUnusedKits = linearLayout.findViewById(R.id.kitUnusedKits);

                        serviceName.setText(ActiveService.get(j).getService_name());

                        kitServiceRequest.setText(ActiveService.get(j).getTotal());
                        // The service id travels on the view itself and apiCall reads it back with
                        // getTag().toString(), so both counts of one row query the same service.
                        kitServiceRequest.setTag(ActiveService.get(j).getService_id());
                        // Tapping the total count passes type 0, which is sent as
                        // "active_retailer".
                        kitServiceRequest.setOnClickListener(v -> apiCall(0, v));

                        kitUnusedKits.setText(ActiveService.get(j).getTransacting());
                        kitUnusedKits.setTag(ActiveService.get(j).getService_id());
                        // Tapping the transacting count passes type 1, which is sent as
                        // "transacting_retailer".
                        kitUnusedKits.setOnClickListener(v -> apiCall(1, v));

                        activeRetailersLayout.addView(linearLayout);
                    }
            }
        }

        return view;
    }

    // type 1 requests transacting retailers, anything else the total (active) retailers
    private void apiCall(int type, View view) {
        // Each callback dismisses the progress dialog as its first step.
        progressBar.show();

        // User id and token come from shared preferences and fall back to empty strings when
        // missing; dist_id comes from the distributor argument.
        new ApiRequest<ServiceKitDetailsResponse>(context)
                .put("method", "getServiceKitDetail")
                .put("app_name", Utils.constant.APP_NAME)
                .put("rm_user_id", Utils.getPreferences(context).getString("rm_user_id", ""))
                .put("service_id", view.getTag().toString())
                .put("dist_id", distributor.distId)
                .put("type", type == 1 ? "transacting_retailer" : "active_retailer")
                .put("token", Utils.getPreferences(context).getString("token", ""))

                .setResponse(ServiceKitDetailsResponse.class)
                .setCallback(new ApiRequest.callback<ServiceKitDetailsResponse>() {

                    @Override
                    public void onSuccess(ServiceKitDetailsResponse response) {

                        progressBar.dismiss();

                        try {
                            // A reply whose status is not "success" is dropped without a message;
                            // a null status throws here and lands in the catch below.
                            if (response.status.equals("success")) {

                                // Cleared first, so a reply without detail opens an empty list
                                // rather than the last fetched one.
                                serviceKit.clear();
                                if (response.detail != null) {
                                    serviceKit.addAll(response.detail);
                                }

                                // Both branches pass the same list and distributor inside the
                                // "bundle" extra; only the title differs, "Transacting Retailers"
                                // for type 1 and "Total Retailers" for type 0.
                                if (type == 1 && (serviceKit != null)) {
                                    Intent intent = new Intent(context, ServiceRequestActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelableArrayList("ArrayList", serviceKit);
                                    bundle.putSerializable("distributor", distributor);
                                    intent.putExtra("title", "Transacting Retailers");
                                    intent.putExtra("bundle", bundle);
                                    startActivity(intent);
                                } else if (serviceKit != null) {
                                    Intent intent = new Intent(context, ServiceRequestActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelableArrayList("ArrayList", serviceKit);
                                    bundle.putSerializable("distributor", distributor);
                                    intent.putExtra("title", "Total Retailers");
                                    intent.putExtra("bundle", bundle);
                                    startActivity(intent);
                                }
                            }
                        } catch (Exception e) {
                            // Errors while handling the reply are only printed; the progress
                            // dialog is already gone by then, so the screen simply stays as it is.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure() {
                        progressBar.dismiss();
                        // A transport failure shows a short toast and leaves the list and
                        // serviceKit unchanged.
                        Toast.makeText(context, "Failed to load data", Toast.LENGTH_SHORT).show();
                    }
                }).send();

    }
}
