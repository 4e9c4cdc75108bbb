/*
 * Shows a finished picture and lets the user share it, rate the app, go home or leave through a
 * like/suggestion dialog, with banner and interstitial ads unless the isAdsDisabled preference is
 * set. The picture arrives as a path string in the "uri" extra, and the "activity" extra names the
 * sending screen, whose static bitmap without watermark is kept for later. A "Remove_Watermark"
 * broadcast, listened for from onCreate to onDestroy, starts a background save that overwrites the
 * file with that clean bitmap. A dismiss listener on the progress dialog then rescans, reloads and
 * shows the result, while sharing and the suggestion dialog's "no" choice end in the same
 * interstitial fallback chain.
 */
package com.is.picamera.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.is.picamera.R;
import com.is.picamera.activity.CSlibrary.CS_Init;
import com.is.picamera.activity.adslibrary.Ads_init;
import com.is.picamera.activity.adslibrary.MoreAppAd;

import java.io.File;
import java.io.FileOutputStream;

public class ShareImageActivity extends Activity implements
		View.OnClickListener {

	private ImageView imageView;

	SharedPreferences prefs;
	AdView adView;

	Typeface typeface;
	/**
	 * Parsed from the "uri" extra in initUI; shareImage rebuilds a file URI from its path.
	 */
	Uri photoUri = null;
	Animation shakeAnimation;

	/**
	 * Only ever reset to false in onResume; nothing in this class sets it to true.
	 */
	boolean needsRefresh = false;

	RelativeLayout watermarkLayout;

	/**
	 * The raw "uri" extra used as a file path for saving, rescanning and reloading, so the extra
	 * is expected to be a plain absolute path, which Uri.parse keeps unchanged as its path.
	 */
	String imagePath;
	/**
	 * withoutWatermarkBitmap points at the sending activity's static field and stays null for any
	 * other source, in which case the save thread refuses to write.
	 */
	Bitmap previewBitmap, withoutWatermarkBitmap;
	/**
	 * Written by the save thread and read by SaveDismissListener once the progress dialog is
	 * dismissed, so the dialog's dismissal orders the write before the read.
	 */
	boolean savedWithoutWatermark;
	InterstitialAd interstitialAd;

	// ------------------------------------------------------------------------------------------
	// Activity life cycle
	// ------------------------------------------------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_image);
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		adView = (AdView) this.findViewById(R.id.adView);

		// With ads disabled, interstitialAd stays null; every later use is guarded by the same
		// preference check.
		if (!prefs.getBoolean("isAdsDisabled", false)) {
			adView.loadAd(new AdRequest.Builder().build());
			// The banner request is still sent while offline; only its view is hidden.
			if (isNetworkAvailable() == false) {
				adView.setVisibility(View.GONE);
			}
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
			requestNewInterstitial();
		}
		MoreAppAd.otherapps.setBackgroundColor(getResources().getColor(
				R.color.header_color));

		// Must match the unregisterReceiver call in onDestroy, or the receiver leaks past this
		// activity.
		registerReceiver(removeWatermarkReceiver, new IntentFilter(
				"Remove_Watermark"));

		initUI();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		unregisterReceiver(removeWatermarkReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Clears the flag without any other effect.
		if (needsRefresh == true) {
			needsRefresh = false;
		}

		if (prefs.getBoolean("isAdsDisabled", false)) {
			adView.setVisibility(View.GONE);
		} else {
			// Runs on every resume while ads are enabled, including the first one after onCreate.
			CS_Init.checkPackageandAddCoin(this);
		}
	}

	/**
	 * Asks whether the user likes the app: yes leads to the store page, no to the suggestion
	 * dialog.
	 */
	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so back never closes this screen by itself; it only
		// opens this dialog, and neither answer calls finish.
		RateClickListener rateListener = new RateClickListener();
		rateListener.activity = this;
		SuggestionDialogListener suggestionListener = new SuggestionDialogListener();
		suggestionListener.activity = this;
		new AlertDialog.Builder(this).setMessage(R.string.like_app)
				.setPositiveButton(R.string.yes1, rateListener)
				.setNegativeButton(R.string.no1, suggestionListener).show();
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// A network that is known but not connected counts as unavailable, like having none at
		// all.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	// ------------------------------------------------------------------------------------------
	// Initialize UI
	// ------------------------------------------------------------------------------------------

	public void initUI() {

		shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
		imageView = (ImageView) this.findViewById(R.id.image);
		watermarkLayout = (RelativeLayout) this
				.findViewById(R.id.lay_watermark);

		// Both extras must be present: a missing "uri" fails in Uri.parse, and a missing
		// "activity" fails at source.equals below.
		photoUri = Uri.parse(getIntent().getStringExtra("uri"));
		imagePath = getIntent().getStringExtra("uri");
		String source = getIntent().getStringExtra("activity");
		// Each check is independent, so exactly one source can match; an unknown source leaves the
		// clean bitmap null.
		if (source.equals("AdjustEffect")) {
			withoutWatermarkBitmap = AdjustEffectsActivityCenter.withoutwatermark;
		}
		if (source.equals("PipActivity")) {
			withoutWatermarkBitmap = PipActivity.withoutwatermark;
		}
		// Pictures reopened from history have no watermark controls, so both layouts are hidden.
		if (source.equals("SavedHistory")) {
			watermarkLayout.setVisibility(View.GONE);
			findViewById(R.id.lay_btn).setVisibility(View.GONE);
		}
		imageView.setImageURI(photoUri);

		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_home).setOnClickListener(this);
		findViewById(R.id.btn_share).setOnClickListener(this);
		findViewById(R.id.btn_rate).setOnClickListener(this);

		typeface = Typeface.createFromAsset(getAssets(), "lanenar.ttf");
		((TextView) findViewById(R.id.txt_toolbar)).setTypeface(typeface);

		MoreAppAd.otherapps.setTypeface(typeface);

		// Users without ads also lose the watermark controls, because the watermark is removed for
		// them through the broadcast instead.
		if (prefs.getBoolean("isAdsDisabled", false)) {
			watermarkLayout.setVisibility(View.GONE);
			findViewById(R.id.lay_btn).setVisibility(View.GONE);
		}
	}

	// --------------------------------------------------------------------------------------
	// Activity Result
	// --------------------------------------------------------------------------------------

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

	}

	// ------------------------------------------------------------------------------------------
	// onClick Listener
	// ------------------------------------------------------------------------------------------

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btn_home:
			Intent mainIntent = new Intent(getApplicationContext(),
					MainActivity.class);
			// With CLEAR_TOP and SINGLE_TOP, a MainActivity already in the task is brought to the
			// front and every activity above it is closed, instead of a new copy being stacked.
			mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mainIntent);
			finish();
			break;

		case R.id.btn_back:
			finish();
			break;

		case R.id.btn_rate:
			Intent rate = new Intent(Intent.ACTION_VIEW);
			rate.setData(Uri
					.parse("https://play.google.com/store/apps/details?id="
							+ getPackageName()));
			startActivity(rate);
			break;

		case R.id.btn_more:
			Intent more = new Intent(Intent.ACTION_VIEW);
			more.setData(Uri
					.parse("https://play.google.com/store/apps/developer?id=Example+Apps"));
			startActivity(more);
			break;

		case R.id.btn_share:
			shareImage();
			break;
		}
	}

	// ------------------------------------------------------------------------------------------
	// Share Image
	// ------------------------------------------------------------------------------------------

	private void shareImage() {

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		File imageFileToShare = new File(
				photoUri.getPath());
		Uri uri = Uri.fromFile(imageFileToShare);
		shareIntent.setType("image/*");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
		shareIntent
				.putExtra(
						Intent.EXTRA_TEXT,
						getResources().getString(R.string.sharetext)
								+ " "
								+ getResources().getString(R.string.app_name)
								+ ". "
								+ getResources().getString(R.string.sharetext1)
								+ "https://play.google.com/store/apps/details?id=com.is.picamera.activity.pipcamera");
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via)));
		// Fallback order: own interstitial if ready, else the Ads_init one if ready, else start
		// loading the Ads_init one, so nothing is shown on that press.
		if (!prefs.getBoolean("isAdsDisabled", false)) {
			if (interstitialAd.isLoaded()) {
				interstitialAd.show();
			} else {
				if (Ads_init.isLoaded()) {
					Ads_init.showInterstitialAd(getApplicationContext(),
							getResources().getString(R.string.dev_name));
				} else {
					Ads_init adsInit = new Ads_init(getResources().getString(
							R.string.application_id), getResources().getString(
							R.string.secret_key));
					adsInit.loadInterstitialAds(getPackageName());
				}
			}
		}
	}

	/**
	 * The activity field is left null by construction and must be set before the dialog is shown,
	 * as onBackPressed does.
	 */
	class RateClickListener implements DialogInterface.OnClickListener {
		ShareImageActivity activity;

		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.is.pipcamera"));
			activity.startActivity(intent);
			dialog.cancel();
		}

	}

	/**
	 * Holds its own activity reference, which its inner listeners use for resources, preferences
	 * and starting activities.
	 */
	class SuggestionDialogListener implements DialogInterface.OnClickListener {

		ShareImageActivity activity;

		@Override
		public void onClick(DialogInterface dialog, int which) {

			AlertDialog suggestionDialog = new AlertDialog.Builder(activity).create();
			suggestionDialog.setMessage(activity.getResources().getString(
					R.string.sugg_msg));
			// setButton places the positive "yes" button and setButton2 the negative "no" button.
			suggestionDialog.setButton(activity.getResources().getString(R.string.yes1),
					new EmailClickListener());
			suggestionDialog.setButton2(
					activity.getResources().getString(R.string.no1),
					new ContinueClickListener());

			suggestionDialog.show();
			dialog.cancel();
		}

		class ContinueClickListener implements DialogInterface.OnClickListener {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Same three-step interstitial fallback as shareImage, guarded by the ads
				// preference because interstitialAd is null when ads are disabled.
				if (!activity.prefs.getBoolean("isAdsDisabled", false)) {
				if (activity.interstitialAd.isLoaded()) {
					activity.interstitialAd.show();
				} else {
					if (Ads_init.isLoaded()) {
						Ads_init.showInterstitialAd(activity.getApplicationContext(),
								activity.getResources().getString(
										R.string.dev_name));
					} else {
						Ads_init adsInit = new Ads_init(activity.getResources().getString(
								R.string.application_id), activity.getResources().getString(
								R.string.secret_key));
						adsInit.loadInterstitialAds(activity.getPackageName());
					}
				}
				}
				dialog.cancel();
			}

		}

		class EmailClickListener implements DialogInterface.OnClickListener {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String to = "support@mail.example";
				String subject = activity.getResources().getString(
						R.string.app_name);
				String message = activity.getResources().getString(
						R.string.email_msg);

				// The cc field is left empty, and the subject and body are percent-encoded so
				// spaces and punctuation survive inside the mailto URI.
				String uriText = "mailto:" + to + "?cc=" + "&subject="
						+ Uri.encode(subject) + "&body="
						+ Uri.encode(message);

				Uri uri = Uri.parse(uriText);

				Intent intent = new Intent(Intent.ACTION_SENDTO);
				intent.setData(uri);
				// Without a mail app, ACTION_SENDTO has no handler and throws, which becomes a
				// short toast instead of a crash.
				try {
					activity.startActivity(intent);
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(
							activity,
							activity.getResources().getString(R.string.email_error),
							Toast.LENGTH_SHORT).show();
				}
				dialog.cancel();
			}

		}

	}

	/**
	 * Runs after the save thread dismisses the progress dialog, so the file is already written
	 * when it is registered and reloaded. A failed write is reported instead.
	 */
	class SaveDismissListener implements DialogInterface.OnDismissListener {

		@Override
		public void onDismiss(DialogInterface dialog) {

			if (!savedWithoutWatermark) {
				Toast.makeText(getApplicationContext(), R.string.save_error,
						Toast.LENGTH_SHORT).show();
				return;
			}
			addImageGallery(new File(imagePath));
			Toast.makeText(
					getApplicationContext(),
					getString(R.string.savedtofolder) + " "
							+ imagePath, Toast.LENGTH_SHORT).show();
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes at half width and half height, for example 2000x1500 to 1000x750, a quarter
			// of the pixels for the preview.
			options.inSampleSize = 2;
			previewBitmap = BitmapFactory.decodeFile(imagePath, options);
			imageView.setImageBitmap(previewBitmap);
			findViewById(R.id.lay_btn).setVisibility(View.GONE);
		}

	}

	/**
	 * The image/png type matches the PNG format the save thread writes.
	 */
	private void addImageGallery(File file) {

		// The media store takes no file paths from apps on current Android; its scanner does.
		MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()},
				new String[]{"image/png"}, null);

	}

	public void saveImage_withoutWatermark() {

		// Indeterminate and made non-cancelable so the user cannot leave the dialog before the
		// write ends and the dismiss listener runs.
		final ProgressDialog pd = ProgressDialog.show(this, "",
				getString(R.string.plzwait), true);
		pd.setCancelable(false);
		final Thread saveThread = new Thread(new Runnable() {

			public void run() {
				// Reset first so a failed or refused write is reported by SaveDismissListener,
				// even after an earlier successful save.
				savedWithoutWatermark = false;
				try {

					File file = new File(imagePath);
					try {
						// FileOutputStream truncates an existing file, so the old watermarked
						// content is replaced; with no clean picture to write, it is kept.
						if (withoutWatermarkBitmap == null) {
							throw new IllegalStateException("No picture without watermark");
						}
						if (!file.exists()) {
							file.createNewFile();
						}

						FileOutputStream ostream = new FileOutputStream(file);
						try {
							// PNG is lossless, so the quality value of 100 does not change the
							// output.
							withoutWatermarkBitmap.compress(
									Bitmap.CompressFormat.PNG, 100, ostream);
							ostream.flush();
						} finally {
							ostream.close();
						}
						savedWithoutWatermark = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Keeps the dialog up for about a second after the write, whether or not it
					// succeeded.
					Thread.sleep(1000);
				} catch (final Exception e) {
				}
				// Reached on every path, so the dismiss listener always runs and decides between
				// the error toast and the saved result.
				pd.dismiss();
			}
		});
		saveThread.start();
		pd.setOnDismissListener(new SaveDismissListener());
	}

	class RemoveWatermarkReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Acts only once the ads-disabled preference is set, so the broadcast has no effect
			// for users with ads.
			if (prefs.getBoolean("isAdsDisabled", false)) {
				saveImage_withoutWatermark();
				watermarkLayout.setVisibility(View.GONE);
				findViewById(R.id.lay_btn).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Created with the activity object, so it already exists when onCreate registers it.
	 */
	private BroadcastReceiver removeWatermarkReceiver = new RemoveWatermarkReceiver();

	/**
	 * Called once from onCreate; interstitialAd must already be created with its unit id.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();

		interstitialAd.loadAd(adRequest);
	}
}
