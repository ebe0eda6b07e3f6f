/*
 * Runs the launcher screen. Its buttons set the live wallpaper after an interstitial, open the
 * cross-promo activity, or jump to the demo or its settings. The promo list comes from the
 * CrossPromoLogic singleton. That data is downloaded in onCreate when no set is held or the stored
 * download time is over a day old, and the list is rebuilt from the set's launcher items after a
 * download or through refreshData. AdsManager gets the pause, resume and destroy callbacks, and
 * refreshSet runs on every resume.
 */
package pl.oblevia.electricscreenfree;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.camocode.android.ads.ActionAdListener;
import com.camocode.android.ads.AdsManager;
import com.camocode.android.ads.gdpr.GdprHelper;
import com.google.android.gms.ads.AdListener;

import java.util.List;

import pl.oblevia.electricscreenfree.crosspromo.CrossPromoActivity;
import pl.oblevia.electricscreenfree.crosspromo.CrossPromoItem;
import pl.oblevia.electricscreenfree.crosspromo.CrossPromoListViewAdapter;
import pl.oblevia.electricscreenfree.crosspromo.CrossPromoLogic;
import pl.oblevia.electricscreenfree.crosspromo.CrossPromoRefreshable;
import pl.oblevia.electricscreenfree.crosspromo.CrossPromoSet;
import pl.oblevia.electricscreenfree.crosspromo.OnDataDownload;
import pl.oblevia.electricscreenfree.preferences.PreferencesHelper;

/**
 * Registered as the list item listener, the click listener for two buttons, and the refresh target
 * for cross-promo data.
 */
