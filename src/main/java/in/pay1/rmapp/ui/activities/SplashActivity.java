/*
 * Shows the splash screen and asks for location and phone permissions on the very first launch.
 * After a 1.5 second delay it opens MainActivity when a token is stored, or LoginActivity
 * otherwise; the token is the one OtpActivity saves after a successful verification. Permission
 * results must come back through onRequestPermissionsResult to reach the helper's callback, which
 * continues to openLogin whatever the user chose.
 */
package in.pay1.rmapp.ui.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import in.pay1.rmapp.R;
import in.pay1.rmapp.utilities.PermissionHelper;
import in.pay1.rmapp.utilities.Utils;

public class SplashActivity extends AppCompatActivity
{
	private static final long SPLASH_TIME_OUT = 1500L;
	PermissionHelper mPermissionHelper;
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_splash );
		
		// The flag is cleared before the request is made, so the permission prompt is not tried
		// again on later launches even if the user leaves mid-prompt.
		if( Utils.getPreferences( this ).getBoolean( "isFirstTime", true ) )
		{
			Utils.getPreferences( this ).edit().putBoolean( "isFirstTime", false ).apply();
			askPermissions();
		}
		else
			openLogin();
	}
	
	public void askPermissions()
	{
		// Fine and coarse location plus CALL_PHONE are requested together; when
		// PermissionHelper.checkPermissions returns true, no request is made.
		final String[] permission = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE };
		if( !PermissionHelper.checkPermissions( this, permission ) )
		{
			mPermissionHelper = new PermissionHelper( this );
			mPermissionHelper.getPermissions( permission, new PermissionHelper.callback()
			{
				@Override
				public void onPermissionRequested( boolean isGranted )
				{
					// Login continues whether or not the permissions were granted.
					openLogin();
				}
			} );
		}
		else
			openLogin();
	}
	
	public void openLogin()
	{
		Handler handler = new Handler();
		// A missing token reads as the default "noToken", which sends the user to login with
		// "from" set to LoginActivity.OUTSIDE.
		if( Utils.getPreferences( this ).getString( "token", "noToken" ).equals( "noToken" ) )
			handler.postDelayed( new Runnable()
			                     {
				                     @Override
				                     public void run()
				                     {
					                     Intent mainIntent = new Intent( SplashActivity.this.getApplicationContext(), LoginActivity.class );
					                     mainIntent.putExtra( "from", LoginActivity.OUTSIDE );
					                     // Both targets start with a cleared task, so back never
					                     // returns to the splash screen.
					                     mainIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK );
					                     startActivity( mainIntent );
				                     }
			                     }, SPLASH_TIME_OUT
			);
		else
			handler.postDelayed( new Runnable()
			                     {
				                     @Override
				                     public void run()
				                     {
					                     Intent mainIntent = new Intent( SplashActivity.this.getApplicationContext(), MainActivity.class );
					                     mainIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK );
					                     startActivity( mainIntent );
				                     }
			                     }, SPLASH_TIME_OUT
			);
	}
	
	@Override
	public void onRequestPermissionsResult( int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults )
	{
		if( requestCode == PermissionHelper.REQUEST_PERMISSIONS )
			mPermissionHelper.onRequestPermissionsResult( requestCode, permissions, grantResults );
	}
}
