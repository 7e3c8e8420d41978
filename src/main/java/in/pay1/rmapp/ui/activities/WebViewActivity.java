/*
 * A toolbar screen that shows one page in a WebView; onCreate reads both intent extras, setting
 * one as the action bar title and loading the other, and the up arrow closes the screen.
 */
package in.pay1.rmapp.ui.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import in.pay1.rmapp.R;

/**
 * Shows the web page given by the URL extra under the TITLE extra.
 */
public class WebViewActivity extends AppCompatActivity {

    /**
     * Intent extra keys that callers set; both values are read with getStringExtra, so they must
     * be put as strings.
     */
    public static final String TITLE = "title";
    public static final String URL = "url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns this toolbar only after the setSupportActionBar call above,
        // so these lines must stay after it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra(TITLE));

        WebView webView = findViewById(R.id.web_view);
        // Links open inside this screen rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(URL));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow just finishes this screen, returning to whichever screen started it.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
