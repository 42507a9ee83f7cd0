/*
 * Shows a full-screen dialog holding the progress mask layout and returns it, so the caller can
 * dismiss it when the work ends.
 */
package com.ixleria.tools.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ixleria.tools.R;

/**
 * A full-screen loading mask (ltools_layout_progress_mask) over the activity.
 */
public class ProgressMask {

	/**
	 * @param cancelable the back key closes the mask (and calls the listener like a tap)
	 * @param dimBg      dim the activity behind the mask
	 * @param listener   called when the mask is tapped, may be null
	 * @return the shown dialog
	 */
	public static Dialog showProgressMask(Activity activity, boolean cancelable, boolean dimBg,
			final View.OnClickListener listener) {
		Dialog dialog = new Dialog(activity, R.style.LToolsFullScreenDlg);
		final View mask = activity.getLayoutInflater().inflate(R.layout.ltools_layout_progress_mask, null);
		if (listener != null) {
			// Only taps on layout_mask are caught, so the layout must define that id.
			mask.findViewById(R.id.layout_mask).setOnClickListener(listener);
			// A back-key cancel goes to the same listener with the mask as its view, so one
			// handler covers both exits.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface d) {
					listener.onClick(mask);
				}
			});
		}
		dialog.setContentView(mask);
		// When cancelable is false, the back key does nothing; a tap only calls the listener, so
		// the mask stays until it is dismissed.
		dialog.setCancelable(cancelable);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		if (dimBg) dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.show();
		return dialog;
	}
}
