/*
 * Lets the user switch on device location settings with one button and grant location permissions
 * with another, each outcome shown as a toast. The first button checks the shared high-accuracy
 * LocationRequest against current settings through the Play Services settings client. When the
 * problem is resolvable, it opens the system dialog, whose answer arrives in onActivityResult. The
 * second button goes through PermissionHelper, which needs onRequestPermissionsResult forwarded to
 * report back.
 */
package in.pay1.rmapp.ui.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.Task;

import in.pay1.rmapp.R;
import in.pay1.rmapp.utilities.PermissionHelper;

public class PopupActivity extends AppCompatActivity
{
	/**
	 * Static, so it is built by the first onCreate in the process and reused by later instances:
	 * updates every 500 ms at high accuracy.
	 */
	public static LocationRequest mLocationRequest;
	private PermissionHelper mPermissionHelper;
	public static final int REQUEST_CHECK_LOCATION_SETTINGS = 108;
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_popup );
		Toolbar toolbar = findViewById( R.id.toolbar4 );
		setSupportActionBar( toolbar );
		// An optional "title" extra replaces the default activity title.
		final String title = getIntent().getStringExtra( "title" );
		if( title != null ) setTitle( title );
		if( mLocationRequest == null )
			createLocationRequest();
		mPermissionHelper = new PermissionHelper( this );
	}
	
	public void onClickOne( View view )
	{
		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest( PopupActivity.mLocationRequest );
		Task<LocationSettingsResponse> task = LocationServices.getSettingsClient( this ).checkLocationSettings( builder.build() );
		task.addOnSuccessListener( response -> Toast.makeText( this, "Location setting is switched on", Toast.LENGTH_LONG ).show() );
		task.addOnFailureListener( e -> {
			// Only resolvable failures open the dialog; other failures, and any exception from
			// starting it, leave the screen without a message.
			if( e instanceof ResolvableApiException )
			{
				ResolvableApiException resolvable = ( ResolvableApiException ) e;
				try
				{
					// The user's choice returns to onActivityResult under
					// REQUEST_CHECK_LOCATION_SETTINGS.
					resolvable.startResolutionForResult( this, REQUEST_CHECK_LOCATION_SETTINGS );
				}
				catch( Exception sendEx )
				{
				}
			}
		} );
	}
	
	public void onClickTwo( View view )
	{
		// Coarse and fine location are requested together, with a rationale text and a settings
		// prompt handed to the helper.
		String permissions[] = new String[]{ Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION };
		mPermissionHelper.getPermissions( permissions, "Location access is required for proper functioning of the app.", "Press OK to go to Settings to enable the location permission of RmApp", new PermissionHelper.callback()
		{
			@Override
			public void onPermissionRequested( boolean isGranted )
			{
				if( isGranted )
					Toast.makeText( PopupActivity.this, "Location permission granted", Toast.LENGTH_LONG ).show();
				else
					Toast.makeText( PopupActivity.this, "Location permission denied", Toast.LENGTH_LONG ).show();
			}
		} );
	}
	
	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );
		if( requestCode == REQUEST_CHECK_LOCATION_SETTINGS )
		{
			// RESULT_OK means the dialog turned location on and RESULT_CANCELED means the user
			// declined; any other code shows nothing.
			if( resultCode == RESULT_OK )
				Toast.makeText( PopupActivity.this, "Location setting is switched on", Toast.LENGTH_LONG ).show();
			else if( resultCode == RESULT_CANCELED )
				Toast.makeText( PopupActivity.this, "Location setting is switched off", Toast.LENGTH_LONG ).show();
		}
	}
	
	protected void createLocationRequest()
	{
		mLocationRequest = new LocationRequest();
		mLocationRequest.setInterval( 500 );
		mLocationRequest.setFastestInterval( 500 );
		mLocationRequest.setPriority( LocationRequest.PRIORITY_HIGH_ACCURACY );
	}
	
	@Override
	public void onRequestPermissionsResult( int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults )
	{
		// Results for other request codes are ignored.
		if( requestCode == PermissionHelper.REQUEST_PERMISSIONS )
			mPermissionHelper.onRequestPermissionsResult( requestCode, permissions, grantResults );
	}
}
