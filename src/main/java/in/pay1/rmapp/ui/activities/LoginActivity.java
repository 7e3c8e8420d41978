/*
 * Signs a relationship manager in by mobile number and password, tagging the request with the
 * device's current location. login validates the fields, checks the network, then asks
 * LocationHelper for a location; its callback calls getAuthentication, which posts an
 * "authenticate" request. Depending on the response, it stores the session and opens the main
 * screen or returns to the caller, or it opens the OTP screen. The from extra decides whether
 * success finishes with a result or starts a fresh task, and whether back is allowed. The progress
 * dialog shown at the start of login is dismissed again in each branch that ends the attempt.
 */
package in.pay1.rmapp.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import in.pay1.rmapp.R;
import in.pay1.rmapp.core.ApplicationPreference;
import in.pay1.rmapp.network.ApiRequest;
import in.pay1.rmapp.network.response.LoginResponse;
import in.pay1.rmapp.utilities.LocationHelper;
import in.pay1.rmapp.utilities.Pay1ProgressBar;
import in.pay1.rmapp.utilities.Utils;

public class LoginActivity extends AppCompatActivity {

    /**
     * Values for the "from" extra. OUTSIDE is also assumed when the intent carries no extras at
     * all.
     */
    public static final int OUTSIDE = 112;
    public static final int SESSION_EXPIRED = 113;
    public static final int LOGOUT = 114;
    private final String TAG = this.getClass().getName();
    private Button loginButton;
    private TextInputEditText mobileBox, passwordBox;
    /**
     * Records which of OUTSIDE, SESSION_EXPIRED or LOGOUT started this screen. It picks the
     * success path and decides whether back is blocked.
     */
    private int from;
    /**
     * The number actually sent to the server, kept so onSuccess can store it and pass it to the
     * OTP screen.
     */
    private String phone;
    private Pay1ProgressBar progress;
    private LocationHelper mLocationHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        loginButton = (Button) findViewById(R.id.login);
        mobileBox = (TextInputEditText) findViewById(R.id.editText);
        passwordBox = (TextInputEditText) findViewById(R.id.editText2);
        mLocationHelper = new LocationHelper(this);
        if (getIntent().getExtras() != null) {
            // getInt yields 0 when extras exist but lack "from", so such a launch matches none of
            // the constants and behaves like a normal login.
            from = getIntent().getExtras().getInt("from");
        } else {
            from = OUTSIDE;
        }
        // The indefinite snackbar stays visible, telling the user why they were sent back to this
        // screen.
        if (from == SESSION_EXPIRED) {
            Snackbar snackbar = Snackbar
                    .make(loginButton, R.string.error_session_expired, Snackbar.LENGTH_INDEFINITE);
            snackbar.show();
        }
        progress = new Pay1ProgressBar(this);
        setUI();

