/*
 * Drives one first-run launch under Robolectric with native drawing. The splash is built and
 * resumed, and its permission prompt is answered by granting all three permissions and feeding
 * back a matching result. The looper is then advanced past the splash delay, and the activity it
 * started is run and checked to be LoginActivity. The reached screen is dumped twice: as a flat
 * list of visible texts and hints, and as a full-size PNG.
 */
package in.pay1.rmapp;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.pay1.rmapp.ui.activities.LoginActivity;
import in.pay1.rmapp.ui.activities.SplashActivity;
import in.pay1.rmapp.utilities.PermissionHelper;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: opens the app at its launcher as a user does, against the API stand-in, lets the
 * splash pass, prints the screen it reaches with its texts and writes target/start.png.
 * Run with: mvn -B test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        System.out.println("API stand-in at " + api.url());
        SplashActivity splash = launch(SplashActivity.class, null);
        // First run: the splash asks for location and phone; the user allows.
        String[] asked = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE};
        // Granting in the shadow first makes later checkSelfPermission calls, such as
        // PermissionHelper.checkPermissions, agree with the result fed in below.
        shadowOf(splash.getApplication()).grantPermissions(asked);
        // No system prompt is shown, so the answer is delivered by hand with code 116, the only
        // code PermissionHelper's handler acts on.
        splash.onRequestPermissionsResult(PermissionHelper.REQUEST_PERMISSIONS, asked, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        splashPasses();
        Activity screen = next(LoginActivity.class);

        System.out.println("Screen: " + screen.getClass().getSimpleName());
        printTexts(screen.getWindow().getDecorView(), "  ");
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; without a target folder there, the stream
        // throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/start.png");
    }

    private static void printTexts(View view, String indent) {
        // A hidden or gone view is skipped with its whole subtree, even children marked visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView t = (TextView) view;
            // A null hint adds nothing, but any other hint, even an empty one, is appended and
            // makes the view print without text, so empty input fields still show.
            String hint = t.getHint() == null ? "" : " (hint: " + t.getHint() + ")";
            if (t.getText().length() > 0 || !hint.isEmpty()) {
                System.out.println(indent + view.getClass().getSimpleName() + ": " + t.getText() + hint);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children get the same indent, so the output stays flat at any depth.
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
