/*
 * An about screen that fills labels from string resources, shows the installed version name, and
 * lists the device's screen metrics. The website label is the only clickable view, and tapping it
 * opens a fixed URL in whatever app handles web links. Everything is computed once in onCreate, so
 * the metrics shown are those of the display when the screen opens.
 */
package com.prilato.cardsdeal.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.prilato.cardsdeal.R;
import com.prilato.cardsdeal.util.Constant;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AboutUs extends AppCompatActivity {
	private Logger log = LoggerFactory.getLogger(AboutUs.class);

	/**
	 * Shared click handler that checks the view id, so only the website label opens the browser
	 * even if other views are given this listener.
	 */
	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.scandium) {
				goToUrl("https://www.cardgames.example");
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);

		String app_ver = "";

		try {
			// If the package lookup fails, the trace is printed and app_ver stays empty, so the
			// version label shows only its prefix.
			app_ver = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;	// packageManager 를 이용하여 Version Name 을 가져옴.
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		TextView dev = (TextView) findViewById(R.id.developer);
		dev.setText(getResources().getString(R.string.developer_name));
		TextView email = (TextView) findViewById(R.id.email);
		email.setText(getResources().getString(R.string.email));
		TextView date = (TextView) findViewById(R.id.releaseDate);
		date.setText(getResources().getString(R.string.release_date));
		log.debug("app_ver = " + app_ver);

		TextView appName = (TextView) findViewById(R.id.appName);
		appName.setText(getResources().getString(R.string.app_name));

		TextView versionName = (TextView) findViewById(R.id.versionName);
		versionName.setText(getResources().getString(R.string.versionName) + ": " + app_ver);

		TextView scandium = (TextView) findViewById(R.id.scandium);
		scandium.setText(getResources().getString(R.string.website));
		scandium.setOnClickListener(onClick);

		// Density Information
		DisplayMetrics metrics = new DisplayMetrics();
		// Reads the current display's metrics into the DisplayMetrics object created on the
		// previous line.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		float screenDensity = metrics.density;
		int screenDensityDPI = metrics.densityDpi;
		float screenscaledDensity = metrics.scaledDensity;
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		// Converts pixels to density-independent units by dividing by density; for example 1080
		// pixels at density 3.0 gives 360.
		float screenWidth = metrics.widthPixels / screenDensity;
		float screenHeight = metrics.heightPixels / screenDensity;

		TextView displayDimension = (TextView) findViewById(R.id.displayDimensions);
		// One multi-line text block, one metric per line; the density bucket name comes from
		// Constant.getDensityName.
		displayDimension.setText(
                         "Screen Density="   + screenDensity    + "\n" +
			         	 "Screen DensityDPI="   + screenDensityDPI    + "\n" +
			         	 "Screen Scaled DensityDPI="   + screenscaledDensity    + "\n" +
			          	 "Height=" + height + "\n" +
						 "Width=" + width + "\n" +
						 "Screen Pixel Density=" + Constant.getDensityName(this)+"\n" +
                         "Screen Height="   + screenHeight    + "\n" +
                         "Screen Width="    + screenWidth);
        		}

	/**
	 * Wraps the URL in an ACTION_VIEW intent and lets the system pick the app that opens it.
	 */
	private void goToUrl(String url) {
		Uri uriUrl = Uri.parse(url);
		Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
		startActivity(launchBrowser);
	}
}
