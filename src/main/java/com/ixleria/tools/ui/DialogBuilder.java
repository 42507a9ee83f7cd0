/*
 * Settings wait in fields until create builds the Dialog. create inflates the frame, reveals only
 * the parts that were set and picks a GridView or a ListView for rows. ItemAdapter reads the
 * builder's fields live rather than copies. Both item setters share mItemListener, and mIconItems
 * wins over mItems when both are set.
 */
package com.ixleria.tools.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixleria.tools.R;

import java.util.ArrayList;

/**
 * Builds the dialogs of the app on the ltools_dlg_frame layout: title, message, custom view, a
 * list of rows and the positive/negative buttons. A click on a row or a button calls the listener
 * with the row index or DialogInterface.BUTTON_POSITIVE/BUTTON_NEGATIVE, then closes the dialog.
 */
public class DialogBuilder {
	/**
	 * Any type value other than ITEMS_SINGLE_CHOICE renders like ITEMS_SIMPLE.
	 */
	private static final int ITEMS_SINGLE_CHOICE = 1;
	private static final int ITEMS_SIMPLE = 2;

	private Context mContext = null;
	private String mTitle = null;
	private String mMessage = null;
	private View mView = null;
	private CharSequence[] mItems = null;
	private int mItemType = ITEMS_SIMPLE;
	/**
	 * -1 checks no row; create also ignores values past the last item.
	 */
	private int mChecked = -1;
	private ArrayList<IconItem> mIconItems = null;
	private boolean mIconList = true;
	private DialogInterface.OnClickListener mItemListener = null;
	/**
	 * String resource ids; 0 keeps that button hidden.
	 */
	private int mPositiveId = 0;
	private int mNegativeId = 0;
	private DialogInterface.OnClickListener mPositiveListener = null;
	private DialogInterface.OnClickListener mNegativeListener = null;
	private boolean mCancelable = true;
	private boolean mDimBg = true;
	/**
	 * Only 1 changes anything; every other value gives the default colours.
	 */
	private int mStyle = 0;

	/**
	 * A row of an icon list or grid: text plus a drawable resource id.
	 */
	public static class IconItem {
		private String mText;
		private int mIconId;

		public IconItem(String text, int iconId) {
			mText = text;
			mIconId = iconId;
		}
	}

	public DialogBuilder(Context context) {
		mContext = context;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setTitle(int titleId) {
		mTitle = mContext.getString(titleId);
	}

	public void setMessage(String message) {
		mMessage = message;
	}

	public void setMessage(int messageId) {
		mMessage = mContext.getString(messageId);
	}

	public void setView(View view) {
		mView = view;
	}

	public void setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
		mPositiveId = textId;
		mPositiveListener = listener;
	}

