/*
 * Checks that dialogs from DialogBuilder pass the clicked row index or button constant to their
 * listener and close after the click. It also checks that a single-choice list marks the chosen
 * row as checked. mClicks records every listener call in order, so the final assert also shows
 * which clicks reached no listener.
 */
package com.ixleria.tools.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.ixleria.tools.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogBuilderTest {
	private final List<Integer> mClicks = new ArrayList<>();
	/**
	 * Records only the which argument: a row index for list clicks and a BUTTON_* constant for
	 * buttons.
	 */
	private final DialogInterface.OnClickListener mListener = (dialog, which) -> mClicks.add(which);

	@Test
	public void clicksReportIndexOrButtonAndClose() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DialogBuilder builder = new DialogBuilder(activity);
		builder.setItems(new CharSequence[] {"a", "b", "c"}, 2, -1, mListener);
		Dialog list = builder.show();
		((ListView) list.findViewById(R.id.list)).performItemClick(null, 2, 2);
		assertFalse(list.isShowing());

		builder = new DialogBuilder(activity);
		builder.setMessage("m");
		// A button with a null listener still closes the dialog but records nothing; this is why
		// mClicks ends without a positive entry.
		builder.setPositiveButton(R.string.ltools_install, null);
		builder.setNegativeButton(R.string.ltools_return, mListener);
		Dialog buttons = builder.show();
		buttons.findViewById(R.id.btn_negative).performClick();
		assertFalse(buttons.isShowing());
		// The same builder can show its dialog a second time after the first one closed.
		buttons = builder.show();
		buttons.findViewById(R.id.btn_positive).performClick();
		assertFalse(buttons.isShowing());
		assertEquals(List.of(2, DialogInterface.BUTTON_NEGATIVE), mClicks);
	}

	@Test
	public void singleChoiceMarksCheckedRow() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DialogBuilder builder = new DialogBuilder(activity);
		builder.setItems(new CharSequence[] {"slow", "normal", "fast"}, 1, 1, mListener);
		ListView list = builder.show().findViewById(R.id.list);
		// Runs the pending main-looper work so the ListView lays out its rows before they are
		// inspected.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, list.getChildCount());
		assertFalse(((CheckedTextView) list.getChildAt(0)).isChecked());
		assertTrue(((CheckedTextView) list.getChildAt(1)).isChecked());
		assertEquals("fast", ((CheckedTextView) list.getChildAt(2)).getText().toString());
	}
}
