/*
 * Records a field visit for a chosen RM. Tapping the child field opens a search dialog whose pick
 * is kept in rm and shown by name; the user also types an area. submitDetails sends both with the
 * stored credentials and attendance id and closes the activity on success.
 */
package in.pay1.rmapp.ui.activities.tasks;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;

import in.pay1.rmapp.R;
import in.pay1.rmapp.entity.Rm;
import in.pay1.rmapp.network.ApiRequest;
import in.pay1.rmapp.network.response.ApiResponse;
import in.pay1.rmapp.ui.activities.search.RmSearch;
import in.pay1.rmapp.utilities.Pay1ProgressBar;
import in.pay1.rmapp.utilities.Utils;

public class FieldVisitActivity extends AppCompatActivity {
    /**
     * child only shows the chosen RM's name; area is free text that must pass the required-field
     * check before submitting.
     */
    TextInputEditText child, area;
    private Pay1ProgressBar progress;
    /**
     * Null until the search dialog returns a pick; submitDetails stops while it is null.
     */
    private Rm rm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_field_visit);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        child = findViewById(R.id.rm_child);
        area = findViewById(R.id.rm_area);

        progress = new Pay1ProgressBar(this);

        // Each pick replaces the stored RM and the name shown in the child field.
        RmSearch rmSearch = new RmSearch(this, (searchDialog, rm) -> {
            this.rm = rm;
            this.child.setText(this.rm.name);
        });

        // Tapping the child field opens the RM search dialog.
        this.child.setOnClickListener(view -> {
            rmSearch.show();
        });
    }

    public void submitDetails(View view) {
        String areaS = area.getText().toString().trim();

        // Submission stops if the area check returns true or no RM has been chosen. The missing RM
        // gets no message of its own here.
        boolean required = Utils.validateRequiredField(this, area);

        required |= rm == null;

        if (required) {
            return;
        }

        // The progress bar is shown before the network check, so the offline path must dismiss it.
        // RETRY reruns the whole method, validation included.
        progress.show();

        if (!Utils.isNetworkAvailable(this)) {
            Snackbar.make(view, R.string.error_network, Snackbar.LENGTH_INDEFINITE)
                    .setAction("RETRY", view1 -> submitDetails(view))
                    .show();
            progress.dismiss();
            return;
        }

        // The attendance id, user id and token come from preferences, with "" when absent. The
        // child id is the RM's uid, and the area is sent trimmed.
        new ApiRequest<ApiResponse>(this)
                .put("method", "updateRMVisit")
                .put("app_name", Utils.constant.APP_NAME)
                .put("rm_user_id", Utils.getPreferences(this).getString("rm_user_id", ""))
                .put("token", Utils.getPreferences(this).getString("token", ""))
                .put("attendance_id", Utils.getPreferences(this).getString("attendance_id", ""))
                .put("rm_visit_child_id", rm.uid)
                .put("rm_visit_area", areaS)
                .setResponse(ApiResponse.class)
                .setCallback(new ApiRequest.callback<ApiResponse>() {
                    @Override
                    public void onSuccess(ApiResponse result) {
                        progress.dismiss();
                        // "success" shows the server's description and closes the activity. Code
                        // "404" is treated as an expired session. Anything else offers a retry
                        // with the server's text.
                        if (result.status.equals("success")) {
                            Toast.makeText(FieldVisitActivity.this, result.description, Toast.LENGTH_LONG).show();
                            finish();
                        } else if (result.code.equals("404")) {
                            Utils.onSessionExpired(FieldVisitActivity.this);
                        } else {
                            Snackbar.make(view, result.description, Snackbar.LENGTH_INDEFINITE)
                                    .setAction("RETRY", view1 -> submitDetails(view))
                                    .show();
                        }
                    }

                    @Override
                    public void onFailure() {
                        // A transport failure dismisses the progress bar and offers a full retry.
                        progress.dismiss();

                        Snackbar.make(view, R.string.error_submit, Snackbar.LENGTH_INDEFINITE)
                                .setAction("RETRY", view1 -> submitDetails(view))
                                .show();
                    }
                }).send();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the activity; the event still goes on to the superclass.
        if (item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }
}
