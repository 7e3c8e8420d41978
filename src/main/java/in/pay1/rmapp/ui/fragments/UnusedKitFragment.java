/*
 * Builds a screen listing unused kits, grouped by app, and fetches per-service kit detail on
 * demand. onCreateView reads the kit list and distributor from the fragment arguments and adds one
 * bold header row per app, then one row per service. Each service row has a request count and an
 * unused count that are both clickable. A click passes the service id, kept in the view's tag, to
 * apiCall, which posts a getServiceKitDetail request. Depending on the type, the reply either
 * opens ServiceRequestActivity with the detail list or shows a dialog of plan kit counts with
 * their total.
 */
package in.pay1.rmapp.ui.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import in.pay1.rmapp.R;
import in.pay1.rmapp.entity.Distributor;
import in.pay1.rmapp.network.ApiRequest;
import in.pay1.rmapp.network.response.KitsArray;
import in.pay1.rmapp.network.response.KitsServiceArray;
import in.pay1.rmapp.network.response.ServiceKit;
import in.pay1.rmapp.network.response.ServiceKitDetailsResponse;
import in.pay1.rmapp.ui.activities.ServiceRequestActivity;
import in.pay1.rmapp.utilities.Pay1ProgressBar;
import in.pay1.rmapp.utilities.Utils;

import java.util.ArrayList;

public class UnusedKitFragment extends Fragment {

