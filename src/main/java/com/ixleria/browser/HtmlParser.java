/*
 * Extracts readable article text from an HTML page into an HtmlData list of lines. parse uses the
 * supplied markup, or fetches the url with jsoup when html is null, then picks a site routine by
 * substring match on the url and falls back to parseBase. The routines gather heading text through
 * parseHeader and paragraph text through parseElement, which passes each matched element to
 * addContent for line splitting. HtmlData keeps the lines in the order they were added, plus a
 * newline-joined copy.
 */
package com.ixleria.browser;

import android.util.Log;

import com.ixleria.tools.sys.FileTools;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HtmlParser {

	private static final String TAG = "HtmlParser";
	/**
	 * When true, parse writes the raw html to debug.html in the browser data path, and
	 * HtmlData.add logs each line.
	 */
	private static boolean mDebug = false;

	/**
	 * Tries the artibody container first, then j_articleContent, whose whole text goes in as one
	 * entry; otherwise it does the generic h1/p pass.
	 */
	private static void parseSina(Element root, HtmlData data){

		if (root == null){
			return ;
		}
		Element div = root.getElementById("artibody");
		if(div != null){
			parseHeader(root, data, "h1");
			parseElement(div, data, "p");
			return;
		}

		div = root.getElementById("j_articleContent");
		if(div != null){
			parseHeader(root, data, "h2");
			data.add(div.text());
			return;
		}

		parseBase(root, data);
	}

	private static void parseSohu(Element root, HtmlData data){
		if (root == null){
			return ;
		}

		parseHeader(root, data, "h1");

		// Paragraphs come only from article elements when there are any; otherwise the whole tree
		// is scanned.
		Elements elements = root.getElementsByTag("article");
		if (elements != null && elements.size() > 0){
			for(int i = 0; i < elements.size(); i++){
				parseElement(elements.get(i), data, "p");
			}
		} else {
			parseElement(root, data, "p");
		}
	}

	private static void parseChinanews(Element root, HtmlData data){
		if (root == null){
			return ;
		}
		// content_title replaces the h1 scan only when it has text, but paragraphs are still
		// scanned across the whole document.
		Element div = root.getElementById("content_title");
		if(div != null && div.hasText()){
			data.add(div.text());
		} else {
			parseHeader(root, data, "h1");
		}
		parseElement(root, data, "p");
	}

	private static void parsePeople(Element root, HtmlData data){
		if (root == null){
			return ;
		}

		parseHeader(root, data, "h1");

		Element div = root.getElementById("p_content");
		if(div != null){
			parseElement(div, data, "p");
		} else {
			parseElement(root, data, "p");
		}
	}

	// True if the element itself or any of its ancestors has the given tag name.
	private static boolean checkParent(Element e, String parent){
		if (e != null && parent != null){
			String name = e.tagName();
			if (parent.equalsIgnoreCase(name)){
				return true;
			} else {
				return checkParent(e.parent(), parent);
			}
		}
		return false;
	}

	/**
	 * Every match that has text is added, unless it sits inside a script element.
	 */
	private static void parseHeader(Element root, HtmlData data, String header){
		Elements es = root.getElementsByTag(header);
		if (es != null && es.size() > 0){
			for(int i = 0; i < es.size(); i++){
				if (es.get(i) != null && es.get(i).hasText()){
					if(!checkParent(es.get(i), "script")){
						data.add(es.get(i).text());
					}
				}
			}
		}
	}

	private static void parseBase(Element root, HtmlData data){
		parseHeader(root, data, "h1");
		parseElement(root, data, "p");
	}

	/**
	 * Depth-first walk that stops at script elements and at the first element with the wanted tag,
	 * so a p nested inside a matched p is not added twice. The lowercase comparison means tag must
	 * be passed in lowercase.
	 */
	private static void parseElement(Element root, HtmlData data, String tag){
		if(root != null){
			String tagName = root.tagName();
			if(tagName != null && tagName.length() > 0){
				tagName = tagName.toLowerCase();
				if(tagName.equals("script")){
					return ;
				}
				if(tagName.equals(tag)){
					addContent(data, root.html(), root.text());
					return ;
				}
			}
			for(int i = 0; i < root.children().size(); i++){
				parseElement(root.child(i), data, tag);
			}
		}
	}

	public static HtmlData parse(String html, String url){
		Document doc = null;

		HtmlData data = new HtmlData();
		if (mDebug && html != null){
			FileTools.writeFileContent(BrowserTools.getDataPath() + "debug.html", html);
		}

		// With a null url the result is null even when html was supplied.
		if (url == null){
			data = null;
		} else {
			try {
				if(html != null){
					doc = Jsoup.parse(html);
				} else if(url != null){
					doc = Jsoup.connect(url).get();
				}

				// Any part of the url can match, and the checks run in this order, so the first
				// site listed wins.
				if(url.contains("sina.com") || url.contains("sina.cn")){
					parseSina(doc, data);
				} else if (url.contains("sohu.com")){
					parseSohu(doc, data);
				} else if (url.contains("chinanews.com")){
					parseChinanews(doc, data);
				} else if (url.contains("people.com.cn")){
					parsePeople(doc, data);
				} else {
					parseBase(doc, data);
				}
			} catch (Exception e){
				e.printStackTrace();
				data = null;
			}
		}
		return data;
	}

	public static class HtmlData {
		public ArrayList<String> mList = new ArrayList<String>();
		/**
		 * Stays null until the first non-empty add; adding "a" then "b" gives "a\nb".
		 */
		private String mContent = null;

		public void add(String value){
			if (value != null && value.length() != 0){
				if(mDebug) Log.i(TAG, "now add " + value);
				mList.add(value);
				if(mContent == null){
					mContent = value;
				} else {
					mContent += "\n" + value;
				}
			}
		}

		public String getContent(){
			return mContent;
		}
	}

	// Adds text line by line; a single line whose html has <br> tags is split on those instead.
	public static void addContent(HtmlData data, String html, String content){
		if (content != null && data != null){
			String c = content.trim();
			if (c.length() == 0){
				return ;
			}
			// Turns CRLF and bare CR into LF, so "a\r\nb" splits into two lines with no stray CR.
			c = c.replaceAll("\r\n","\n").replaceAll("\r", "\n");
			String[] lines = c.split("\n");
			// One line of text may still hold several visual lines as <br> tags. The recursive
			// call passes the markup's text (tags dropped, entities decoded) and null html, so it
			// splits on newlines only and cannot recurse again.
			if (lines.length <= 1){
				if(html != null && (html.contains("<br />") || html.contains("<br/>") || html.contains("<br>"))){
					// Folding "<br />" and "<br>" (jsoup's html() spelling) into "<br/>" lets one
					// replacement turn every spelling into newlines.
					html = html.replaceAll("<br />", "<br/>").replaceAll("<br>", "<br/>");
					html = html.replaceAll("<br/>", "\n");
					addContent(data, null, Jsoup.parse(html).wholeText());
				} else {
					data.add(c);
				}
			} else {
				// Lines are added untrimmed, so whitespace-only lines are kept, and only empty
				// ones are dropped by add.
				for(int i = 0; i < lines.length; i++){
					data.add(lines[i]);
				}
			}
		}
	}
}
