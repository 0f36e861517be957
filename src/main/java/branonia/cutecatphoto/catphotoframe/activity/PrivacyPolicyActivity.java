/*
 * Loads AppUtils.privacyUrl into a full-screen WebView built in code rather than from a layout.
 */
package branonia.cutecatphoto.catphotoframe.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import unnamed.AppUtils;

/** Shows the privacy policy page of the cached splash data. */
public class PrivacyPolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // A plain WebViewClient keeps followed links inside this view instead of handing them to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(AppUtils.privacyUrl);
    }
}
