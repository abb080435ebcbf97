/*
 * Hosts an in-app web browser with an address field, a go button, and one button that toggles
 * between stop and reload. Typed text passes through checkUrl, which makes it a loadable address
 * or a search. The WebViewClient then routes navigations and resources: addresses containing
 * youtube are replaced by the bundled welcome page, and links with listed media or document
 * extensions go by explicit intent to a download activity. The download flag lets the next routed
 * callback after such a hand-off pass through once. The action button's tag, "stop" or "reload",
 * records its icon and what a tap does.
 */
package com.zennotec.hdvideodownloader.Fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zennotec.hdvideodownloader.R;

public class BrowserFragment extends Fragment {


    private SharedPreferences settings;
    private String homeString;
    private Boolean javascript;
    EditText url;
    private String previosUrl;
    ProgressBar progressBar;
    public WebView mWebView;
    private ImageView go;
    ImageView action;
    String PACKAGE_NAME;
    /**
     * Set true right after a hand-off to the download activity. The next shouldOverrideUrlLoading
     * or onLoadResource call sees it, clears it, and lets that one URL through without routing.
     */
    boolean download = false;

    private String checkUrl(String inputUrl) {
        Log.i("URL START - ", inputUrl);
        action.setTag("stop");
        action.setImageResource(R.drawable.main_stop);
        if (inputUrl.toLowerCase().contains("http://") || inputUrl.toLowerCase().contains("https://") || inputUrl.toLowerCase().contains("file:///android_res/raw/welcome.html")) {
            url.setText(inputUrl);
        } else {
                if (inputUrl.toLowerCase().contains("www.")) {
                    inputUrl = "http://" + inputUrl;
                } else {
                    inputUrl = "http://www.google.com/search?q=" + Uri.encode(inputUrl);
                }
            // YouTube is not browsed; the local welcome page is shown instead
            if(inputUrl.toLowerCase().contains("youtube")){
                inputUrl="file:///android_res/raw/welcome.html";

            }
            url.setText(inputUrl);
        }
        Log.i("URL END - ", inputUrl);
        return inputUrl;

    }

