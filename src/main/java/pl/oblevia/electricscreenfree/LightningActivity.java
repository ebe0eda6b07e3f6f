/*
 * Shows a full-screen lightning demo. A base background sized to the view is built and started on
 * each resume. Normally, back opens a dialog to close it, open settings, set the live wallpaper,
 * or return to the launcher. With the RANDOM_SCARE_MODE extra, the window ignores touches and
 * focus. FlashRunnable then fakes a touch at a random point every 300 ms, starting 500 ms after
 * creation, and shaking the device returns to the launcher. The shake listener is registered only
 * between onResume and onPause, and the flash loop is cancelled in onDestroy.
 */
package pl.oblevia.electricscreenfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.Random;

import pl.oblevia.electricscreenfree.background.BackgroundFactory;
import pl.oblevia.electricscreenfree.shake.ShakeDetector;
import pl.oblevia.electricscreenfree.views.LightningView;

public class LightningActivity extends Activity {

	LightningView lightningView;
	/**
	 * Shared by FlashRunnable to choose flash positions.
	 */
	protected Random random = new Random();
	
	/**
	 * Non-null only in scare mode; onPause and onResume use it as the sign that sensorManager was
	 * also set.
	 */
	private ShakeDetector shakeDetector = null;
	private SensorManager sensorManager;
	private final FlashRunnable flashRunnable = new FlashRunnable();

	/**
	 * The createOwnBackground preference is written before the preview starts. The fallback
	 * mirrors the launcher's: the general chooser plus a toast, then only a stack trace.
	 */
	protected void setLiveWallpaper() {

		try {
			ComponentName cn = new ComponentName(getPackageName(),
					"pl.oblevia.electricscreenfree.ElectricScreenWallpaperService");
			Intent intent = new Intent(
					WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
			intent.putExtra(
					WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
					cn);
			
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);			
			preferences.edit().putBoolean("createOwnBackground", true).apply();
			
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

	@Override
	public void onBackPressed() {

		// Item indexes follow the order of R.array.dialog_actions. Case 0 only dismisses, and 1
		// and 3 leave for another activity and finish this one. Case 2 keeps this activity running
		// behind the wallpaper screen.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name)
				.setItems(R.array.dialog_actions,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								switch (which) {
								case 0:
									dialog.dismiss();
									break;
									
								case 1:
									dialog.dismiss();
									Intent settings = new Intent(LightningActivity.this, ElectricScreenPreferenceActivity.class);
									LightningActivity.this.startActivity(settings);
									LightningActivity.this.finish();
									break;
									
								case 2:
									setLiveWallpaper();
									break;
									
								case 3:
									dialog.dismiss();
									
									Intent launcher = new Intent(LightningActivity.this, LanucherActivity.class);
									LightningActivity.this.startActivity(launcher);
									LightningActivity.this.finish();
									
									break;
									
								}

							}
						});

		builder.create().show();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lightning);

		lightningView = (LightningView) findViewById(R.id.lightningView);
		
		Bundle extras = getIntent().getExtras();
		// A missing extras bundle or a false flag selects normal mode, where back opens the
		// dialog.
		if (extras != null && extras.getBoolean("RANDOM_SCARE_MODE")) { //$NON-NLS-1$
			sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

			shakeDetector = new ShakeDetector();
			shakeDetector.setShakeListener(new ShakeDetector.ShakeListener() {
				@Override
				public void onShake() {
					Toast.makeText(LightningActivity.this, getString(R.string.finish_scaring), Toast.LENGTH_SHORT).show();
					Intent menu = new Intent(LightningActivity.this, LanucherActivity.class);
					startActivity(menu);
					finish();
				}
			});

			// These flags let touches pass through and keep key focus away from this window,
			// leaving the shake as the way out.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
					WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			Toast.makeText(this,
				       getString(R.string.toast_choose_shake_to_exit),
				       Toast.LENGTH_SHORT).show();
			// The first fake touch comes 500 ms after creation; FlashRunnable then repeats itself.
			lightningView.postDelayed(flashRunnable, 500);
		} else {
			Toast.makeText(this,
				       getString(R.string.toast_choose_back_to_exit),
				       Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	protected void onPause() {
		if (shakeDetector != null)
			sensorManager.unregisterListener(shakeDetector);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (shakeDetector != null)
			sensorManager.registerListener(shakeDetector, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);

		// A fresh background replaces the previous one on every resume, so preference changes made
		// elsewhere show up on return.
		lightningView.setBaseBackground(BackgroundFactory.create(this, lightningView.getScreenWidth(), lightningView.getScreenHeight(), 0));
		Log.d("lightning", "Prefs: " + lightningView.getBaseBackground().describe());
		lightningView.getBaseBackground().start();
	}
	
	@Override
	protected void onDestroy() {
		// Stops the scare mode's flashes, which otherwise reschedule themselves for good.
		lightningView.removeCallbacks(flashRunnable);
		super.onDestroy();
	}

	// Simulates a touch at a random point and reschedules itself
	private class FlashRunnable implements Runnable {
		@Override
		public void run() {
			// nextInt's bound is exclusive, so for a width of 1080, x lies in 0..1079. The width
			// and height must be positive.
			float x = random.nextInt(lightningView.getBaseBackground().getWidth());
			float y = random.nextInt(lightningView.getBaseBackground().getHeight());
			// Builds an ACTION_DOWN event at the chosen point with no meta state, which the
			// background handles like a real touch.
			MotionEvent event = MotionEvent.obtain(100, 150, MotionEvent.ACTION_DOWN, x, y, 0);
			lightningView.getBaseBackground().onTouchEvent(event);
			// Reposting keeps the cycle going: touches land at 500, 800, 1100 ms and so on, until
			// onDestroy removes the callback.
			lightningView.postDelayed(this, 300);
		}
	}

}
