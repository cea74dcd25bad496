/*
 * Builds a full-screen translucent dialog whose only content is a spinning progress bar, for the
 * caller to show and dismiss.
 */
package com.prilato.cardsdeal.util;

import android.app.Dialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Builds dialogs that the caller shows.
 */
public class DialogDisplayer {

	/**
	 * An indeterminate, cancelable progress dialog. It is returned unshown.
	 */
	public static Dialog dialogLoading(AppCompatActivity activity) {
		Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ProgressBar progressBar = new ProgressBar(activity);
		progressBar.setIndeterminate(true);
		// The bar keeps its own size and sits in the middle of the screen.
		dialog.setContentView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		// Back dismisses it, so callers cannot count on it staying until they dismiss it.
		dialog.setCancelable(true);
		return dialog;
	}
}
