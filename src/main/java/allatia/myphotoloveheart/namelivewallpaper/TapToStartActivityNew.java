/*
 * Shows the start screen of the wallpaper app: three buttons open SetWallpaper_Activity, the
 * PhotographyApps_Const.SHARE_APP link and the store rating page, and a grid lists promoted apps
 * fetched from an ad server. onCreate asks for storage, camera and overlay permissions, adds a
 * banner ad when PhotographyApps_Const.isActive_Flag is set, saves the screen size, then calls the
 * private setContentView overload. That overload starts background tasks that POST this package
 * name to the server: one reports the first install, and two fetch the start-grid and interstitial
 * ad lists. showAd runs on the UI thread after each fetch finishes. Tapping a grid tile posts a
 * click count and opens that app's store page.
 */
package allatia.myphotoloveheart.namelivewallpaper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TapToStartActivityNew extends Activity {
    private AdView adView;
    private Context mContext;
    private Animation animBlink;
    /**
     * Base URL; each request appends a PHP endpoint name to it.
     */
    public static final String HOST_URL = "http://ads-host.example/latest_adservice/";

    /**
     * Filled by getAdDataStart on a background thread and read by showAd and the tile click
     * listener on the UI thread; entries are only appended, never cleared.
     */
    ArrayList<AdData> arrAdDataStart = new ArrayList<AdData>();
    /**
     * Filled by getAdDataInterstitial; this screen only publishes it through AdData and does not
     * display it.
     */
    ArrayList<AdData> arrAdDataInterstitial = new ArrayList<AdData>();
    private SharedPreferences pref;
    /**
     * Server status from the last ad fetch to parse a response; both fetches write it, and 1 means
     * that response carried a data array.
     */
    int success = 0;
    /**
     * Body of the last counter POST response; it is only logged.
     */
    String result = "";
    RecyclerView ad_recycle_view;
    private Activity activity;
    TextView txt_privacyPolicy, txt_nav;
    LinearLayout lin_see_all,btnTapToStart,btnRate,btnMore;
    /**
     * Key in the package-named preferences file that records that the first launch has already
     * happened.
     */
    private static String INSTALL_PREF = "install_pref_PVPT_lovenamelw";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.taptostartactivitynew);
        mContext = this;
        activity = this;
        // Checks run only above Lollipop (API 22 and up); if either storage or camera is not
        // granted, both the overlay settings screen and the runtime permission dialog are
        // launched.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            boolean result = checkPermission();
            if (!result) {
                checkdrawPermission();
                requestPermission();
            }
        }
        if (PhotographyApps_Const.isActive_Flag) {
            // Instantiate an AdView view
            adView = new AdView(this, PhotographyApps_Const.FB_BANNER_AD_PUB_ID, AdSize.BANNER_HEIGHT_90);

            // Find the Ad Container
            LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);

            // Add the ad view to your activity layout
            adContainer.addView(adView);

            // Request an ad
            adView.loadAd();
        }
        // Display size is read once here and stored in default preferences under screenWidth and
        // screenHeight for code that reads those keys.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("screenWidth", width);
        editor.putInt("screenHeight", height);
        // commit writes synchronously, so the values are stored before the rest of startup
        // continues.
        editor.commit();
        // The no-argument overload, not the framework method: it wires the buttons and starts the
        // network tasks, so it must follow the layout inflation above or findViewById would return
        // null.
        setContentView();

    }

    private void setContentView() {



        btnTapToStart = (LinearLayout) findViewById(R.id.lin_start);
        btnMore = (LinearLayout) findViewById(R.id.lin_more);
        btnRate = (LinearLayout) findViewById(R.id.lin_rate);

        btnTapToStart.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent=new Intent(TapToStartActivityNew.this, SetWallpaper_Activity.class);
                // CLEAR_TOP reuses an existing SetWallpaper_Activity in the task by clearing
                // activities above it instead of stacking another copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        btnMore.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse(PhotographyApps_Const.SHARE_APP)));

            }
        });
        btnRate.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a network the store page is not opened and a toast is shown instead.
                if (isOnline()) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri
                            .parse("http://play.google.com/store/apps/details?id="
                                    + mContext.getPackageName()));
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                } else
                    Toast.makeText(getApplicationContext(), "No Internet Connection..", Toast.LENGTH_SHORT).show();
            }
        });


        // checkNewInstall returns false only on the very first launch, so the download counter is
        // posted once per install until the app's data is cleared.
        if (!checkNewInstall()) {
            new UpdateDownloadCounter().execute();
        }

        // Each fetch runs as its own AsyncTask and calls showAd when done, so the grid may be
        // built once per completed fetch.
        new AdDataStartFetch().execute();
        new AdDataInterstitialFetch().execute();
        AppRater.rateNow(mContext);
    }

    /**
     * True when an active network exists and is connected or connecting; a null NetworkInfo, as
     * when no network is available, gives false.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Returns the stored flag, then sets it. Example: on a fresh install launch 1 reads false and
     * writes true, so it returns false and the counter is posted; launch 2 reads true and returns
     * true.
     */
    private boolean checkNewInstall() {
        SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        boolean firstTimeLaunch = prefs.getBoolean(INSTALL_PREF, false);
        if (!firstTimeLaunch) {
            prefs.edit().putBoolean(INSTALL_PREF, true).commit();
        }
        return firstTimeLaunch;
    }

    /**
     * Fetches the start-grid list off the UI thread, then builds the grid in onPostExecute, which
     * runs on the UI thread where views may be touched.
     */
    private class AdDataStartFetch extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            getAdDataStart();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            showAd();
        }
    }

    private void callWhenAdNotVisible() {
    }

    /**
     * Builds the promotion section only when the last parsed response reported success and the
     * start list has entries. Example: if the interstitial fetch parses last with success 0, this
     * call leaves the screen unchanged even though the start list has items.
     */
    private void showAd() {
        if (success == 1 && arrAdDataStart.size() > 0) {
            txt_privacyPolicy = (TextView) findViewById(R.id.txt_start_privacy);
            // ADS_BY is HTML, so it is converted to styled text before display; tapping it opens
            // the privacy policy screen.
            Spanned spanned = Html.fromHtml(PhotographyApps_Const.ADS_BY);
            txt_privacyPolicy.setText(spanned);
            txt_privacyPolicy.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent startLodingAct = new Intent(mContext, Privacy_Policy_activity.class);
                    startLodingAct.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(startLodingAct);
                }
            });
            lin_see_all = (LinearLayout) findViewById(R.id.lin_see_all);
            lin_see_all.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse(PhotographyApps_Const.SHARE_APP)));
                }
            });
            ad_recycle_view = (RecyclerView) findViewById(R.id.ad_recycle_view);
            ad_recycle_view.setHasFixedSize(true);
            ad_recycle_view.setLayoutFrozen(true);
            // Four tiles per row; with a vertical grid, a fifth app wraps onto a second row.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
            gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            ad_recycle_view.setLayoutManager(gridLayoutManager);
            // The adapter holds the same list instance as arrAdDataStart, so click positions index
            // the same data the tiles show.
            AdViewAdapter rcAdapter = new AdViewAdapter(mContext, arrAdDataStart);
            ad_recycle_view.setAdapter(rcAdapter);

            ItemClickSupport.addTo(ad_recycle_view).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                @Override
                public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                    // Tapping tile n posts a click count for arrAdDataStart entry n and opens its
                    // store page.
                    gotoAppStore(arrAdDataStart.get(position).getApp_name(), arrAdDataStart.get(position).getPackage_name());
                }
            });
        } else {
            callWhenAdNotVisible();
        }
    }

    /**
     * Binds AdData entries to grid tiles: the icon is loaded asynchronously by Picasso from its
     * URL, the name is set, and a blinking badge shows when the entry's new flag is "1".
     */
    public class AdViewAdapter extends RecyclerView.Adapter<AdViewHolderView> {
        ArrayList<AdData> data = new ArrayList<>();
        int layoutResourceId;
        Context context;

        public AdViewAdapter(Context context, ArrayList<AdData> objects) {
            this.data = objects;
            this.context = context;
            // Stored in the outer activity's field, so every tile shares one blink Animation
            // instance.
            animBlink = AnimationUtils.loadAnimation(context, R.anim.blink);
        }

        /**
         * Leaves data as the empty list, so getItemCount returns 0.
         */
        public AdViewAdapter() {

        }

        @Override
        public AdViewHolderView onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate
                    (R.layout.adview_listitem, viewGroup, false);
            return new AdViewHolderView(view);
        }

        @Override
        public void onBindViewHolder(AdViewHolderView viewHolder, int i) {
            AdData ad = data.get(i);
            Picasso.with(mContext).load(ad.getApp_icon()).into(viewHolder.appicon);
            viewHolder.appname.setText(ad.getApp_name());
            // Case-insensitive match on "1"; any other value, including the default empty string,
            // hides the badge.
            if (ad.getNew_flag().equalsIgnoreCase("1")) {
                viewHolder.appnew.setVisibility(View.VISIBLE);
                viewHolder.appnew.startAnimation(animBlink);
            } else {
                viewHolder.appnew.setVisibility(View.GONE);
            }
            // Selection is what lets marquee ellipsizing scroll long names, if the item layout
            // uses it.
            viewHolder.appname.setTextSize(12);
            viewHolder.appname.setSelected(true);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    /**
     * Posts a click count for the package passed as params[0]; the caller must pass at least one
     * argument or the index throws.
     */
    private class UpdateCounter extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            updateCounter(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Same flow as AdDataStartFetch but for the interstitial list; it also calls showAd, which
     * still reads only the start list.
     */
    private class AdDataInterstitialFetch extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            getAdDataInterstitial();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            showAd();
        }
    }

    /**
     * POSTs form field packagename and expects JSON with success and a data array of objects
     * holding app_name, package_name, app_icon and New_Flag; each element becomes an AdData
     * appended to arrAdDataStart.
     */
    private void getAdDataStart() {
        DefaultHttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(HOST_URL + "getad.php");
        // Network, encoding and JSON errors all end the fetch silently; items parsed before a bad
        // element stay in the list.
        try {
            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
            nameValuePair.add(new BasicNameValuePair("packagename", mContext.getPackageName()));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePair));
            HttpResponse response = httpclient.execute(httppost);
            String response_str = EntityUtils.toString(response.getEntity());
            Log.i("Response : ", "" + response_str);
            JSONObject jsonObject = new JSONObject(response_str);
            // Overwrites the shared success field; a missing key throws JSONException and leaves
            // success at its previous value.
            success = jsonObject.getInt("success");
            if (success == 1) {
                JSONArray array = jsonObject.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String app_name = object.getString("app_name");
                    String package_name = object.getString("package_name");
                    String app_icon = object.getString("app_icon");
                    String new_flag = object.getString("New_Flag");

                    AdData ad = new AdData();
                    ad.setApp_name(app_name);
                    ad.setPackage_name(package_name);
                    ad.setApp_icon(app_icon);
                    ad.setNew_flag(new_flag);
                    arrAdDataStart.add(ad);
                    // Publishes the same list instance through AdData's static field on every
                    // iteration; the reference never changes, only its contents grow.
                    AdData.setArrAdDataStart(arrAdDataStart);
                }
            }
        } catch (ClientProtocolException e) {
        } catch (UnsupportedEncodingException e) {
        } catch (IOException e) {
        } catch (JSONException e) {
        }
    }

    /**
     * Mirrors getAdDataStart against getadinterstitial.php, filling arrAdDataInterstitial and
     * publishing it via AdData.setArrAdDataInterstitial.
     */
    private void getAdDataInterstitial() {
        DefaultHttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(HOST_URL + "getadinterstitial.php");
        try {
            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(11);
            nameValuePair.add(new BasicNameValuePair("packagename", mContext.getPackageName()));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePair));
            HttpResponse response = httpclient.execute(httppost);
            String response_str = EntityUtils.toString(response.getEntity());
            Log.i("Response : ", "" + response_str);
            JSONObject jsonObject = new JSONObject(response_str);
            // Writes the same success field as the start fetch, so whichever fetch parses last
            // decides what showAd sees.
            success = jsonObject.getInt("success");
            if (success == 1) {
                JSONArray array = jsonObject.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String app_name = object.getString("app_name");
                    String package_name = object.getString("package_name");
                    String app_icon = object.getString("app_icon");
                    String new_flag = object.getString("New_Flag");

                    AdData ad = new AdData();
                    ad.setApp_name(app_name);
                    ad.setPackage_name(package_name);
                    ad.setApp_icon(app_icon);
                    ad.setNew_flag(new_flag);
                    arrAdDataInterstitial.add(ad);
                    AdData.setArrAdDataInterstitial(arrAdDataInterstitial);
                }
            }
        } catch (ClientProtocolException e) {
        } catch (UnsupportedEncodingException e) {
        } catch (IOException e) {
        } catch (JSONException e) {
        }
    }

    /**
     * Reports a promoted-app click by sending this app's package, the clicked package and adtype 1
     * as form fields; the response is only logged.
     */
    private void updateCounter(String clickedpackagename) {
        DefaultHttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(HOST_URL + "updatecount.php");
        try {
            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
            nameValuePair.add(new BasicNameValuePair("frompackagename", mContext.getPackageName()));
            nameValuePair.add(new BasicNameValuePair("clickedpackagename", clickedpackagename));
            nameValuePair.add(new BasicNameValuePair("adtype", "1"));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePair));
            HttpResponse response = httpclient.execute(httppost);
            result = EntityUtils.toString(response.getEntity());
            Log.i("Response : ", "" + result);
        } catch (ClientProtocolException e) {
        } catch (UnsupportedEncodingException e) {
        } catch (IOException e) {
        }
    }

    /**
     * Reports an install for this package; setContentView calls it only on the first launch, as
     * decided by checkNewInstall.
     */
    private void updateDownloadCounter() {
        DefaultHttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(HOST_URL + "updatedownloadcount.php");
        try {
            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
            nameValuePair.add(new BasicNameValuePair("packagename", mContext.getPackageName()));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePair));
            HttpResponse response = httpclient.execute(httppost);
            result = EntityUtils.toString(response.getEntity());
            Log.i("Response : ", "" + result);
        } catch (ClientProtocolException e) {
        } catch (UnsupportedEncodingException e) {
        } catch (IOException e) {
        }
    }

    /**
     * The counter POST starts first and runs in the background, so the store opens without waiting
     * for it. The market scheme targets an installed store app; if no activity handles it,
     * ActivityNotFoundException switches to the web URL.
     */
    private void gotoAppStore(final String app_name, final String clickedpackagename) {
        new UpdateCounter().execute(clickedpackagename);
        try {
            mContext.startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + clickedpackagename)));
        } catch (android.content.ActivityNotFoundException anfe) {
            mContext.startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="
                            + clickedpackagename)));
        }
    }

    /**
     * super is not called, so Back does not finish this screen; it always opens
     * AdViewInterstitialActivity on top instead.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(mContext, AdViewInterstitialActivity.class));
    }

    /**
     * Row type for one promoted app, plus two static lists reachable without an activity reference
     * that hold the most recently published start and interstitial lists.
     */
    public static class AdData {
        public static ArrayList<AdData> getArrAdDataInterstitial() {
            return arrAdDataInterstitial;
        }

        public static void setArrAdDataInterstitial(ArrayList<AdData> arrAdDataInterstitial) {
            AdData.arrAdDataInterstitial = arrAdDataInterstitial;
        }

        /**
         * Replaced by reference from the start fetch, so after a successful fetch it is the
         * activity's own list instance.
         */
        public static ArrayList<AdData> arrAdDataStart = new ArrayList<AdData>();
        public static ArrayList<AdData> arrAdDataInterstitial = new ArrayList<AdData>();

        public static void setArrAdDataStart(ArrayList<AdData> arrAdDataStart) {
            AdData.arrAdDataStart = arrAdDataStart;
        }

        String app_name = "";
        String package_name = "";
        String app_icon = "";
        String new_flag = "";

        public String getNew_flag() {
            return new_flag;
        }

        public void setNew_flag(String new_flag) {
            this.new_flag = new_flag;
        }

        public String getApp_name() {
            return app_name;
        }

        public void setApp_name(String app_name) {
            this.app_name = app_name;
        }

        public String getPackage_name() {
            return package_name;
        }

        public void setPackage_name(String package_name) {
            this.package_name = package_name;
        }

        public String getApp_icon() {
            return app_icon;
        }

        public void setApp_icon(String app_icon) {
            this.app_icon = app_icon;
        }
    }

    /**
     * Runs updateDownloadCounter off the UI thread because it makes a blocking HTTP call.
     */
    private class UpdateDownloadCounter extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            updateDownloadCounter();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Both request codes are 1; overlay results arrive in onActivityResult and runtime permission
     * results in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 1;
    private static final int PERMISSION_REQUEST_CODE = 1;

    /**
     * True only when both WRITE_EXTERNAL_STORAGE and CAMERA are granted; one missing grant makes
     * onCreate request both.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA);
        return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        int result1 = grantResults[1];
                    }
                }
                break;
        }
    }

    /**
     * On Marshmallow and later, opens this app's overlay settings screen when drawing over other
     * apps is not allowed; the result returns to onActivityResult under
     * REQUEST_CODE_ASK_PERMISSIONS.
     */
    public void checkdrawPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, REQUEST_CODE_ASK_PERMISSIONS);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Settings.canDrawOverlays(this);
            }
        }
    }

}
