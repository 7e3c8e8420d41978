/*
 * A fragment that asks the user to start or end the working day as soon as its view is created,
 * choosing the prompt from the stored "isAlarmOn" flag. Starting gets a location through
 * LocationHelper and sends a markCheckIn request. On success it stores the attendance id, updates
 * the bottom menu and starts location updates. Ending opens CheckOutActivity for a comment, gets a
 * location and reads the stored tracking entries from the database. It then sends markCheckOut
 * and, on success, clears the local tracking state. Server code "133" opens a dialog that collects
 * a reason and description, then resends the same request. The fields reason, description and
 * comment carry that input into the requests.
 */
package in.pay1.rmapp.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import in.pay1.rmapp.R;
import in.pay1.rmapp.core.LocationService;
import in.pay1.rmapp.database.DatabaseManager;
import in.pay1.rmapp.entity.LocationEntry;
import in.pay1.rmapp.network.ApiRequest;
import in.pay1.rmapp.network.response.CheckInOutResponse;
import in.pay1.rmapp.ui.activities.CheckOutActivity;
import in.pay1.rmapp.utilities.LocationHelper;
import in.pay1.rmapp.utilities.Pay1ProgressBar;
import in.pay1.rmapp.utilities.Utils;

import io.reactivex.CompletableObserver;
import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class StartEndDay extends Fragment {
    private static final String TAG = "StartEndDay";

    /**
     * Host activity, set in onCreateView. It is used for preferences, dialogs, requests and the
     * views looked up outside this fragment's layout.
     */
    FragmentActivity context;

    /**
     * Request code for CheckOutActivity; onActivityResult matches it to continue the check-out.
     */
    private static final int CHECK_OUT = 147;

    /**
     * Collects the database subscriptions from checkOut and checkOutStepTwo so that onDestroy can
     * end them together.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    private BottomNavigationView bottomNav;
    private CoordinatorLayout coordinatorLayout;
    private FrameLayout frameLayout;
    /**
     * Reassigned by each error path, so it holds whichever snackbar was made last.
     */
    private Snackbar snack;
    private Pay1ProgressBar progress;
    private LocationHelper mLocationHelper;

    /**
     * Request parameters shared between dialogs and requests. reason and description stay empty
     * unless a "133" dialog fills them; comment comes from CheckOutActivity's result.
     */
    private String comment, reason, description;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_start_end_day, container, false);

        context = getActivity();

        progress = new Pay1ProgressBar(context);

        coordinatorLayout = root.findViewById(R.id.coordinatorMain);
        // frameLayout and bottomNav are looked up in the host activity, not in root, so they
        // belong to the activity's layout and must exist there.
        frameLayout = context.findViewById(R.id.framelayout_home);
        snack = Snackbar.make(frameLayout, "", Snackbar.LENGTH_SHORT);

        mLocationHelper = new LocationHelper(getActivity());

        bottomNav = context.findViewById(R.id.navigation);

        // The prompt runs every time the view is created, so opening this fragment shows the start
        // or end dialog at once.
        startDay();

        return root;
    }

    /**
     * The progress bar shown here stays up across the location lookup and request; each outcome
     * path (success, failure, cancel, no network) dismisses it.
     */
    public void startDay() {

        progress.show();

        // Without network no dialog is shown. An indefinite snackbar offers RETRY, which reruns
        // this whole method.
        if (!Utils.isNetworkAvailable(context)) {
            snack = Snackbar.make(frameLayout, R.string.error_network, Snackbar.LENGTH_INDEFINITE)
                    .setAction("RETRY", v -> startDay());
            snack.show();
            progress.dismiss();
            return;
        }

        // true means a day is running: setCheckUI writes true after a successful check-in and
        // false after a successful check-out.
        boolean isDay = Utils.getPreferences(context).getBoolean("isAlarmOn", false);

        // Not cancelable, so the user must press a button; every button path ends in a request or
        // onCheckInOutCancelled, which dismisses the progress bar.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(false);

        // Cleared so that a plain check-in or check-out sends empty reason fields; only the "133"
        // dialogs set them.
        reason = "";
        description = "";

        if (!isDay)
            builder.setTitle(Html.fromHtml(getString(R.string.start_your_day_bold))).setIcon(R.drawable.ic_checkin)
                    .setPositiveButton("START", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The result arrives later in onLocationUpdate. Permission and
                            // settings prompts raised on the way return through
                            // onRequestPermissionsResult and onActivityResult, which forward them
                            // to the helper.
                            mLocationHelper.getLocation("Location access is required for checking in.",
                                    "Press OK to go to Settings to enable the location permission of RmApp",
                                    "Location access is required for checking in.",
                                    new LocationHelper.callback() {
                                        @Override
                                        public void onLocationUpdate(Location location, int status) {
                                            // A null location stops the check-in. A mock-location
                                            // status gets a snackbar with no retry; any other
                                            // status gets the generic failure with retry.
                                            if (location == null) {
                                                progress.dismiss();
                                                Log.d(TAG, "CheckInFailed: location null, status: " + status);
                                                if (status == LocationHelper.STATUS_MOCK_LOCATION) {
                                                    snack = Snackbar.make(coordinatorLayout, R.string.error_mock_location, Snackbar.LENGTH_INDEFINITE);
                                                    snack.show();
                                                } else onCheckInFailed();
                                            } else {
                                                checkIn(location);
                                            }
                                        }
                                    }
                            );
                        }
                    }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.d(TAG, "CheckInCancelled: cancel pressed");
                            onCheckInOutCancelled();
                        }
                    }).show();
        else builder.setTitle(Html.fromHtml(getString(R.string.end_your_day_bold))).setIcon(R.drawable.ic_checkout)
                .setPositiveButton("END", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Cleared before the comment screen opens; a RESULT_OK from it replaces
                        // this value in onActivityResult.
                        comment = "";
                        Intent intent = new Intent(context, CheckOutActivity.class);
                        // Started from the fragment, so the result comes back to this fragment's
                        // onActivityResult with CHECK_OUT.
                        startActivityForResult(intent, CHECK_OUT);
                    }
                }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d(TAG, "CheckOutCancelled: cancel pressed");
                        onCheckInOutCancelled();
                    }
                }).show();
    }


    /**
     * Sends markCheckIn with the user id and token from preferences, the device UUID, the
     * coordinates and the current reason fields. The response is checked by status first, then by
     * code.
     */
    private void checkIn(Location location) {

        ApiRequest<CheckInOutResponse> request = new ApiRequest<>(context);
        request.put("method", "markCheckIn").put("app_name", Utils.constant.APP_NAME).put("reason_type", reason).put("reason", description)
                .put("rm_user_id", Utils.getPreferences(context).getString("rm_user_id", ""))
                .put("token", Utils.getPreferences(context).getString("token", ""))
                .put("uuid", Utils.getUUID(context))
                .put("latitude", location.getLatitude())
                .put("longitude", location.getLongitude())
                .setResponse(CheckInOutResponse.class);

        request.setCallback(new ApiRequest.callback<CheckInOutResponse>() {
            @Override
            public void onSuccess(CheckInOutResponse response) {
                progress.dismiss();
                if (response.status.equals("success")) {
                    // Marks the day as running with every menu item enabled. The stored
                    // attendance_id is what checkOutStepTwo later sends and removes.
                    setCheckUI(true, true, true, true, true);
                    Utils.getPreferences(context).edit().putString("attendance_id", response.attendance_id).apply();
                    new MaterialDialog.Builder(context)
                            .iconRes(R.drawable.ic_main_start_day).title(Html.fromHtml("<big>Hurray!</big><br/><small>You are starting a new day.</small>"))
                            .show();
                    LocationService.startLocationUpdates(getContext());
                } else if (response.code.equals("133")) {
                    showHolidayCheckInDialog(location);
                } else if (response.code.equals("404")) {
                    Log.d(TAG, "CheckInFailed: session expired");
                    Utils.onSessionExpired(context);
                } else {
                    Log.d(TAG, "CheckInFailed: response code: " + response.code);
                    snack = Snackbar.make(coordinatorLayout, response.description, Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.retry, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startDay();
                                }
                            });
                    snack.show();
                }
            }

            @Override
            public void onFailure() {
                Log.d(TAG, "CheckInFailed: api failed");
                onCheckInFailed();
            }
        }).send();

    }

    /**
     * Saves the day flag and the start/stop button state, then updates the bottom menu. Menu
     * positions are fixed: 0 is home, 1 reports, 2 task and 3 start/stop day. If the menu is
     * reordered, these indexes must change with it.
     */
    private void setCheckUI(boolean isDay, boolean isStartDayEnabled, boolean isReportsEnabled, boolean isHomeEnabled, boolean isTaskEnabled) {

        // Persisted so that startDay picks the right dialog next time.
        Utils.getPreferences(context).edit().putBoolean("isAlarmOn", isDay).putBoolean("checkButtonEnabled", isStartDayEnabled).apply();

        final MenuItem itemStartDay = bottomNav.getMenu().getItem(3);
        final MenuItem itemReports = bottomNav.getMenu().getItem(1);
        final MenuItem itemHome = bottomNav.getMenu().getItem(0);
        final MenuItem itemTask = bottomNav.getMenu().getItem(2);

        if (!isDay) {
            itemStartDay.setTitle(Html.fromHtml("Start Your Day"));
        } else {
            itemStartDay.setTitle(Html.fromHtml("Stop Your Day"));
        }

        itemStartDay.setEnabled(isStartDayEnabled);
        itemHome.setEnabled(isHomeEnabled);
        itemReports.setEnabled(isReportsEnabled);
        itemTask.setEnabled(isTaskEnabled);
    }

    /**
     * Reads every stored LocationEntry. Only the last list emitted is kept, and the request is
     * sent from onComplete once the read has finished. A read error reports a check-out failure
     * instead.
     */
    private void checkOut(final Location location) {
        DatabaseManager.getInstance(context).getListOfAllEntries().subscribe(new Observer<List<LocationEntry>>() {

            List<LocationEntry> tracking_data;

            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(List<LocationEntry> list) {
                tracking_data = list;
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                Log.d(TAG, "CheckOutFailed: error while retrieving tracking data");
                onCheckOutFailed();
            }

            @Override
            public void onComplete() {
                // A read that completes without emitting still sends the request, with an empty
                // tracking list.
                if (tracking_data == null) {
                    tracking_data = new ArrayList<>();
                }

                checkOutStepTwo(location, tracking_data);
            }
        });
    }

    /**
     * The location here is reused if the server asks for an early-checkout reason, because the
     * "133" path calls checkOut with it again.
     */
    private void checkOutStepTwo(final Location location, final List<LocationEntry> tracking_data) {
        // append the stored cluster entry, if any, to the tracking data
        int clusterCount = Utils.getPreferences(context).getInt("cluster_count", 0);

        // A nonzero cluster_count adds exactly one entry, parsed from the "cluster_data" JSON. For
        // example, a count of 3 still appends one LocationEntry; the count itself is not sent.
        if (clusterCount != 0) {
            Gson gson = new Gson();
            String clusterData = Utils.getPreferences(context).getString("cluster_data", "");

            tracking_data.add(gson.fromJson(clusterData, LocationEntry.class));
        }

        ApiRequest<CheckInOutResponse> request = new ApiRequest<>(context);
        // Unlike check-in, this request also carries the comment as other_comments, the
        // attendance_id saved at check-in and the tracking list.
        request.put("method", "markCheckOut").put("app_name", Utils.constant.APP_NAME).put("reason_type", reason).put("reason",
                description).put("other_comments", comment)
                .put("attendance_id", Utils.getPreferences(context).getString("attendance_id", ""))
                .put("rm_user_id", Utils.getPreferences(context).getString("rm_user_id", ""))
                .put("token", Utils.getPreferences(context).getString("token", ""))
                .put("uuid", Utils.getUUID(context))
                .put("latitude", location.getLatitude()).put("longitude", location.getLongitude()).put("tracking_data", tracking_data)
                .setResponse(CheckInOutResponse.class);

        request.setCallback(new ApiRequest.callback<CheckInOutResponse>() {
            @Override
            public void onSuccess(CheckInOutResponse response) {
                progress.dismiss();
                if (response.status.equals("success")) {
                    Log.d(TAG, "check in success");
                    // Returns the menu to the not-started state and stops the location updates
                    // begun at check-in.
                    setCheckUI(false, true, true, true, true);
                    LocationService.stopLocationUpdates(getContext());

                    // Deletes the stored tracking entries asynchronously; the subscription is
                    // added to compositeDisposable so onDestroy can end it.
                    DatabaseManager.getInstance(context).deleteAllEntries().subscribe(new CompletableObserver() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            compositeDisposable.add(d);
                        }

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    });

                    // Runs right after subscribing, without waiting for the delete. It clears the
                    // cluster data and attendance id so the next day starts without them.
                    Utils.getPreferences(context).edit().remove("cluster_count").remove("cluster_data").remove("attendance_id").apply();
                    new MaterialDialog.Builder(context)
                            .iconRes(R.drawable.ic_main_stop_day).title(Html.fromHtml("<big>Bye!</big><br/><small>It's time to stretch your legs and enjoy a cup of tea...</small>"))
                            .show();
                } else if (response.code.equals("133")) {
                    // Code "133" opens the early-checkout dialog. Its END button calls checkOut
                    // again, which rereads the tracking data from the database.
                    showEarlyCheckOutDialog(location);
                } else if (response.code.equals("404")) {
                    Log.d(TAG, "CheckOutFailed: session expired");
                    Utils.onSessionExpired(context);
                } else {
                    Log.d(TAG, "CheckOutFailed: response code: " + response.code);
                    snack = Snackbar.make(coordinatorLayout, response.description, Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.retry, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startDay();
                                }
                            });
                    snack.show();
                }
            }

            @Override
            public void onFailure() {
                Log.d(TAG, "CheckOutFailed: api failed");
                onCheckOutFailed();
            }
        }).send();

    }

    /**
     * Retry goes through startDay, so the user sees the start prompt again rather than an
     * immediate resend.
     */
    private void onCheckInFailed() {
        progress.dismiss();
        snack = Snackbar.make(coordinatorLayout, R.string.error_check_in, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.retry, v -> startDay());
        snack.show();
    }

    private void onCheckOutFailed() {
        progress.dismiss();
        snack = Snackbar.make(coordinatorLayout, R.string.error_check_out, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.retry, v -> startDay());
        snack.show();
    }

    /**
     * Only dismisses the progress bar. Flags and menu state stay unchanged, and the fragment is
     * left with no dialog until startDay runs again.
     */
    private void onCheckInOutCancelled() {
        progress.dismiss();
        Log.d(TAG, "on check in/out cancelled");
    }

    /**
     * reason defaults to the first array entry, so it is sent if the spinner never changes. The
     * spinner uses the same array resource, so a position maps straight to reasons[position].
     * autoDismiss is off so that an empty description keeps the dialog open.
     */
    private void showEarlyCheckOutDialog(final Location location) {
        final String[] reasons = getResources().getStringArray(R.array.reasons_array);
        reason = reasons[0];
        AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                reason = reasons[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };

        // Inflated without a parent because the dialog supplies the container.
        final View mView = getLayoutInflater().inflate(R.layout.dialog_check_out, null);
        Spinner spinner = mView.findViewById(R.id.spinner1);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context,
                R.array.reasons_array, R.layout.item_spinner);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(listener);

        new MaterialDialog.Builder(context).cancelable(false)
                .customView(mView, true).autoDismiss(false)
                .positiveText("END").onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                EditText text = mView.findViewById(R.id.description);
                description = text.getText().toString();
                // An empty description shows a required-field error and leaves the dialog open.
                // Otherwise the dialog closes and the check-out is resent with the filled fields.
                if (description.length() == 0) {
                    text.setError(getString(R.string.error_field_required));
                } else {
                    text.setError(null);
                    dialog.dismiss();
                    checkOut(location);
                }
            }
        }).negativeText("CANCEL").onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                Log.d(TAG, "CheckOutFailed; early checkout cancel pressed");
                onCheckInOutCancelled();
            }
        }).show();
    }

    /**
     * Same pattern as showEarlyCheckOutDialog, but it uses the check-in layout and its START
     * button resends checkIn.
     */
    private void showHolidayCheckInDialog(final Location location) {
        final String[] reasons = getResources().getStringArray(R.array.reasons_array);
        reason = reasons[0];
        AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                reason = reasons[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };

        final View mView = getLayoutInflater().inflate(R.layout.dialog_check_in, null);
        Spinner spinner = mView.findViewById(R.id.spinner1);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context,
                R.array.reasons_array, R.layout.item_spinner);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(listener);

        new MaterialDialog.Builder(context).cancelable(false)
                .customView(mView, true).autoDismiss(false)
                .positiveText("START").onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                EditText text = mView.findViewById(R.id.description);
                description = text.getText().toString();
                if (description.length() == 0) {
                    text.setError(getString(R.string.error_field_required));
                } else {
                    text.setError(null);
                    dialog.dismiss();
                    checkIn(location);
                }
            }
        }).negativeText("CANCEL").onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                Log.d(TAG, "CheckInFailed: holiday checkin cancel pressed");
                onCheckInOutCancelled();
            }
        }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A location-settings result belongs to the helper's pending lookup, so it is forwarded
        // there to continue it.
        if (requestCode == LocationHelper.REQUEST_LOCATION_SETTINGS) {
            mLocationHelper.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == CHECK_OUT) {
            if (resultCode == Activity.RESULT_OK) {
                // The "comment" extra becomes other_comments in the check-out request. The
                // location is fetched only after the comment screen returns RESULT_OK.
                comment = data.getStringExtra("comment");
                mLocationHelper.getLocation("Location access is required for checking out.",
                        "Press OK to go to Settings to enable the location permission of RmApp",
                        "Location access is required for checking out.",
                        new LocationHelper.callback() {
                            @Override
                            public void onLocationUpdate(Location location, int status) {
                                // Same null handling as check-in, but failures report the
                                // check-out error.
                                if (location == null) {
                                    progress.dismiss();
                                    Log.d(TAG, "CheckOutFailed: location null, status: " + status);
                                    if (status == LocationHelper.STATUS_MOCK_LOCATION) {
                                        snack = Snackbar.make(coordinatorLayout, R.string.error_mock_location, Snackbar.LENGTH_INDEFINITE);
                                        snack.show();
                                    } else onCheckOutFailed();
                                } else {
                                    checkOut(location);
                                }
                            }
                        }
                );

            } else {
                // Leaving CheckOutActivity without RESULT_OK ends the attempt with no request
                // sent.
                Log.d(TAG, "CheckOutFailed: daily report cancel pressed");
                onCheckInOutCancelled();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only location-permission results are forwarded; any other request code is ignored here.
        if (requestCode == LocationHelper.REQUEST_LOCATION_PERMISSION)
            mLocationHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onDestroy() {
        // Ends the database reads and deletes still running, so none calls back after destroy.
        compositeDisposable.clear();
        super.onDestroy();
    }
}
