/*
 * Fetches the master service list once and caches it in the "userDetails" preference store under
 * "serviceList". Later calls return at once while that cache holds an object. The progress bar is
 * shown for the request and dismissed on success and on failure.
 */
package in.pay1.rmapp.network;

import in.pay1.rmapp.core.ApplicationPreference;
import in.pay1.rmapp.network.response.ServiceListResponse;
import in.pay1.rmapp.utilities.Pay1ProgressBar;
import in.pay1.rmapp.utilities.Utils;

public class ApiCalls {

    public static void getServiceList(Pay1ProgressBar progress, CallBackListener listener) {


        Object cachedList = ApplicationPreference.with("userDetails")
                                                 .getObject("serviceList", ServiceListResponse.class);

        // the service list is fetched only when it is not cached yet
        if (cachedList != null) {
            // On a cache hit neither the progress bar nor the listener is touched, so a caller
            // that needs the list must read the cache itself.
            return;
        }

        progress.show();
        // Credentials come from shared preferences and default to empty strings when missing.
        new ApiRequest<ServiceListResponse>(progress.getContext())
                .put("method", "masterServices")
                .put("app_name", Utils.constant.APP_NAME)
                .put("rm_user_id", Utils.getPreferences(progress.getContext())
                                         .getString("rm_user_id", ""))
                .put("token", Utils.getPreferences(progress.getContext())
                                   .getString("token", ""))
                .setResponse(ServiceListResponse.class)
                .setCallback(new ApiRequest.callback<ServiceListResponse>() {
                    @Override
                    public void onSuccess(ServiceListResponse response) {
                        progress.dismiss();
                        // The reply is cached before the listener runs, so a listener that reads
                        // the cache already sees the new list.
                        ApplicationPreference.with("userDetails")
                                             .addObject("serviceList", response)
                                             .save();

                        if (listener != null) {
                            listener.callBack(response);
                        }
                    }

                    @Override
                    public void onFailure() {
                        // Failure only dismisses the progress bar; the listener is not called and
                        // nothing is cached, so the next call tries again.
                        progress.dismiss();
                    }
                })
                .send();
    }


    /**
     * Receives the parsed reply as a plain Object, which the caller must cast.
     */
    public interface CallBackListener {

        void callBack(Object response);
    }

}
