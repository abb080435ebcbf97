/*
 * Shows the page at Glob.privacy_link in a WebView with JavaScript enabled, and reports load
 * errors as a toast carrying the error description. Its WebViewClient keeps http and https
 * navigation inside the view and sends other schemes to outside apps.
 */
package com.zennotec.hdvideodownloader.Activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zennotec.hdvideodownloader.R;
import com.zennotec.hdvideodownloader.Utils.Glob;

public class WebActivity extends AppCompatActivity {

    private WebView webPrivacyPolicy;

    @Override
    public void onBackPressed() {
        // Back closes the activity at once rather than stepping back through pages opened in the
        // WebView.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        webPrivacyPolicy = (WebView) findViewById(R.id.webPrivacyPolicy);
        WebSettings webSettings = webPrivacyPolicy.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webPrivacyPolicy.setWebViewClient(new WebViewClient() {
            // This is the older overload that takes an int error code and the failing URL.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                Toast.makeText(WebActivity.this, description, Toast.LENGTH_SHORT).show();
            }


            // non-web schemes are handed to an external app
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // http and https links stay inside the WebView. Any other scheme, such as mailto:,
                // is opened with ACTION_VIEW; if no app can handle it, the page stays as it is.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        // Loading starts only after the client is set, so the first page's errors and links
        // already go through it.
        webPrivacyPolicy.loadUrl(Glob.privacy_link);

    }
}
