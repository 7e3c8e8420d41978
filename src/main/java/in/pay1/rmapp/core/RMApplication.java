/*
 * Sets up app-wide services when the process starts: application preferences, then multidex
 * support, then Firebase, all after the base class's own setup.
 */
package in.pay1.rmapp.core;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.firebase.FirebaseApp;

public class RMApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationPreference.init(this);
        MultiDex.install(this);
        FirebaseApp.initializeApp(this);
    }
}
