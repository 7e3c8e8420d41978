/*
 * Collects a free-text comment and a task kind from a spinner and posts them to the server as a
 * "feedback" request. onCreate binds the views and the progress dialog. submitDetails validates
 * the comment, checks the network, turns the spinner text into a numeric type and sends the
 * request through ApiRequest. On success it shows the server's description and closes. A "404"
 * code hands off to Utils.onSessionExpired, and any other outcome shows an indefinite snackbar
 * whose RETRY action calls submitDetails again with the same view.
 */
package in.pay1.rmapp.ui.activities.tasks;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;

import in.pay1.rmapp.R;
import in.pay1.rmapp.network.ApiRequest;
import in.pay1.rmapp.network.response.ApiResponse;
import in.pay1.rmapp.utilities.Pay1ProgressBar;
import in.pay1.rmapp.utilities.Utils;

public class OtherTaskActivity extends AppCompatActivity{

    private TextInputEditText comments;
    private Spinner spinTask;
    private Pay1ProgressBar progress;
    /**
     * Numeric kind sent as "type": 2 for "Other Task" and 1 for "Feedback". As a field it starts
     * at 0 and keeps the last value set if the spinner text matches neither label.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_task);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progress = new Pay1ProgressBar(this);
        comments = (TextInputEditText)findViewById(R.id.comments);
        spinTask = (Spinner)findViewById(R.id.spinType);
        Button submit = (Button)findViewById(R.id.button_submit);

        //noinspection deprecation
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            submit.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

    }

    public void submitDetails(final View view){

        // The text is trimmed before it is sent. A true result from validateRequiredField ends the
        // submission before anything is shown or sent.
        final String comment=comments.getText().toString().trim();

        if(Utils.validateRequiredField(this, comments))
            return;

        // The dialog is shown before the network check, so the offline branch has to dismiss it
        // itself.
        progress.show();

        if(!Utils.isNetworkAvailable(this)){
            Snackbar.make(view, R.string.error_network, Snackbar.LENGTH_INDEFINITE)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view1) {
                            // Retry re-runs the whole method with the original view, so validation
                            // and the network check are repeated.
                            submitDetails(view);
                        }
                    })
                    .show();
            progress.dismiss();
            return;
        }

        // Matching is on the displayed spinner text, so renaming a spinner entry changes which
        // type is sent.
        if(spinTask.getSelectedItem().toString().equals("Other Task")) {
            type = 2;
        }else if(spinTask.getSelectedItem().toString().equals("Feedback")){
            type=1;
        }

        // rm_user_id and token are read from preferences and fall back to empty strings when
        // absent.
        new ApiRequest<ApiResponse>(this)
            .put("method", "feedback")
            .put("app_name", Utils.constant.APP_NAME)
            .put("rm_user_id", Utils.getPreferences(this).getString("rm_user_id",""))
            .put("feedback", comment)
            .put("type", type)
            .put("token", Utils.getPreferences(this).getString("token",""))
            .setResponse(ApiResponse.class)
            .setCallback(new ApiRequest.callback<ApiResponse>() {
                @Override
                public void onSuccess(ApiResponse response) {
                    progress.dismiss();
                    // status is checked before code, so a "success" reply closes the screen
                    // whatever its code.
                    if (response.status.equals("success")){
                        Toast.makeText(OtherTaskActivity.this, response.description, Toast.LENGTH_LONG).show();
                        finish();
                    }
                    else if (response.code.equals("404"))
                        Utils.onSessionExpired(OtherTaskActivity.this);
                    else {
                        Snackbar.make(view, response.description, Snackbar.LENGTH_INDEFINITE)
                                .setAction("RETRY", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view1) {
                                        submitDetails(view);
                                    }
                                })
                                .show();
                    }
                }

                @Override
                public void onFailure() {
                    progress.dismiss();
                    Snackbar.make(view, R.string.error_submit, Snackbar.LENGTH_INDEFINITE)
                            .setAction("RETRY", new View.OnClickListener() {
                                @Override
                                public void onClick(View view1) {
                                    submitDetails(view);
                                }
                            })
                            .show();
                }
            }).send();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow simply closes this screen.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