public class LanucherActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener,
		CrossPromoRefreshable {

	private ListView crossPromoList;
	private Button setWallpaperButton;
	private Button otherAppsButton;
	
	Button demoButton;
	Button demoSettingsButton;
	RelativeLayout bannerContainer;
	
	/**
	 * Item list behind the current adapter; onItemClick indexes into it by list position.
	 */
	private List<CrossPromoItem> promoItems;

	private AdsManager adsManager;

	private CrossPromoLogic crossPromoLogic;

	/**
	 * Work waits until the interstitial hands control to startAction. It first asks the system to
	 * preview this app's wallpaper service directly. If that throws, it opens the general live
	 * wallpaper chooser and shows a toast asking the user to pick the wallpaper. If that also
	 * fails, only a stack trace is printed.
	 */
	private void showWallpaperChooser(){

		adsManager.showInterstitial(this, new ActionAdListener(){

			@Override
			public void startAction() {
				try {
					ComponentName cn = new ComponentName(getPackageName(),
							"pl.oblevia.electricscreenfree.ElectricScreenWallpaperService");
					Intent intent = new Intent(
							WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
					intent.putExtra(
							WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
							cn);
					startActivity(intent);
				} catch (Exception e) {
					try {
						Intent intent = new Intent();
						intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
						startActivity(intent);
						Toast.makeText(
								getApplicationContext(),
										getString(R.string.toast_choose_wallpaper),
								Toast.LENGTH_LONG).show();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
			
		});
		


	}
	
	private void openOtherApps(){
		Intent intent = new Intent(this, CrossPromoActivity.class);
		startActivity(intent);
	}

	/**
	 * A null container skips ad loading entirely; otherwise the container is made visible only
	 * from onAdLoaded, once an ad has arrived.
	 */
	protected void loadBanner(RelativeLayout banner){
		if(banner!=null){
			adsManager.loadAdmobBanner(this, banner, new AdListener(){

				@Override
				public void onAdLoaded() {
					banner.setVisibility(View.VISIBLE);
				}
				
			});
		}
	}
	
	@Override
	public void onClick(View v) {

		// Only the two buttons wired to this listener are handled; the demo buttons get their own
		// anonymous listeners below.
		switch (v.getId()) {
		case R.id.btnSetWallpaper:
			showWallpaperChooser();
			break;
		case R.id.btnViewMyOtherApps:
			openOtherApps();
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launcher_activity);

		crossPromoList = (ListView) findViewById(R.id.list);
		// Attached once here; it stays on the ListView when the download or refreshData swaps the
		// adapter.
		crossPromoList.setOnItemClickListener(this);
		setWallpaperButton = (Button) findViewById(R.id.btnSetWallpaper);
		otherAppsButton = (Button) findViewById(R.id.btnViewMyOtherApps);
		
		demoButton = (Button) findViewById(R.id.buttonShowDemo);
		demoSettingsButton =  (Button) findViewById(R.id.buttonShowDemoSettings);
		
		bannerContainer =  (RelativeLayout) findViewById(R.id.bannerContainer);
		
		setWallpaperButton.setOnClickListener(this);
		otherAppsButton.setOnClickListener(this);
		
		adsManager = new AdsManager(this);

		crossPromoLogic = CrossPromoLogic.getInstance();
		// Passes this activity, which implements CrossPromoRefreshable, along with the promo key
		// also used for the fallback set.
		crossPromoLogic.initialize("wp-electric-pl",this);

		// A missing preference defaults to 0, so a first run always exceeds the 86,400,000 ms
		// threshold (1000 * 3600 * 24) and downloads.
		long lastPromoRefresh = PreferencesHelper.getLong(this, PreferencesHelper.PrefKey.LAST_DOWNLOAD_TIME, 0L);

		// Refresh the cross-promo data when missing or older than one day
		if (crossPromoLogic.getCrossPromoSet() == null || System.currentTimeMillis() - lastPromoRefresh > (1000 * 3600 * 24) ){
			
			crossPromoLogic.downloadData(new OnDataDownload(){

				@Override
				public void downloaded() {
					
					// When the download leaves no set, an initial set for the same key is
					// installed, so the launcher field read next is not taken from null.
					if(crossPromoLogic.getCrossPromoSet()==null){
						
						crossPromoLogic.setCrossPromoSet(CrossPromoSet.initial("wp-electric-pl"));
						
					}
					
					promoItems = crossPromoLogic.getCrossPromoSet().launcher;
					
					CrossPromoListViewAdapter adapter = new CrossPromoListViewAdapter(LanucherActivity.this, R.layout.custom_list_item, promoItems);
					
					crossPromoList.setAdapter(adapter);
					
				}

				// Failure changes nothing, so the list keeps whatever adapter it had or stays
				// empty.
				@Override
				public void failed() {}
				
			});

		}

		
		demoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent lightning = new Intent(LanucherActivity.this, LightningActivity.class);
				LanucherActivity.this.startActivity(lightning);
				// Finishing removes the launcher from the back stack; the demo's back dialog and
				// shake exit start a new launcher instead.
				LanucherActivity.this.finish();

			}

		});
		
		demoSettingsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent settings = new Intent(LanucherActivity.this, ElectricScreenPreferenceActivity.class);
				LanucherActivity.this.startActivity(settings);
				LanucherActivity.this.finish();

			}

		});

		loadBanner(bannerContainer);
		
		GdprHelper.addGdprIcon(this);
	}

	@Override
	protected void onDestroy() {

		// Ads are released before the activity's own teardown.
		adsManager.onDestroy(this);

		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Entries with a null or empty url are ignored; others open with ACTION_VIEW.
		if(promoItems.get(position).url!=null && promoItems.get(position).url.length()>0){
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(promoItems.get(position).url));
			startActivity(i);
		}

	}

	@Override
	protected void onPause() {

		adsManager.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		adsManager.onResume(this);
		// Runs on each resume, including the first after onCreate.
		crossPromoLogic.refreshSet();
	}


	@Override
	public void refreshData() {
		promoItems = crossPromoLogic.getCrossPromoSet().launcher;

		CrossPromoListViewAdapter adapter = new CrossPromoListViewAdapter(LanucherActivity.this, R.layout.custom_list_item, promoItems);

		crossPromoList.setAdapter(adapter);

	}

}
