/*
 * Runs the exit screen: a grid of promoted apps, a back-press dialog with a smile rating, an
 * interstitial ad and a last dialog that closes the activity. The app list is cached as raw JSON
 * under "exit_json", and the time it was fetched is stored under "time_of_get_app_EXIT".
 * setAppInList renders from that cache when it is under six hours old or the device is offline,
 * and otherwise fetches it again. A successful fetch rewrites both preference keys and calls
 * setAppInList again, which then finds an age of zero hours and renders the fresh cache. The
 * static name, link and icon lists are filled in showMoreApps and read by the grid's click
 * handler.
 */
package com.zennotec.hdvideodownloader.Activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennotec.hdvideodownloader.Adapter.AppList_AdapterBack;
import com.zennotec.hdvideodownloader.R;
import com.zennotec.hdvideodownloader.Utils.CallAPI;
import com.zennotec.hdvideodownloader.Utils.Glob;
import com.zennotec.hdvideodownloader.gcm_notification.PreferencesUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.hsalf.smilerating.SmileRating;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackActivity extends AppCompatActivity
{
    GridView gridView;
    /**
     * The three lists are parallel: the same index in each describes one app. They are cleared and
     * refilled together, and being static they outlive any single instance of the activity.
     */
    public static ArrayList listIcon = new ArrayList<>();
    public static ArrayList listName = new ArrayList<>();
    public static ArrayList listUrl = new ArrayList<>();
    private TextView textty;
    private RelativeLayout privacy_click;
    /**
     * Whole hours since the cache was last fetched, truncated, so 5h59m counts as 5.
     */
    private int totalHours;
    PreferencesUtils pref;
    private InterstitialAd mInterstitialAdMob;
    private Typeface mtypeFace;
    private LinearLayout llConfirmExit;
    /**
     * Set only by a successful fetch, so a response with an empty "data" array does not trigger
     * yet another request.
     */
    boolean isAlreadyCall=false;

    /**
     * Builds a new confirmation dialog on every back press instead of leaving at once.
     */
    @Override
    public void onBackPressed() {
        final Dialog dialog = new Dialog(BackActivity.this, R.style.Theme_Dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.confirm_exit);
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.windowAnimations = R.style.dialog_y_axis_animation;
        Button btnExit = (Button) dialog.findViewById(R.id.btnExit);
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        SmileRating smileRating = (SmileRating) dialog.findViewById(R.id.ratingBar);

        smileRating.setOnRatingSelectedListener(new SmileRating.OnRatingSelectedListener() {
            @Override
            public void onRatingSelected(int level, boolean reselected) {
                // Ratings 4 and 5 open this app's store page; any lower rating only shows a
                // thank-you toast.
                if(level==4 || level==5)
                {
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(BackActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }
                }
                else
                    Toast.makeText(BackActivity.this,"Thank you for given Review",Toast.LENGTH_SHORT).show();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
                // Cancel does not return to this screen: it starts SplashActivity2 and finishes
                // this activity.
                startActivity(new Intent(BackActivity.this,SplashActivity2.class));
                finish();
            }
        });
        btnExit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
                // Exit goes through the interstitial, and visitagin then runs either from
                // onAdClosed or at once.
                showAdmobInterstitial();
            }
        });

        dialog.show();

    }
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                ,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_exit);

        pref = PreferencesUtils.getInstance(this);

        findViewById(R.id.ll_confirm);

        gridView=(GridView)findViewById(R.id.gridApp);

        privacy_click=(RelativeLayout)findViewById(R.id.privacy_click);

        privacy_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BackActivity.this,WebActivity.class));
            }

        });
        //load server data
        setAppInList();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new ad object and listener are made on each resume, so a later exit shows a freshly
        // loaded ad.
        mInterstitialAdMob = createAdmobFullAd();
        loadAdmobAd();

    }

    /**
     * Fetches the list on a new thread. Failure and cancellation do nothing, leaving the cached
     * JSON and timestamp as they were. On success it stores the raw response, stamps the time and
     * renders through setAppInList.
     */
    private void callApiForApplist() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                CallAPI.callGet("", "exit_8/" + Glob.appID, false, new CallAPI.ResultCallBack() {
                    @Override
                    public void onCancelled() {

                    }

                    @Override
                    public void onFailure(int statusCode, String Response) {

                    }

                    @Override
                    public void onSuccess(int statusCode, String Response) {

                        // Must be set before setAppInList runs, so that an empty list from this
                        // response stops showMoreApps from fetching again.
                        isAlreadyCall=true;
                        System.out.println("Response-" + Response);
                        System.out.println("Code-" + statusCode);
                        pref.setPrefString("exit_json", Response);
                        saveAppListTime();
                        setAppInList();
                    }
                });
            }
        });
        t.start();

    }

    private void loadAdmobAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAdMob.loadAd(adRequest);
    }

    /**
     * Chooses between rendering the cache and fetching. It formats the current time with the same
     * pattern used for the saved stamp and parses both, so both values drop below seconds.
     */
    final void setAppInList() {

        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String strDate = sdf.format(c.getTime());

        String timeEnd=pref.getPrefString("time_of_get_app_EXIT");

        Date date1 = null, date2 = null;
        try {
            date1 = sdf.parse(strDate);
            date2 = sdf.parse(timeEnd);
            long millse = date1.getTime() - date2.getTime();

            // Example: saved at 10:00:00, now 17:30:00 gives 27,000,000 ms / 3,600,000 = 7 hours,
            // so the list is fetched again.
            totalHours = (int) (millse / (60 * 60 * 1000));

        } catch (Exception e) {
            e.printStackTrace();
            // When there is no readable saved stamp, this counts as a fresh cache. showMoreApps
            // still fetches if the cache holds nothing.
            totalHours = 0;
        }

        // A negative age, when the clock is behind the saved stamp, fails the first test and leads
        // to a fetch while online. Offline always falls back to the cache.
        if ((totalHours>=0 && totalHours<6) || !isOnline())
            showMoreApps();
        else
            callApiForApplist();

    }

    private InterstitialAd createAdmobFullAd() {
        InterstitialAd mInterstitialAdMob = new InterstitialAd(this);
        mInterstitialAdMob.setAdUnitId(getString(R.string.Idadmob_full));
        mInterstitialAdMob.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                //Dismissed

                visitagin();

            }
        });
        return mInterstitialAdMob;
    }

    /**
     * If the ad has not finished loading, onAdClosed never fires, so the exit dialog is shown at
     * once.
     */
    final void showAdmobInterstitial() {
        if (mInterstitialAdMob != null) {
            if (mInterstitialAdMob.isLoaded()) {
                mInterstitialAdMob.show();
                return;
            }
        }
        visitagin();
    }

    /**
     * Reads "data" from the cached JSON and fills the lists from each entry's "application_name",
     * "application_link" and "icon". A missing key throws JSONException, which is caught, and the
     * grid's adapter is then left unchanged.
     */
    private void showMoreApps() {

        String appListJson=pref.getPrefString("exit_json");
        if(!TextUtils.isEmpty(appListJson))
        {
            try
            {
                JSONObject objApp=new JSONObject(appListJson);
                JSONArray jArrayApp=objApp.getJSONArray("data");
                if(jArrayApp.length()>0)
                {
                    listIcon.clear();
                    listName.clear();
                    listUrl.clear();
                    for (int index = 0; index < jArrayApp.length(); index++)
                    {
                        JSONObject jObjectApp = jArrayApp.getJSONObject(index);

                        String appName=jObjectApp.getString("application_name");
                        String appUrl=jObjectApp.getString("application_link");
                        String appIcon=jObjectApp.getString("icon");
                        System.out.println("photo_name -"+appName);
                        System.out.println("photo_link -"+appUrl);
                        System.out.println("photo_icon -"+appIcon);
                        // The "icon" field holds only a file name, so the image path is prefixed
                        // to it here.
                        listIcon.add("http://apps.example/images/" + appIcon);
                        listName.add(appName);
                        listUrl.add(appUrl);
                    }
                    final AppList_AdapterBack adapterApp=new AppList_AdapterBack(this,listUrl,listIcon,listName);
                    // This can run on the CallAPI worker thread after a fetch, so setting the
                    // adapter is posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            gridView.setAdapter(adapterApp);
                        }
                    });

                }else {
                    // An empty cached list leads to a fetch only until one fetch has succeeded.
                    if(!isAlreadyCall)
                        callApiForApplist();
                }
            }catch (JSONException e){e.printStackTrace();}
        }
        else
            callApiForApplist();

        // Looks up the link by grid position in listUrl, the same list given to the adapter, so
        // positions line up.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String appUrl = (String) listUrl.get(position);
                Uri appUri = Uri.parse(appUrl);
                Intent openApp = new Intent(Intent.ACTION_VIEW, appUri);
                try {
                    startActivity(openApp);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(BackActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * The last dialog before closing. Only a tap on the "visit again" area finishes the activity.
     * Back is consumed, and a tap outside only dismisses the dialog.
     */
    final void visitagin(){

        final Dialog dialog = new Dialog(BackActivity.this, R.style.Theme_Dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.activity_exitdialog);
        WindowManager.LayoutParams wmlp = dialog.getWindow()
                .getAttributes();
        wmlp.windowAnimations = R.style.dialog_y_axis_animation;
        textty = (TextView) dialog.findViewById(R.id.textty);
        mtypeFace = Typeface.createFromAsset(getAssets(), "zeronero.ttf");
        textty.setTypeface(mtypeFace);
        LinearLayout visitAgain = (LinearLayout) dialog.findViewById(R.id.visitagain);
        visitAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });

        dialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Returning true stops the back key from reaching the dialog, so it cannot be
                    // closed that way.
                    return true; // Consume the event
                } else {
                    return false;
                }
            }
        });

        dialog.show();


    }

    /**
     * Must use the same pattern that setAppInList parses, or every later parse fails and the age
     * falls back to 0.
     */
    final void saveAppListTime() {

        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String strDate = sdf.format(c.getTime());

        pref.setPrefString("time_of_get_app_EXIT", strDate);

    }

    /**
     * Counts a network that is still connecting as online.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

}