    /**
     * Hides the keyboard, then loads whatever checkUrl makes of the address field.
     */
    @SuppressLint("WrongConstant")
    public void go() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        mWebView.loadUrl(checkUrl(url.getText().toString()));
        // This is read after checkUrl has rewritten the field, so it holds the final address
        // rather than the typed text.
        previosUrl = url.getText().toString();
        action.setTag("stop");
        action.setImageResource(R.drawable.main_stop);
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility", "SetJavaScriptEnabled"})
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view =  inflater.inflate(
                R.layout.tab_browser, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        mWebView = (WebView) view.findViewById(R.id.webView);
        settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        homeString = settings.getString("home", "file:///android_res/raw/welcome.html");
        // An empty stored home falls back to the welcome page, the same as a missing key.
        if (homeString.equals("")) {
            homeString = "file:///android_res/raw/welcome.html";
        }
        go = (ImageView) view.findViewById(R.id.button_go);
        go.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                go();
            }
        });


        action = (ImageView) view.findViewById(R.id.buttonRefresh);
        action.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                refreshOrStop();
            }
        });
        previosUrl = homeString;
        url = (EditText) view.findViewById(R.id.urlField);
        // action must already be assigned here, because checkUrl sets its tag and icon. checkUrl
        // also writes the field itself, so this setText repeats the same value.
        url.setText(checkUrl(homeString));
        url.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any other editor action is left to the default handling.
                if (actionId != EditorInfo.IME_ACTION_GO) {
                    return false;
                }
                go();
                return true;
            }
        });
        // The app's package name chooses the package part of the explicit intents sent to the
        // download activity.
        PACKAGE_NAME =getActivity().getPackageName();
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        // JavaScript stays on unless the stored preference turns it off.
        javascript = settings.getBoolean("javascript", true);
        if (javascript) {
            webSettings.setJavaScriptEnabled(true);
        } else {
            webSettings.setJavaScriptEnabled(false);
        }
        mWebView.setWebChromeClient(new WebChromeClient() {
            @SuppressLint("WrongConstant")
            public void onProgressChanged(WebView view, int progress) {
                // The bar is shown when a load starts and hidden again at 100 percent.
                if (progress < 100 && progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(progress);
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        mWebView.requestFocus(View.FOCUS_DOWN);
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // The WebView takes focus on a touch so text fields in the page can get the
                // keyboard, and returning false leaves the event to the WebView.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                            break;
                        }
                        break;
                }
                return false;
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {

            public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
                if (urlString.toLowerCase().contains("youtube")) {
                    // The welcome page is loaded instead and any pending pass is cleared. The
                    // method then returns true.
                    mWebView.loadUrl("file:///android_res/raw/welcome.html");
                    download = false;

                } else if (download) {
                    download = false;
                    return super.shouldOverrideUrlLoading(view, urlString);

                } else if (urlString.toUpperCase().contains(".MP4") || urlString.toUpperCase().contains(".3GP") || urlString.toUpperCase().contains(".PDF")
                        || urlString.toUpperCase().contains(".APK") || urlString.toUpperCase().contains(".MP3") || urlString.toUpperCase().contains(".APE")
                        || urlString.toUpperCase().contains(".AVI") || urlString.toUpperCase().contains(".WMV") || urlString.toUpperCase().contains(".WAV")
                        || urlString.toUpperCase().contains(".ASF") || urlString.toUpperCase().contains(".MPG") || urlString.toUpperCase().contains(".AMR")
                        || urlString.toUpperCase().contains(".OGG") || urlString.toUpperCase().contains(".OGA") || urlString.toUpperCase().contains(".OGV")
                        || urlString.toUpperCase().contains(".WMA") || urlString.toUpperCase().contains(".DOC") || urlString.toUpperCase().contains(".PPT")
                        || urlString.toUpperCase().contains(".PPS") || urlString.toUpperCase().contains(".PPX") || urlString.toUpperCase().contains(".XLS")
                        || urlString.toUpperCase().contains(".CHM") || urlString.toUpperCase().contains(".TXT") || urlString.toUpperCase().contains(".ZIP")
                        || urlString.toUpperCase().contains(".RAR") || urlString.toUpperCase().contains(".MKV") || urlString.toUpperCase().contains(".SWF")
                        || urlString.toUpperCase().contains(".FLV") || urlString.toUpperCase().contains(".PCS") || urlString.toUpperCase().contains(".MOV")) {

                    // downloadable file: hand it to the download activity
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(urlString), "video/*");
                    // When the package name equals android.support.v4 that package is used; any
                    // other name selects com.zennotec.hdvideodownloader.
                    if(PACKAGE_NAME.equals("android.support.v4")){
                        intent.setClassName("android.support.v4", "com.zennotec.hdvideodownloader.Activity.VideoDownloaderBrowserActivity");

                    }else{
                        intent.setClassName("com.zennotec.hdvideodownloader", "com.zennotec.hdvideodownloader.Activity.VideoDownloaderBrowserActivity");

                    }

                    startActivity(intent);
                    // The next shouldOverrideUrlLoading or onLoadResource call passes through once
                    // and clears this flag.
                    download = true;

                } else {
                    action.setTag("stop");
                    action.setImageResource(R.drawable.main_stop);
                    return super.shouldOverrideUrlLoading(view, urlString);
                }
                return true;
            }

            // A finished page whose address holds youtube is replaced by the welcome page. Any
            // other page updates the address field and switches the action button to reload, so
            // the next tap reloads.
            public void onPageFinished(WebView view, String urlString) {
                if(urlString.toLowerCase().contains("youtube")){
                   mWebView.loadUrl("file:///android_res/raw/welcome.html");

                }else{
                    url.setText(urlString);
                    action.setTag("reload");
                    action.setImageResource(R.drawable.main_refresh);

                }


            }

            public void onLoadResource(WebView view, String urlString) {
                if (download) {
                    download = false;
                    super.onLoadResource(view, urlString);
                }
                else if (!urlString.toUpperCase().contains(".MP4") || urlString.toUpperCase().endsWith(".ANI") || urlString.toUpperCase().endsWith(".BMP")
                        || urlString.toUpperCase().endsWith(".CAL") || urlString.toUpperCase().endsWith(".FAX") ||
                        urlString.toUpperCase().endsWith(".GIF") || urlString.toUpperCase().endsWith(".IMG") || urlString.toUpperCase().endsWith(".JBG") ||
                        urlString.toUpperCase().endsWith(".JPE") ||
                        urlString.toUpperCase().endsWith(".JPEG") ||
                        urlString.toUpperCase().endsWith(".JPG") ||
                        urlString.toUpperCase().endsWith(".MAC") ||
                        urlString.toUpperCase().endsWith(".PBM") ||
                        urlString.toUpperCase().endsWith(".PCD") ||
                        urlString.toUpperCase().endsWith(".PCX") ||
                        urlString.toUpperCase().endsWith(".PCT") ||
                        urlString.toUpperCase().endsWith(".PGM") ||
                        urlString.toUpperCase().endsWith(".PNG") ||
                        urlString.toUpperCase().endsWith(".PPM") ||
                        urlString.toUpperCase().endsWith(".PSD") ||
                        urlString.toUpperCase().endsWith(".RAS") ||
                        urlString.toUpperCase().endsWith(".TGA") ||
                        urlString.toUpperCase().endsWith(".TIFF") ||
                        urlString.toUpperCase().endsWith(".WMF")) {
                    action.setTag("stop");
                    action.setImageResource(R.drawable.main_stop);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(urlString), "video/*");
                    // Here only the app's own package name selects com.zennotec.hdvideodownloader;
                    // any other name selects android.support.v4.
                    if(PACKAGE_NAME.equals("com.zennotec.hdvideodownloader")){
                        intent.setClassName("com.zennotec.hdvideodownloader", "com.zennotec.hdvideodownloader.Activity.VideoDownloaderBrowserActivity");

                    }else{
                        intent.setClassName("android.support.v4", "com.zennotec.hdvideodownloader.Activity.VideoDownloaderBrowserActivity");

                    }
                    startActivity(intent);
                    download = true;
                }
            }
        });
        // The first load uses the field text that checkUrl wrote, not homeString directly.
        mWebView.loadUrl(url.getText().toString());
        return view;
    }



    /**
     * From API 11 the WebView is paused. On older versions the welcome page is loaded instead,
     * which replaces the current page.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT >= 11) {
            mWebView.onPause();
        } else {
            mWebView.loadUrl("file:///android_res/raw/welcome.html");
        }
    }


    /**
     * Below API 11 nothing is resumed, so the welcome page loaded in onPause stays.
     */
    @Override
    public void onResume() {
        if (Build.VERSION.SDK_INT >= 11) {
            mWebView.onResume();
        }
        super.onResume();
    }

    /**
     * Acts on the tag that the load callbacks keep up to date. On reload it restarts the page and
     * shows stop; on stop it halts loading and shows reload. checkUrl sets the tag in onCreateView
     * before the button can be tapped, and the shown code only ever sets these two values.
     */
    public void refreshOrStop() {
        if (action.getTag().equals("reload")) {
            mWebView.reload();
            action.setTag("stop");
            action.setImageResource(R.drawable.main_stop);
        } else if (action.getTag().equals("stop")) {
            mWebView.stopLoading();
            action.setTag("reload");
            action.setImageResource(R.drawable.main_refresh);
        }
    }

}
