package com.ixleria.tools.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings outlive the instance that wrote them; the first-time flag holds until it is set once. */
@RunWith(RobolectricTestRunner.class)
public class ParamsTest {
	@Test
	public void valuesPersistAcrossInstances() {
		Context context = RuntimeEnvironment.getApplication();
		Params first = new Params(context);
		assertTrue(first.getFirstTime());
		first.setFirstTime();
		first.setDataDir("/data/voice");
		first.setVersionCode(7);

		Params later = new Params(context);
		assertFalse(later.getFirstTime());
		assertEquals("/data/voice", later.getDataDir());
		assertEquals(7, later.getVersionCode());
	}
}
