/*
 * Checks that JsonTools.getJsonValue returns a top-level value as text and returns null whenever
 * there is no usable value.
 */
package com.ixleria.tools.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rule Update and Recommend read their answers with. */
@RunWith(RobolectricTestRunner.class)
public class JsonToolsTest {
	@Test
	public void valueOrNull() {
		// Numbers and booleans come back as their text ("2.5", "true"). A JSON null, a missing
		// key, a page that is not JSON, an empty string and a null input all give null.
		String json = "{\"status\":\"new\",\"version\":2.5,\"wall\":true,\"desc\":null}";
		assertEquals("new", JsonTools.getJsonValue(json, "status"));
		assertEquals("2.5", JsonTools.getJsonValue(json, "version"));
		assertEquals("true", JsonTools.getJsonValue(json, "wall"));
		assertNull(JsonTools.getJsonValue(json, "desc"));
		assertNull(JsonTools.getJsonValue(json, "package"));
		assertNull(JsonTools.getJsonValue("<html>404</html>", "status"));
		assertNull(JsonTools.getJsonValue("", "status"));
		assertNull(JsonTools.getJsonValue(null, "status"));
	}
}