        // A mobile stored from an earlier login locks the field to that number and uses the stored
        // name as the hint. Without one, the field stays editable and the method ends here.
        String mobile = Utils.getPreferences(LoginActivity.this).getString("mobile", null);
        if (mobile == null) return;
        TextInputLayout hint = (TextInputLayout) findViewById(R.id.loginHint);
        hint.setHint(Utils.getPreferences(LoginActivity.this)
                .getString("name", getString(R.string.relationship_manager)));
        mobileBox.setText(mobile);
        mobileBox.setFocusable(false);
        mobileBox.setEnabled(false);
        mobileBox.setInputType(InputType.TYPE_NULL);
        mobileBox.setCursorVisible(false);
        mobileBox.setKeyListener(null);
    }

    /**
     * Returns false and marks the offending fields with errors; a stored mobile, when present, is
     * checked instead of the field text. For example, "98765 4321" trims to 10 characters but
     * fails at the space at index 5, while " 9876543210 " passes because only its trimmed form is
     * checked. Errors are set or cleared on every call, so stale errors disappear after a
     * correction.
     */
    public boolean validateLoginCredentials() {

        boolean valid = true;
        String mobile = Utils.getPreferences(this).getString("mobile", null);
        if (mobile==null) mobile = mobileBox.getText().toString();
        String password = passwordBox.getText().toString();

        if (mobile.trim().length() == 0) {
            mobileBox.setError(getString(R.string.error_field_required));
            valid = false;
        } else if (mobile.trim().length() != 10) {
            mobileBox.setError(getString(R.string.error_mobile_number_invalid));
            valid = false;
        } else {

            for (int i = 0; i < 10; i++) {
                if (!Character.isDigit(mobile.trim().charAt(i))) {
                    mobileBox.setError(getString(R.string.error_mobile_number_invalid));
                    valid = false;
                    break;
                }
            }
            // The error is cleared only when all ten characters are digits, so the error set
            // inside the loop survives the break.
            if (valid)
                mobileBox.setError(null);
        }

        if (password.length() == 0) {
            passwordBox.setError(getString(R.string.error_field_required));
            valid = false;
        } else {
            passwordBox.setError(null);
        }

        return valid;
    }

    public void login(View v) {
        // Shown before validation so the user gets feedback at once; each early return below
        // dismisses it.
        progress.show();
        if (!validateLoginCredentials()) {
            progress.dismiss();
            return;
        }

        if (!Utils.isNetworkAvailable(this)) {
            progress.dismiss();
            Snackbar snackbar = Snackbar
                    .make(v, R.string.error_network, Snackbar.LENGTH_INDEFINITE);
            snackbar.show();
            return;
        }

        // The three strings are the messages the helper shows when the location permission is
        // missing. The lambda runs once a location or an error code is available.
        mLocationHelper.getLocation(
                "Location access is required to log into the app.",
                "Press OK to go to Settings to enable the location permission of RmApp",
                "Location access is required to log into the app.",
                (location, errorCode) -> {
                    // A mock location gets its own message; any other failure to get a location
                    // falls back to the generic login error.
                    if (location == null) {
                        if (errorCode == LocationHelper.STATUS_MOCK_LOCATION) {
                            progress.dismiss();
                            Snackbar snackbar = Snackbar
                                    .make(loginButton, R.string.error_mock_location, Snackbar.LENGTH_INDEFINITE);
                            snackbar.show();
                        } else {
                            onLoginFailed();
                        }
                    } else {
                        getAuthentication(location);
                    }
                });

    }

    public void getAuthentication(Location location) {
        // Follows the same preference-first rule as validation, and trims the field text here so
        // surrounding spaces never reach the server.
        phone = Utils.getPreferences(LoginActivity.this).getString("mobile", null);
        if (phone == null) phone = mobileBox.getText().toString().trim();
        String password = passwordBox.getText().toString();
        new ApiRequest<LoginResponse>(this).put("method", "authenticate")
                .put("app_name", Utils.constant.APP_NAME)
                .put("mobile", phone)
                .put("password", password)
                .put("version_code", Utils.constant.APP_VERSION)
                .put("uuid", Utils.getUUID(this))
                .put("latitude", location.getLatitude())
                .put("longitude", location.getLongitude())
                .setResponse(LoginResponse.class)
                .setCallback(new ApiRequest.callback<LoginResponse>() {
                    @Override
                    public void onSuccess(LoginResponse response) {
                        progress.dismiss();
                        loginButton.setEnabled(true);
                        // Status "success" means the user is logged in; the token and ids are
                        // saved under the preference keys that other screens read.
                        if (response.status.equals("success")) {
                            Toast toast = Toast.makeText(LoginActivity.this, response.description, Toast.LENGTH_LONG);
                            toast.show();

                            Utils.getPreferences(LoginActivity.this)
                                    .edit()
                                    .putString("rm_user_id", response.rm_user_id)
                                    .putString("token", response.token)
                                    .putString("mobile", phone)
                                    .putString("login_id", response.login_id)
                                    .putString("name", response.name)
                                    .putString("parent_rm_id", response.parent_rm_id)
                                    .apply();

                            // Drops any cached service list so it is fetched again for the account
                            // that just logged in.
                            ApplicationPreference.with("userDetails")
                                    .remove("serviceList")
                                    .save();

                            // After a session expiry this screen finishes with RESULT_OK for the
                            // activity that started it. Otherwise MainActivity starts in a new
                            // task with the back stack cleared, so back does not return to login.
                            if (from == SESSION_EXPIRED) {
                                Intent returnIntent = new Intent();
                                setResult(Activity.RESULT_OK, returnIntent);
                                finish();
                            } else {
                                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }

                        } else if (response.code.equals("101")) {
                            // Code "101" on a non-success status sends the user to OTP
                            // verification. Only the name and parent id are saved here, not the
                            // token; the mobile and user id travel as extras.
                            Toast toast = Toast.makeText(LoginActivity.this, response.description, Toast.LENGTH_LONG);
                            toast.show();
                            Utils.getPreferences(LoginActivity.this)
                                    .edit()
                                    .putString("name", response.name)
                                    .putString("parent_rm_id", response.parent_rm_id)
                                    .apply();

                            Intent intent = new Intent(LoginActivity.this, OtpActivity.class);
                            intent.putExtra("mobile", phone);
                            intent.putExtra("rm_user_id", response.rm_user_id);
                            startActivity(intent);
                        } else {
                            // Any other response shows the server's description in an indefinite
                            // snackbar and leaves the user on this screen.
                            Snackbar snackbar = Snackbar
                                    .make(loginButton, response.description, Snackbar.LENGTH_INDEFINITE);
                            snackbar.show();
                        }
                    }

                    @Override
                    public void onFailure() {
                        progress.dismiss();
                        onLoginFailed();
                    }
                }).send();
    }

    /**
     * Called from both the location callback and the request's onFailure. It dismisses the
     * progress dialog itself before showing the generic error.
     */
    public void onLoginFailed() {
        progress.dismiss();
        Snackbar s = Snackbar.make(loginButton, R.string.error_login, Snackbar.LENGTH_INDEFINITE);
        s.show();
        Log.d(TAG, "onLoginFailed");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the helper's location-settings request is forwarded; other request codes reach the
        // superclass alone.
        if (requestCode == LocationHelper.REQUEST_LOCATION_SETTINGS) {
            mLocationHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results with the helper's request code are handed to it; results with any
        // other code are not handled here.
        if (requestCode == LocationHelper.REQUEST_LOCATION_PERMISSION) {
            mLocationHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Builds the consent line from plain text and two clickable spans, each opening
     * WebViewActivity with a title and a page address.
     */
    private void setUI() {
        SpannableString termsSpan = new SpannableString("Terms and conditions");
        SpannableString privacySpan = new SpannableString("Privacy Policy.");

        ClickableSpan termsClick = new ClickableSpan() {
            @Override
            public void onClick(View v) {
                Intent privacyIntent = new Intent(LoginActivity.this, WebViewActivity.class);
                privacyIntent.putExtra(WebViewActivity.TITLE, "Terms and Conditions");
                privacyIntent.putExtra(WebViewActivity.URL, "https://app.example/terms-and-conditions");
                startActivity(privacyIntent);
            }
        };

        ClickableSpan privacyClick = new ClickableSpan() {
            @Override
            public void onClick(View v) {
                Intent privacyIntent = new Intent(LoginActivity.this, WebViewActivity.class);
                privacyIntent.putExtra(WebViewActivity.TITLE, "Privacy Policy");
                privacyIntent.putExtra(WebViewActivity.URL, "https://app.example/privacy-policy");
                startActivity(privacyIntent);
            }
        };

        termsSpan.setSpan(termsClick, 0, termsSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacySpan.setSpan(privacyClick, 0, privacySpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView tncText = (TextView) findViewById(R.id.tncText);
        tncText.setText("By logging in, you agree to the ");
        tncText.append(termsSpan);
        tncText.append(" and ");
        tncText.append(privacySpan);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
        tncText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onBackPressed() {
        // Back is ignored after a session expiry, so the user can only leave this screen by
        // logging in, which returns a result.
        if (from == SESSION_EXPIRED) return;
        super.onBackPressed();
    }
}