	/**
	 * Activity captured in onCreateView and used for inflating, preferences, toasts and dialogs.
	 */
	private FragmentActivity context;
	private ArrayList<KitsArray> unUsedKits;
	/**
	 * Scratch list refilled for each app while its service rows are built; the rows copy its
	 * values at once, so reuse across apps does not mix them.
	 */
	private ArrayList<KitsServiceArray> kitsServiceArrays;
	private Pay1ProgressBar progressBar;
	/**
	 * Holds the last detail response; apiCall refills it and hands it to the activity or dialog.
	 */
	private ArrayList<ServiceKit> serviceKit;
	private Distributor distributor;
	private LinearLayout unusedKitLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_unused_kit, container, false);

		context=getActivity();

		// The arguments are read without a null check, so the fragment expects "kitArray" and
		// "distributor" to be supplied.
		unUsedKits = getArguments().getParcelableArrayList("kitArray");
        distributor = (Distributor) getArguments().getSerializable("distributor");
        kitsServiceArrays = new ArrayList<>();
        serviceKit = new ArrayList<>();
        unusedKitLayout = view.findViewById(R.id.unused_kit_layout);

		LayoutInflater inflater1 = LayoutInflater.from(context);
        LinearLayout linearLayout, kitServiceRow;

        // Created here because apiCall shows it, so clicks only work after this view was built.
        progressBar = new Pay1ProgressBar(context);

        // With an empty kit list the container stays empty and no request can be made.
        if(unUsedKits.size()>0){
           for(int i=0;i<unUsedKits.size();i++){

               linearLayout = (LinearLayout) inflater1.inflate(R.layout.item_text_view_layout, null, false);
               TextView serviceName = linearLayout.findViewById(R.id.serviceName);

               serviceName.setText(unUsedKits.get(i).getApp_name());
               serviceName.setTextColor(Color.BLACK);
               serviceName.setTextSize(16);
               serviceName.setTypeface(Typeface.DEFAULT_BOLD);
               unusedKitLayout.addView(linearLayout);


               kitsServiceArrays.clear();
               if (unUsedKits.get(i).kits_service_array!=null)
                   kitsServiceArrays.addAll(unUsedKits.get(i).kits_service_array);

              if (kitsServiceArrays.size()>0){
                  for(int j=0;j<kitsServiceArrays.size();j++) {
                      // The header row is passed only to supply layout params (attach is false);
                      // the row itself is added to the outer container below.
                      kitServiceRow = (LinearLayout) inflater1.inflate(R.layout.item_kit_status, linearLayout, false);

                      TextView kitServiceName = kitServiceRow.findViewById(R.id.kitServiceName);
                      TextView kitRequest = kitServiceRow.findViewById(R.id.kitServiceRequest);
                      TextView kitUnusedKits = kitServiceRow.findViewById(R.id.kitUnusedKits);

                      kitServiceName.setText(kitsServiceArrays.get(j).getService_name());

                      // The service id travels in the tag; 0 requests service details, 1 unused kit details
                      kitRequest.setText(String.valueOf(kitsServiceArrays.get(j).getService_request()));
                      kitRequest.setTag(kitsServiceArrays.get(j).getService_id());
                      kitRequest.setOnClickListener(v -> UnusedKitFragment.this.apiCall(0,v));

                      kitUnusedKits.setText(String.valueOf(kitsServiceArrays.get(j).getUnused_kits()));
                      kitUnusedKits.setTag(kitsServiceArrays.get(j).getService_id());
                      kitUnusedKits.setOnClickListener(v -> UnusedKitFragment.this.apiCall(1,v));

                      unusedKitLayout.addView(kitServiceRow);
                  }
              }
            }
        }

        return view;
    }

    /**
     * Type 0 sends "service_request" and opens the service request screen, and any other type
     * sends "unused_kit" and shows the counts dialog.
     */
    private void apiCall(int type, View v){
		// The progress bar is dismissed in both callbacks, so each request closes it whatever the
		// outcome.
		progressBar.show();
		new ApiRequest<ServiceKitDetailsResponse>(context).put("method", "getServiceKitDetail")
                .put("app_name", Utils.constant.APP_NAME)
                .put("rm_user_id", Utils.getPreferences(context)
						.getString("rm_user_id", ""))
                .put("service_id", v.getTag().toString())
                .put("dist_id", distributor.distId)
                .put("type",type==0?"service_request":"unused_kit")
				.put("token", Utils.getPreferences(context)
						.getString("token", ""))
				.setResponse(ServiceKitDetailsResponse.class)
				.setCallback(new ApiRequest.callback<ServiceKitDetailsResponse>() {
					@Override
					public void onSuccess(ServiceKitDetailsResponse data) {
						// Dismissed before parsing so an exception below still leaves the bar
						// closed.
						progressBar.dismiss();
						try{
							// Any status other than "success" ends quietly with nothing shown; a
							// null status throws and falls to the error toast.
							if (data.status.equals("success")){

								// The list is cleared before the copy, so it holds only this
								// response's entries, and none when detail is absent.
								serviceKit.clear();
								if (data.detail!=null){
									serviceKit.addAll(data.detail);
								}

								// Type 0 carries the detail list and distributor to the request
								// screen; any other type builds the dialog instead.
								if (type==0 && serviceKit!=null){
									Intent intent = new Intent(context, ServiceRequestActivity.class);
									Bundle bundle = new Bundle();
									bundle.putParcelableArrayList("ArrayList", serviceKit);
									bundle.putSerializable("distributor", distributor);
									intent.putExtra("title","Service Request");
									intent.putExtra("bundle", bundle);
									startActivity(intent);
								}else if (serviceKit!=null) {
									final Dialog dialog = new Dialog(context);
									dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
									dialog.setContentView(R.layout.item_unused_kits);

									TextView closetext=dialog.findViewById(R.id.unusedKitClosetext);
									TextView unusedTotalKits=dialog.findViewById(R.id.UnusedKitTotalCount);
									int totalKits=0;
									LinearLayout planList=dialog.findViewById(R.id.UnusedKitDialogLayout1);
									LayoutInflater inflaterDialog = LayoutInflater.from(context);
									LinearLayout planRow;
									for (int z=0;z<serviceKit.size();z++) {
										// Entries lacking either plan or kit data are skipped, so
										// they neither get a row nor add to the total.
										if (serviceKit.get(z).distributors_kits!=null && serviceKit.get(z).service_plans!=null) {
											planRow = (LinearLayout) inflaterDialog.inflate(R.layout.item_unusedkit_dialog_textviews, planList, false);

											TextView planName = planRow.findViewById(R.id.unusedDialogPlan);
											TextView kitCount = planRow.findViewById(R.id.unusedDialogKitCount);

											planName.setText(serviceKit.get(z).service_plans.getPlan_name());
											kitCount.setText(serviceKit.get(z).distributors_kits.getKits() );
											// The total sums the counts of all shown plans, so
											// counts "3" and "5" give 8. A non-numeric count
											// throws, the exception is caught below, and an
											// error toast shows instead of the dialog.
											totalKits += Integer.valueOf(serviceKit.get(z).distributors_kits.getKits());

											planList.addView(planRow);
										}
									}
									// Shows 0 when no entry had both plan and kit data.
									unusedTotalKits.setText(String.valueOf(totalKits));
                                    closetext.setOnClickListener(v -> dialog.dismiss());
									dialog.show();
								}
							}
						}catch (Exception e){
							// Any exception while handling a successful reply, including a
							// non-numeric count, ends here with the same toast as a failed
							// request.
							e.printStackTrace();
							Toast.makeText(context,"Error loading data",Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onFailure() {
						// A failed request shows only the toast; no screen or dialog opens.
						progressBar.dismiss();
						Toast.makeText(context,"Error loading data",Toast.LENGTH_SHORT).show();
					}
				}).send();
	}

}
