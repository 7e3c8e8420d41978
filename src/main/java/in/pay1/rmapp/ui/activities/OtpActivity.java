/*
 * Verifies a six-digit one-time password for the mobile number and user id passed in by the
 * launching intent, then signs the user in. A tap on verify checks the input and the network, then
 * asks LocationHelper for a location. The code is sent through ApiRequest, with device and
 * position data, only when that location is non-null. On success the token and ids go into shared
 * preferences and MainActivity replaces the task; every failure path ends in a snackbar. Resend
 * makes a separate request with the same number and id, and location permission and settings
 * results must be forwarded to the helper for its callback to fire.
 */
package in.pay1.rmapp.ui.activities;

import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;

import in.pay1.rmapp.R;
import in.pay1.rmapp.network.ApiRequest;
import in.pay1.rmapp.network.response.OtpResponse;
import in.pay1.rmapp.utilities.LocationHelper;
import in.pay1.rmapp.utilities.Pay1ProgressBar;
import in.pay1.rmapp.utilities.Utils;

public class OtpActivity extends AppCompatActivity
{
	/**
	 * Taken from the intent extras "mobile" and "rm_user_id" and sent unchanged with both verify
	 * and resend; they stay null if the extras are missing.
	 */
	private String phone, rmId;
	private TextInputEditText otpBox;
	private Pay1ProgressBar progress;
	private LocationHelper mLocationHelper;
	private Button verifyButton;
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_otp );
		
		phone = getIntent().getStringExtra( "mobile" );
		rmId = getIntent().getStringExtra( "rm_user_id" );
		
		otpBox = findViewById( R.id.editText3 );
		verifyButton = findViewById( R.id.otpVerifyButton );
		
		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP )
			findViewById( R.id.otpVerifyButton ).setBackgroundColor( getResources().getColor( R.color.colorPrimary ) );
		
		progress = new Pay1ProgressBar( this );
		mLocationHelper = new LocationHelper( this );
	}
	
	/**
	 * Accepts text whose trimmed length is six and whose first six characters are digits: "123456"
	 * passes, "12a456" fails at index 2 and "12345" fails on length.
	 */
	public boolean validateOTP()
	{
		String otp = otpBox.getText().toString();
		if( otp.trim().length() != 6 )
			return false;
		for( int i = 0;i < 6;i++ )
			if( !Character.isDigit( otp.charAt( i ) ) )
				return false;
		return true;
	}
	
	public void onClickVerify( View view )
	{
		// The spinner is shown before validation, so each path out of this method either dismisses
		// it here or leaves it to the location and request callbacks to dismiss.
		progress.show();
		if( !validateOTP() )
		{
			progress.dismiss();
			Snackbar.make( view, R.string.error_otp, Snackbar.LENGTH_INDEFINITE ).show();
		}
		else
		{
			if( !Utils.isNetworkAvailable( this ) )
			{
				progress.dismiss();
				Snackbar.make( view, R.string.error_network, Snackbar.LENGTH_INDEFINITE ).show();
			}
			else
			{
				String message = "Location access is required to verify otp.";
				mLocationHelper.getLocation( message, "Press OK to go to Settings to enable the location permission of RmApp", message, new LocationHelper.callback()
				{
					@Override
					public void onLocationUpdate( Location location, int status )
					{
						// A null location means no fix was obtained, so the request is never sent
						// and the user sees the verify error instead.
						if( location == null )
							onVerifyFailed();
						else
							verifyStepTwo( location );
					}
				} );
			}
		}
	}
	
	public void verifyStepTwo( Location location )
	{
		// The OTP is read from the box again here, so it is the text present when the location
		// arrives; gcm_reg_id falls back to an empty string when none has been stored.
		new ApiRequest( this ).put( "method", "verifyOTPAuthenticate" ).put( "app_name", Utils.constant.APP_NAME )
							  .put( "mobile", phone ).put( "otp", otpBox.getText().toString() )
							  .put( "rm_user_id", rmId ).put( "gcm_reg_id", Utils.getPreferences( this ).getString( "gcm_reg_id", "" ) )
							  .put( "uuid", Utils.getUUID( this ) ).put( "latitude", location.getLatitude() )
							  .put( "longitude", location.getLongitude() ).put( "version_code", Utils.constant.APP_VERSION )
							  .put( "device_name", Build.MANUFACTURER + "_" + Build.MODEL ).put( "device_type", "android" )
							  .setResponse( OtpResponse.class ).setCallback( new ApiRequest.callback<OtpResponse>()
		{
			@Override
			public void onSuccess( OtpResponse response )
			{
				progress.dismiss();
				// Only the exact status "success" signs in; any other status shows the server's
				// description and keeps the user on this screen.
				if( response.status.equals( "success" ) )
				{
					Toast.makeText( OtpActivity.this, response.description, Toast.LENGTH_LONG ).show();
					// The token written here is what SplashActivity checks on later launches to
					// skip the login screen.
					Utils.getPreferences( OtpActivity.this ).edit().putString( "token", response.token ).putString( "mobile", phone )
						 .putString( "rm_user_id", rmId ).putString( "login_id", response.login_id ).apply();
					Intent i = new Intent( OtpActivity.this, MainActivity.class );
					// Clearing the task removes this screen and those before it, so back from
					// MainActivity does not return to OTP entry.
					i.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK );
					startActivity( i );
				}
				else
					Snackbar.make( verifyButton, response.description, Snackbar.LENGTH_INDEFINITE ).show();
			}
			
			@Override
			public void onFailure()
			{
				progress.dismiss();
				onVerifyFailed();
			}
		} ).send();
	}
	
	/**
	 * Needs no OTP input and no location; the server's description or a fixed resend error is
	 * shown in a snackbar.
	 */
	public void resendOtp( final View view )
	{
		if( !Utils.isNetworkAvailable( this ) )
			Snackbar.make( view, R.string.error_network, Snackbar.LENGTH_INDEFINITE ).show();
		else
		{
			new ApiRequest( this ).put( "method", "resendOTPAuthenticate" ).put( "app_name", Utils.constant.APP_NAME )
								  .put( "mobile", phone ).put( "rm_user_id", rmId ).setResponse( OtpResponse.class )
								  .setCallback( new ApiRequest.callback<OtpResponse>()
			{
				@Override
				public void onSuccess( OtpResponse response )
				{
					Snackbar.make( view, response.description, Snackbar.LENGTH_INDEFINITE ).show();
				}
				
				@Override
				public void onFailure()
				{
					Snackbar.make( view, R.string.error_resend_otp, Snackbar.LENGTH_INDEFINITE ).show();
				}
			} ).send();
		}
	}
	
	/**
	 * Shared end of the verify failures, reached from a missing location and from a failed
	 * request; it dismisses the spinner itself so callers need not.
	 */
	public void onVerifyFailed()
	{
		progress.dismiss();
		Snackbar.make( verifyButton, R.string.error_verify_otp, Snackbar.LENGTH_INDEFINITE ).show();
	}
	
	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );
		// Only the helper's settings request code is forwarded; other results are left to the
		// superclass.
		if( requestCode == LocationHelper.REQUEST_LOCATION_SETTINGS )
			mLocationHelper.onActivityResult( requestCode, resultCode, data );
	}
	
	@Override
	public void onRequestPermissionsResult( int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults )
	{
		if( requestCode == LocationHelper.REQUEST_LOCATION_PERMISSION )
			mLocationHelper.onRequestPermissionsResult( requestCode, permissions, grantResults );
	}
}
