/*
 * Checks HtmlParser.parse, which turns a page into spoken segments in mList. It picks an
 * extraction rule from the page URL, splits paragraphs at br tags, drops scripts and blank
 * paragraphs, and fetches the page itself when handed null HTML.
 */
package com.ixleria.browser;

import static org.junit.Assert.*;

import com.ixleria.TestHost;

import com.sun.net.httpserver.HttpServer;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HtmlParserTest {
	/**
	 * PAGE holds every block the site rules look for, so each URL's result shows which blocks its
	 * rule keeps; the blank final paragraph never becomes a segment.
	 */
	private static final String PAGE = "<h1>Title</h1><div id='content_title'>CN title</div>"
			+ "<div id='artibody'><p>A</p></div><div id='p_content'><p>B</p></div>"
			+ "<article><p>C</p></article><p>D</p><p> </p>";

	/**
	 * This helper reads mList directly, so cases where parse returns null call HtmlParser.parse
	 * themselves.
	 */
	private static List<String> parse(String html, String url) {
		return HtmlParser.parse(html, url).mList;
	}

	@Test
	public void siteRules() {
		assertEquals(Arrays.asList("Title", "A"), parse(PAGE, "http://news.sina.com.cn/a.html"));
		assertEquals(Arrays.asList("Title", "C"), parse(PAGE, "http://www.sohu.com/a"));
		assertEquals(Arrays.asList("CN title", "A", "B", "C", "D"), parse(PAGE, "http://www.chinanews.com/a"));
		assertEquals(Arrays.asList("Title", "B"), parse(PAGE, "http://world.people.com.cn/a"));
		// With no matching rule, every heading and paragraph with text is kept in document order.
		assertEquals(Arrays.asList("Title", "A", "B", "C", "D"), parse(PAGE, "http://127.0.0.1/a"));
		// The first rule matching anywhere in the url wins.
		assertEquals(Arrays.asList("Title", "C"), parse(PAGE, "http://m.sohu.com/?from=people.com.cn"));
		// Sina's other layout reads its h2 and the whole article as one entry; without either, the base rule.
		assertEquals(Arrays.asList("T2", "x y"),
				parse("<h1>no</h1><h2>T2</h2><div id='j_articleContent'><p>x</p><p>y</p></div>", "http://sina.cn/"));
		assertEquals(Arrays.asList("T", "z"), parse("<h1>T</h1><p>z</p>", "http://sina.cn/"));
		// An empty content_title leaves chinanews on the h1.
		assertEquals(Arrays.asList("T", "z"),
				parse("<h1>T</h1><div id='content_title'></div><p>z</p>", "http://www.chinanews.com/"));
	}

	@Test
	public void brSplittingAndScripts() {
		HtmlParser.HtmlData data = HtmlParser.parse("<div><script>var p = '<p>js</p>';</script>"
				+ "<p>one<br>two<br/>three<br />four</p><p><b>five</b> six</p>"
				+ "<p><b>seven</b> &amp; eight<br>nine</p></div>", "http://127.0.0.1/");
		// The paragraph inside the script string yields nothing, inline bold text merges with its
		// paragraph, and the &amp; entity becomes an ampersand.
		assertEquals(Arrays.asList("one", "two", "three", "four", "five six", "seven & eight", "nine"), data.mList);
		// getContent joins the segments with newlines.
		assertEquals("one\ntwo\nthree\nfour\nfive six\nseven & eight\nnine", data.getContent());
	}

	@Test
	public void fetchesWhenHtmlIsNull() throws Exception {
		HttpServer server = TestHost.serve(Collections.singletonMap("/a.html", "<h1>Served</h1><p>text</p>"));
		try {
			// With null HTML, the parser downloads the URL itself.
			assertEquals(Arrays.asList("Served", "text"), parse(null, TestHost.url(server, "/a.html")));
			// A page the server does not have makes parse return null rather than an empty list.
			assertNull(HtmlParser.parse(null, TestHost.url(server, "/missing.html")));
		} finally {
			server.stop(0);
		}
		// A null URL gives null even when HTML is supplied.
		assertNull(HtmlParser.parse("<p>x</p>", null));
	}
}