	public void setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
		mNegativeId = textId;
		mNegativeListener = listener;
	}

	public void setCancelable(boolean cancelable) {
		mCancelable = cancelable;
	}

	/** type 1: single choice with the row checked marked (-1 marks none); type 2: plain list. */
	public void setItems(CharSequence[] items, int type, int checked, DialogInterface.OnClickListener listener) {
		mItems = items;
		mItemType = type;
		mChecked = checked;
		mItemListener = listener;
	}

	/** list true: rows with the icon left of the text (menus); false: one grid row, icon above text. */
	public void setIconItems(ArrayList<IconItem> items, boolean list, DialogInterface.OnClickListener listener) {
		mIconItems = items;
		mIconList = list;
		mItemListener = listener;
	}

	public void setDimBg(boolean dimBg) {
		mDimBg = dimBg;
	}

	/** 1 = light text on a black frame, otherwise dark text on white. */
	public void setStyle(int style) {
		mStyle = style;
	}

	/** Widest item text in px at the item text size. */
	public static int getListMaxWidth(Context context, ArrayList<IconItem> items) {
		Paint paint = new Paint();
		// Each width is rounded up before the max: texts of 80.2 and 94.3 px give 95, and an empty
		// list gives 0.
		paint.setTextSize(context.getResources().getDimension(R.dimen.ltools_dlg_text_small_size));
		int max = 0;
		for (int i = 0; i < items.size(); i++) {
			max = Math.max(max, (int) Math.ceil(paint.measureText(items.get(i).mText)));
		}
		return max;
	}

	public Dialog create() {
		final Dialog dialog = new Dialog(mContext, R.style.LToolsNormalDlg);
		View frame = LayoutInflater.from(mContext).inflate(R.layout.ltools_dlg_frame, null);
		// The colour is chosen once here and passed to the title, the message and the rows, so
		// setStyle must come before create.
		int textColor = mContext.getResources().getColor(mStyle == 1 ? R.color.ltools_dlg_text_black : R.color.ltools_dlg_text);
		if (mStyle == 1) frame.setBackgroundResource(R.color.ltools_black);

		setText((TextView) frame.findViewById(R.id.txt_title), mTitle, textColor);
		setText((TextView) frame.findViewById(R.id.txt_msg), mMessage, textColor);
		if (mView != null) {
			FrameLayout content = (FrameLayout) frame.findViewById(R.id.layout_content);
			// This gives the view a parent, so a second create with the same view would throw
			// IllegalStateException.
			content.addView(mView);
			content.setVisibility(View.VISIBLE);
		}

		if (mItems != null || mIconItems != null) {
			AbsListView listView;
			// A grid is used only for icon items with list false; plain items and icon menus go to
			// the ListView.
			if (mIconItems != null && !mIconList) {
				GridView grid = (GridView) frame.findViewById(R.id.grid);
				// All icons sit in one row: 4 items give 4 columns.
				grid.setNumColumns(mIconItems.size());
				listView = grid;
			} else {
				listView = (ListView) frame.findViewById(R.id.list);
			}
			listView.setAdapter(new ItemAdapter(textColor));
			if (mItems != null && mItemType == ITEMS_SINGLE_CHOICE) {
				listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
				// This must follow setChoiceMode, because setItemChecked does nothing in the
				// default NONE mode; an index of -1 or past the end is skipped.
				if (mChecked >= 0 && mChecked < mItems.length) listView.setItemChecked(mChecked, true);
			}
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The row position is passed as which, and the dialog closes whether or not a
					// listener was set.
					if (mItemListener != null) mItemListener.onClick(dialog, position);
					dialog.dismiss();
				}
			});
			listView.setVisibility(View.VISIBLE);
		}

		boolean positive = setButton(dialog, (Button) frame.findViewById(R.id.btn_positive), mPositiveId,
				mPositiveListener, DialogInterface.BUTTON_POSITIVE);
		boolean negative = setButton(dialog, (Button) frame.findViewById(R.id.btn_negative), mNegativeId,
				mNegativeListener, DialogInterface.BUTTON_NEGATIVE);
		// The button bar shows only when at least one button has a text id.
		if (positive || negative) frame.findViewById(R.id.layout_btn).setVisibility(View.VISIBLE);

		dialog.setContentView(frame);
		dialog.setCancelable(mCancelable);
		if (!mDimBg) dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		return dialog;
	}

	/**
	 * Builds a new Dialog on every call, so each call opens another window.
	 */
	public Dialog show() {
		Dialog dialog = create();
		dialog.show();
		return dialog;
	}

	private static void setText(TextView view, String text, int color) {
		// A null text leaves the view in its layout's visibility and colour.
		if (text == null) return;
		view.setText(text);
		view.setTextColor(color);
		view.setVisibility(View.VISIBLE);
	}

	private static boolean setButton(final Dialog dialog, Button button, int textId,
			final DialogInterface.OnClickListener listener, final int which) {
		// Resource id 0 means unset; the listener is then ignored too.
		if (textId == 0) return false;
		button.setText(textId);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) listener.onClick(dialog, which);
				// Dismiss runs after the listener, so if the listener throws, the dialog stays
				// open.
				dialog.dismiss();
			}
		});
		return true;
	}

	private class ItemAdapter extends BaseAdapter {
		private int mTextColor;

		ItemAdapter(int textColor) {
			mTextColor = textColor;
		}

		public int getCount() {
			// mIconItems takes priority; when neither is set, create never attaches this adapter.
			return mIconItems != null ? mIconItems.size() : mItems.length;
		}

		public Object getItem(int position) {
			return mIconItems != null ? mIconItems.get(position) : mItems[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			int layout;
			if (mIconItems != null) {
				layout = mIconList ? R.layout.ltools_item_icon_h : R.layout.ltools_item_icon_v;
			} else {
				layout = mItemType == ITEMS_SINGLE_CHOICE ? R.layout.ltools_item_single_choice : R.layout.ltools_item_simple;
			}
			// Views are reused as they are; all rows of one dialog share one layout, so a recycled
			// view already has the right structure.
			View view = convertView != null ? convertView
					: LayoutInflater.from(mContext).inflate(layout, parent, false);
			TextView text;
			if (mIconItems != null) {
				IconItem item = mIconItems.get(position);
				((ImageView) view.findViewById(R.id.img_icon)).setImageResource(item.mIconId);
				text = (TextView) view.findViewById(R.id.txt_title);
				text.setText(item.mText);
			} else {
				// The simple and single-choice row layouts must have a TextView as their root,
				// since the whole row is cast to one.
				text = (TextView) view;
				text.setText(mItems[position]);
			}
			text.setTextColor(mTextColor);
			return view;
		}
	}
}
