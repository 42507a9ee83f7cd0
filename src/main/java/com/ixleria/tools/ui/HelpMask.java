/*
 * Builds a full-screen dialog on a vertical LinearLayout holding the help layout and then the bar.
 * The close button notifies the listener before it dismisses. Each show creates a new Dialog and
 * stores it in mDialog, which the close handler reads when clicked.
 */
package com.ixleria.tools.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixleria.tools.R;

/**
 * Shows a help layout over the whole activity, with the help bar and its close button below it.
 */
public class HelpMask {
	private Activity mActivity = null;
	private Dialog mDialog = null;
	private OnCloseListener mListener = null;

	public interface OnCloseListener {
		void onCloseClicked();
	}

	public HelpMask(Activity activity) {
		mActivity = activity;
	}

	public void setOnCloseClicked(OnCloseListener listener) {
		mListener = listener;
	}

	/**
	 * @param layoutId   the help layout
	 * @param cancelable the back key may close the help too (without calling the listener)
	 */
	public void show(int layoutId, boolean cancelable) {
		LayoutInflater inflater = mActivity.getLayoutInflater();
		LinearLayout root = new LinearLayout(mActivity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundResource(R.color.ltools_help_mask);
		root.addView(inflater.inflate(layoutId, root, false),
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		root.addView(inflater.inflate(R.layout.ltools_layout_help_bar, root, false));

		mDialog = new Dialog(mActivity, R.style.LToolsFullScreenDlg);
		// The bar layout must contain help_close_btn; otherwise findViewById returns null and show
		// throws here.
		root.findViewById(R.id.help_close_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) mListener.onCloseClicked();
				mDialog.dismiss();
			}
		});
		mDialog.setContentView(root);
		mDialog.setCancelable(cancelable);
		// Set after setContentView so the window fills the screen instead of wrapping its content.
		mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mDialog.show();
	}
}
