/*
 * Keeps a coin balance in the default shared preferences and spends or earns it through static
 * methods that share the keys "coins", "packagename", "name" and "value". getCoins reads the
 * balance, which starts at 10. deductCoin takes 5 when the balance is positive, and otherwise
 * shows a dialog and returns false. launchAppListActivity stores a package and its coin value,
 * then opens that package's store page, and a later checkPackageandAddCoin call credits the value
 * once the package is installed.
 */
package com.is.picamera.activity.CSlibrary;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.is.picamera.R;

public class CS_Init {
    static String cachedText = 	null;
    
    public CS_Init(Context ctx)
	{
				
	}
	
	/**
	 * Once the package saved by saveInfo is installed, adds the coins saved with it to the balance
	 * and forgets the package, so that it pays once.
	 */
	public static void checkPackageandAddCoin(Context ctx)
	{
			
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		String packageName = preferences.getString("packagename", null);
		if (packageName == null)
			return;
		try {
			// When the package is not installed, getPackageInfo throws NameNotFoundException, so
			// the saved entry is kept for a later check.
			ctx.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return;
		}
		// With a balance of 10 and a stored value of 20, the balance becomes 30, and the same
		// commit drops "packagename" so that the next call returns early.
		preferences.edit().putInt("coins", getCoins(ctx) + preferences.getInt("value", 0))
				.remove("packagename").commit();
	}
	 
public static boolean deductCoin(final Context ctx)
{
	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
	if(getCoins(ctx)>0)
	{
		SharedPreferences.Editor editor =  preferences.edit();
		// The default of 10 matches getCoins, so a fresh balance allows two spends (10 to 5 to 0)
		// before the dialog appears.
		editor.putInt("coins", preferences.getInt("coins", 10) - 5);
		editor.commit();
		return true;
	}
	else
	{
		final Dialog dialog = new Dialog(ctx);
		dialog.setContentView(R.layout.dialog_coins);
		
		TextView txt1 = (TextView)dialog.findViewById(R.id.txt1);
		txt1.setText("");
		txt1.setTypeface(Typeface.createFromAsset(ctx.getAssets(),"Aileron-Light.otf"),Typeface.NORMAL);
		TextView txt2 = (TextView)dialog.findViewById(R.id.txt2);
		txt2.setText(ctx.getResources().getString(R.string.youdonthave));
		txt2.setTypeface(Typeface.createFromAsset(ctx.getAssets(),"Aileron-Light.otf"),Typeface.NORMAL);
		
		TextView txt3 = (TextView)dialog.findViewById(R.id.txt3);
		txt3.setText("");
		txt3.setTypeface(Typeface.createFromAsset(ctx.getAssets(),"Aileron-Light.otf"),Typeface.NORMAL);
		
		Button buyCoins = (Button)dialog.findViewById(R.id.ok);
		buyCoins.setTypeface(Typeface.createFromAsset(ctx.getAssets(),"Aileron-Light.otf"),Typeface.BOLD);
		buyCoins.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// The dialog does not block, so the caller gets false at once, and the only button just
		// dismisses it.
		dialog.show();
		return false;
	}
}

public static int getCoins(Context ctx)
{
	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
	return preferences.getInt("coins", 10);
}
/**
 * The packageName argument is stored under the key "packagename", filename under "name" and
 * coinValue under "value".
 */
public static void saveInfo(Context ctx,String packageName,String filename,int coinValue)
{
	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
 	SharedPreferences.Editor editor =  preferences.edit();
	editor.putString("packagename", packageName);
	editor.putString("name", filename);
	editor.putInt("value", coinValue);
	editor.commit();
}
public static void launchAppListActivity(Context ctx,String packagename,String filename,String value)
{
	// Integer.parseInt throws on a non-numeric value before anything is saved or launched.
	saveInfo(ctx, packagename, filename, Integer.parseInt(value));
	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packagename));
	// This flag is needed to start an activity from a context that is not an Activity.
	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	ctx.startActivity(intent);
}
}
