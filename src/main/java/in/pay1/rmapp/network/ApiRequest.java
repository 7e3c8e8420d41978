/*
 * Builds and sends one API request. put collects parameters, and setResponse and setCallback pick
 * the reply type and the receiver. send turns the parameters into JSON, encrypts it and posts it
 * through ApiInterface. The reply is parsed into the chosen type: code "404" ends the session and
 * code "202" shows an update dialog, and both, like parse or network errors, are reported through
 * onFailure. sendWithTrackingData first loads the stored location entries and adds them under
 * "tracking_data". setCallback must be called before either send method.
 */
package in.pay1.rmapp.network;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import in.pay1.rmapp.R;
import in.pay1.rmapp.database.DatabaseManager;
import in.pay1.rmapp.entity.LocationEntry;
import in.pay1.rmapp.network.response.ApiResponse;
import in.pay1.rmapp.utilities.AESCrypt;
import in.pay1.rmapp.utilities.Utils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApiRequest<T extends ApiResponse> {

    private Context context;
    /**
     * Collected by put and serialized whole to JSON in send; since this is a HashMap, a repeated
     * key keeps only its last value.
     */
    private Map<String, Object> params = new HashMap<>();
    /**
     * When null, the reply is parsed as a plain ApiResponse and cast to T, so only the base fields
     * are filled.
     */
    private Class<T> responseClass;
    private callback<T> mCallback;
    /**
     * Filled by sendWithTrackingData from the database and stored into params under
     * "tracking_data".
     */
    private List<LocationEntry> tracking_data;

    public ApiRequest(Context context) {
        this.context = context;
    }


    public void send() {

        // Without a network the request is never built; the user sees a toast and the callback
        // gets onFailure at once.
        if (!Utils.isNetworkAvailable(context)) {
            Toast.makeText(context, "Cannot connect to network", Toast.LENGTH_LONG)
                 .show();
            Log.d("REQUEST", "internet unavailable");
            mCallback.onFailure();
            return;
        }

        ApiInterface api = ServiceGenerator.createService(ApiInterface.class);

        Gson gson = new Gson();

        String json;
        try {
            // The parameters map becomes one JSON object, which is encrypted and sent as the only
            // "req" form field; an exception during encryption reports failure before any call is
            // made.
            json = AESCrypt.encrypt(gson.toJson(params)
            );
            Log.d("__", json);
        } catch (Exception e) {
            e.printStackTrace();
            mCallback.onFailure();
            return;
        }

        api.hitApi(json)
           .enqueue(new Callback<JsonElement>() {
               @Override
               public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {


                   T responseObject;

                   try {

                       // Any exception from here to the end of the 202 branch, such as a null body
                       // or malformed JSON, lands in the catch below, which logs it and reports
                       // onFailure.
                       String response_data = response.body()
                                                      .toString();
                       // Parsed separately as a JSONObject because the 202 branch reads
                       // description and forced_upgrade_flag straight from the raw reply.
                       JSONObject jobj = new JSONObject(response_data);
                       logLargeString(response_data);

                       if (responseClass != null) {
                           responseObject = new Gson().fromJson(response_data, responseClass);
                       }
                       else {
                           responseObject = (T) new Gson().fromJson(response.body()
                                                                            .getAsJsonObject()
                                                                            .toString(), ApiResponse.class);
                       }

                       // 404: session expired
                       if (responseObject.code != null && responseObject.code.equals("404")) {

                           // The caller still gets onFailure, never onSuccess, even when the HTTP
                           // status was successful.
                           Utils.onSessionExpired(context);

                           mCallback.onFailure();
                           return;
                       }


                       // 202: an application update is required
                       if (responseObject.code != null && responseObject.code.equals("202")) {

                           Object description = jobj.get("description");
                           String reason = "";


                           // description may be an array or a string; any other type leaves the
                           // message empty.
                           if (description instanceof JSONArray) {
                               JSONArray arr = (JSONArray) description;
                               String commaSeparatedValues = "";

                               for (int i = 0; i < arr.length(); i++) {
                                   commaSeparatedValues += arr.getString(i) + ",";
                               }

                               // Drops the trailing comma, so ["a","b"] gives "a,b". An empty
                               // array makes the substring end -1, which throws into the catch, so
                               // no dialog appears.
                               reason = commaSeparatedValues.substring(0, commaSeparatedValues.length() - 1);
                           }
                           else if (description instanceof String) {
                               reason = description.toString();
                           }

                           AlertDialog.Builder builder = new AlertDialog.Builder(context);
                           builder.setTitle(R.string.update_application);

                           builder.setMessage(reason);
                           builder.setPositiveButton(R.string.update, (dialog, which) -> {
                               String appPackageName = context.getPackageName();
                               try {
                                   Intent intent;
                                   try {
                                       // Tries the Play Store app first through a market URI and
                                       // returns after starting it, so the web fallback below is
                                       // skipped.
                                       intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                                       context.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                       return;
                                   } catch (ActivityNotFoundException anfe) {
                                       System.out.println(anfe);
                                       // When no app handles market URIs, the same listing opens
                                       // as a web page instead.
                                       intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                                   }
                                   // NEW_TASK lets the intent start even when context is not an
                                   // Activity.
                                   intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                   context.startActivity(intent);
                               } catch (Exception e) {
                                   e.printStackTrace();
                               }
                           });

                           // A value of "1" makes the dialog non-cancelable, so the update button
                           // is the only way on; a missing flag throws into the catch and the
                           // dialog is never shown.
                           if (jobj.getString("forced_upgrade_flag")
                                   .equals("1")) {

                               builder.setCancelable(false);
                           }

                           AlertDialog alert = builder.create();
                           alert.show();

                           // The dialog is shown, but the request still counts as failed for the
                           // caller.
                           mCallback.onFailure();
                           return;
                       }
                   } catch (Exception e) {
                       e.printStackTrace();
                       Log.i("ApiError", e.toString());
                       mCallback.onFailure();
                       return;
                   }


                   // Reached only when parsing succeeded and neither special code matched.
                   if (response.isSuccessful()) {
                       mCallback.onSuccess(responseObject);
                   }
                   else {
                       Log.i("ApiErrorCode", String.valueOf(response.code()));
                       mCallback.onFailure();
                   }
               }

               @Override
               public void onFailure(Call<JsonElement> call, Throwable t) {
                   t.printStackTrace();
                   // Transport failures such as timeouts or refused connections end here, with a
                   // short toast and onFailure.
                   Toast.makeText(context, "Network failure, please check your internet", Toast.LENGTH_SHORT)
                        .show();
                   mCallback.onFailure();
               }
           });


    }

    /**
     * Reads the stored location entries first and sends only after the database stream completes;
     * if the stream errors, onFailure is called and nothing is sent.
     */
    public void sendWithTrackingData() {

        tracking_data = new ArrayList<>();

        DatabaseManager.getInstance(context)
                       .getListOfAllEntries()
                       .subscribe(new Observer<List<LocationEntry>>() {
                           @Override
                           public void onSubscribe(Disposable d) {
                           }

                           @Override
                           public void onNext(List<LocationEntry> locationEntries) {
                               // Each emission replaces the previous list, so the last list
                               // emitted before completion is the one that is sent.
                               tracking_data = locationEntries;
                           }

                           @Override
                           public void onError(Throwable e) {
                               e.printStackTrace();
                               mCallback.onFailure();
                           }

                           @Override
                           public void onComplete() {
                               // Serialized with the other params; a stream that completes without
                               // emitting sends the empty list created above.
                               params.put("tracking_data", tracking_data);

                               send();
                           }
                       });
    }

    /**
     * Returns this so calls can chain; a repeated key replaces the earlier value.
     */
    public ApiRequest<T> put(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public ApiRequest<T> setResponse(Class<T> responseClass) {
        this.responseClass = responseClass;
        return this;
    }

    public ApiRequest<T> setCallback(callback<T> mCallback) {
        this.mCallback = mCallback;
        return this;
    }

    // logs the string in chunks of 4000 characters
    public static void logLargeString(String str) {
        int start = 0;
        // Example: 9000 characters log as two 4000-character chunks followed by the final 1000;
        // exactly 8000 logs two chunks and skips the remainder step.
        while (start + 4000 <= str.length()) {
            Log.d("__DATA", str.substring(start, start + 4000));
            start += 4000;
        }
        if (start < str.length()) {
            Log.d("__DATA", str.substring(start));
        }
    }

    /**
     * onFailure carries no reason; every error path, including session expiry and the update
     * dialog, reports through it.
     */
    public interface callback<T> {
        void onFailure();

        void onSuccess(T response);
    }
}
