/*
 * Shows a four-column grid of promoted apps and opens the store page of the one the user taps. On
 * creation it reads the list cached in AdData. When that list is empty, an AsyncTask posts this
 * app's package name to the ad service off the main thread, parses the JSON reply into AdData
 * entries and stores them back in the cache. It then builds the grid from the main thread. A tap
 * starts a background click-count post and opens a market link, falling back to a web link. Both
 * the back key and the back layout open AdViewExitActivity.
 */
package allatia.myphotoloveheart.namelivewallpaper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import allatia.myphotoloveheart.namelivewallpaper.TapToStartActivityNew.AdData;

public class AdViewInterstitialActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Base path for the two endpoints used here; getAdDataInterstitial and updateCounter each
	 * append a script name to it.
	 */
	public static final String HOST_URL = "http://adservice.example/latest_adservice/";
	
	RecyclerView ad_inter_recycle_view;
	TextView txt_privacyPolicy,txt_nav;
	LinearLayout lin_ad_back;
	private Context mContext;
	private Animation animBlink;
	
	/**
	 * Reassigned from AdData.getArrAdDataInterstitial() before use. The fetch appends to whatever
	 * list this field refers to at that moment, then hands that list back to the cache.
	 */
	ArrayList<AdData> arrAdDataInterstitial = new ArrayList<>();
	
	/**
	 * Set from the last fetch reply; only the value 1 leads to parsing the data array.
	 */
	int success=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is added, so this call has to come
		// before the layout is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.adview_layout_inter);
		
		mContext = AdViewInterstitialActivity.this;
		
		// Calls the private no-argument overload below, which binds views and so needs the layout
		// above to be in place first.
		setContentView();
		
	}
	
	private void setContentView()
	{
		txt_nav = (TextView)findViewById(R.id.txt_nav);
		lin_ad_back = (LinearLayout)findViewById(R.id.lin_ad_back);
		lin_ad_back.setOnClickListener(this);
		
		txt_privacyPolicy = (TextView)findViewById(R.id.txt_inter_privacy);
		
		
		// ADS_BY holds HTML markup, which Html.fromHtml turns into styled text.
		Spanned privacyPolicy = Html.fromHtml(PhotographyApps_Const.ADS_BY);
		txt_privacyPolicy.setText(privacyPolicy);
		txt_privacyPolicy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(mContext, Privacy_Policy_activity.class);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mIntent);
			}
		});
		
		
		arrAdDataInterstitial = TapToStartActivityNew.AdData.getArrAdDataInterstitial();
		
		// An empty cache starts a network fetch whose onPostExecute calls showAd; otherwise the
		// grid is built at once from the cached entries.
		if (!(arrAdDataInterstitial.size()>0)) {
			new AdDataInterstitialFetch().execute();
		} else {
			showAd();
		}
		
	}
	
	@Override
	public void onClick(View v) {
		int getID = v.getId();
		// Only the back layout is registered with this listener, so other ids are ignored.
		if(getID==R.id.lin_ad_back){
			Intent mIntent = new Intent(AdViewInterstitialActivity.this, AdViewExitActivity.class);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mIntent);
		}


	}

	@Override
	public void onBackPressed() {
		Intent mIntent = new Intent(AdViewInterstitialActivity.this, AdViewExitActivity.class);
		mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mIntent);
	}

	private void showAd()
	{
		
		boolean isAdAvailable = false;
		
		// Reads the cache again so that a call made after the fetch sees the entries the fetch
		// stored.
		arrAdDataInterstitial = AdData.getArrAdDataInterstitial();
		
		if (arrAdDataInterstitial.size()>0) {
			isAdAvailable = true;
		}
		
		if(isAdAvailable)
		{
			ad_inter_recycle_view = (RecyclerView)findViewById(R.id.ad_inter_recycle_view);
			ad_inter_recycle_view.setHasFixedSize(true);
			ad_inter_recycle_view.setLayoutFrozen(true);

			// Four columns filled row by row, so 10 ads give rows of 4, 4 and 2.
			GridLayoutManager gm = new GridLayoutManager(AdViewInterstitialActivity.this, 4);
			gm.setOrientation(GridLayoutManager.VERTICAL);
			ad_inter_recycle_view.setLayoutManager(gm);


			AdViewAdapter adapter = new AdViewAdapter(mContext,arrAdDataInterstitial);
			ad_inter_recycle_view.setAdapter(adapter);

			// The position indexes the same list the adapter binds, so each tapped cell maps to
			// its own AdData.
			ItemClickSupport.addTo(ad_inter_recycle_view).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
				@Override
				public void onItemClicked(RecyclerView parent, int position, View v) {
					gotoAppStore(arrAdDataInterstitial.get(position).getApp_name(), arrAdDataInterstitial.get(position).getPackage_name());
				}
			});
		} else {
			// Reached when the fetch yields nothing; the method is empty, so no grid is shown.
			callWhenAdNotVisible();
			
		}

	}
	
	
	
	/**
	 * Runs on the worker thread through AdDataInterstitialFetch and blocks on the network. It
	 * expects a JSON object with an int success and a data array of objects carrying app_name,
	 * package_name and app_icon. Every exception is caught silently, so on any failure the list
	 * keeps what it held and showAd falls through to the empty case.
	 */
	private void getAdDataInterstitial()
	{
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(HOST_URL + "getadinterstitial.php");
		
		String packageName = mContext.getPackageName();
		
		
		try{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(11);
			
			nameValuePairs.add(new BasicNameValuePair("packagename",packageName));
			
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			//http post
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			String responseResult = EntityUtils.toString(entity);
			Log.i("Response : ",""+responseResult);
			
			JSONObject json = new JSONObject(responseResult);   
			// getInt throws JSONException when the key is missing; that exception is caught below.
			success = json.getInt("success");
			
			if (success ==1)
			{
				JSONArray mainArray = json.getJSONArray("data");
				
				for (int i = 0; i < mainArray.length(); i++)
				{
					JSONObject jobj = mainArray.getJSONObject(i);
					String adAppName = jobj.getString("app_name");
					String adPackageName = jobj.getString("package_name");
					String adAppIcon = jobj.getString("app_icon");
					
					AdData mAdData = new AdData();
					mAdData.setApp_name(adAppName);
					mAdData.setPackage_name(adPackageName);
					mAdData.setApp_icon(adAppIcon);
					
					arrAdDataInterstitial.add(mAdData);
					
					// This runs on every pass, so the call made after the last item stores the
					// full list.
					AdData.setArrAdDataInterstitial(arrAdDataInterstitial);
				}
				
			}
			
			
		}
		catch(JSONException e) { }
		catch(ClientProtocolException e) { }
		catch(IOException e) { }
		
	}
	
	/**
	 * doInBackground keeps the blocking fetch off the UI thread, and onPostExecute runs back on
	 * the UI thread, where showAd may touch views.
	 */
	private class AdDataInterstitialFetch extends
			AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			getAdDataInterstitial();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			showAd();
			
		}
		
	}
	
	/**
	 * Posts the click with this app's package, the tapped package and adtype "3". The reply is
	 * only logged, and errors are swallowed.
	 */
	private void updateCounter(String clickedpackagename)
	{
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(HOST_URL + "updatecount.php");
		
		try{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			
			nameValuePairs.add(new BasicNameValuePair("frompackagename",mContext.getPackageName()));
			nameValuePairs.add(new BasicNameValuePair("clickedpackagename",clickedpackagename));
			nameValuePairs.add(new BasicNameValuePair("adtype","3"));
			
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			//http post
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			String responseResult = EntityUtils.toString(entity);
			Log.i("Response : ",""+responseResult);
			
		}
		catch(ClientProtocolException e) { }
		catch(IOException e) { }
		
	}
	
	private class UpdateCounter extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(String... params) {
			// params[0] is the package name that gotoAppStore passes in.
			updateCounter(params[0]);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
		}
		
	}
	
	private void gotoAppStore(String mAdAppName, String mAdPackageName)
	{
		
		// The counter runs without being awaited, so the store opens whatever the post's outcome.
		new UpdateCounter().execute(mAdPackageName);
		
		
		try {
			// If no app handles the market scheme, ActivityNotFoundException falls through to the
			// web store page in a browser.
			mContext.startActivity(new Intent(Intent.ACTION_VIEW,
											  Uri.parse("market://details?id=" + mAdPackageName)));
		} catch (ActivityNotFoundException anfe) {
			mContext.startActivity(new Intent(Intent.ACTION_VIEW,
											  Uri.parse("http://play.google.com/store/apps/details?id="
															+ mAdPackageName)));
		}
	}
	private void callWhenAdNotVisible()
	{
	}
	
	
	
	//-----------------------------------------------------------------------AdViewAdapter----------------------------------------------------------//
	public class AdViewAdapter extends RecyclerView.Adapter<AdViewHolderView>
	{
		
		
		Context context;
		/**
		 * Holds the list passed to the constructor, so getItemCount and binding read the
		 * activity's list.
		 */
		ArrayList<AdData> data=new ArrayList<>();
		int layoutResourceId;
		
		public AdViewAdapter()
        {
            super();
        }
		public AdViewAdapter(Context context, ArrayList<AdData> array_data)
		{
			this.data = array_data;
			this.context = context;
			// Loads the blink animation into the activity's field, and every new badge then shares
			// that one Animation instance.
			animBlink = AnimationUtils.loadAnimation(context,
													 R.anim.blink);
		}
		@Override
		public AdViewHolderView onCreateViewHolder(ViewGroup parent, int viewType) {
            // Passing false for attachToRoot lets RecyclerView add the view itself, while the
            // parent still supplies the layout params.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adview_listitem_inter, parent, false);

			AdViewHolderView viewHolder = new AdViewHolderView(itemView);


			return viewHolder;
		}

		@Override
		public void onBindViewHolder(AdViewHolderView holder, int position) {
			AdData item = data.get(position);
			// Picasso loads the icon from the item's URL asynchronously into the cell's image
			// view.
			Picasso.with(AdViewInterstitialActivity.this.mContext) //
					.load(item.getApp_icon())
					.into(holder.appicon);

			holder.appname.setText(item.getApp_name());


			// The badge is shown and blinks only when the flag equals "1", ignoring case. Any
			// other value hides it, which also clears the badge left on a recycled holder.
			if(item.getNew_flag().equalsIgnoreCase("1"))
			{
				holder.appnew.setVisibility(View.VISIBLE);
				holder.appnew.startAnimation(animBlink);
			} else {
				holder.appnew.setVisibility(View.GONE);
			}



			holder.appname.setTextSize(12);
			// A TextView scrolls as a marquee only while selected, so this lets long names scroll
			// if the layout enables marquee.
			holder.appname.setSelected(true);

		}


		@Override
		public int getItemCount() {
			return data.size();
		}

	}
	
}
