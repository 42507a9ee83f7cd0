// Stand-in for the org.mcsoxford.rss feed reader library, which is not served: fetches a feed
// over HTTP into the cache file rss.xml in the given directory, then parses that RSS 2.0 file.
package org.mcsoxford.rss;

import android.net.Uri;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RSSReader {
    private static final String NS_CONTENT = "http://purl.org/rss/1.0/modules/content/";
    private static final String NS_MEDIA = "http://search.yahoo.com/mrss/";

    private final File mCache;

    public RSSReader(String dir) {
        mCache = new File(dir, "rss.xml");
    }

    /** Fetches and parses the feed at uri; any fetch or parse failure throws RSSException. */
    public RSSFeed load(String uri) {
        try {
            fetch(uri);
        } catch (Exception e) {
            throw new RSSException("cannot fetch " + uri, e);
        }
        try (InputStream in = new FileInputStream(mCache)) {
            return parse(in);
        } catch (Exception e) {
            throw new RSSException("cannot parse " + uri, e);
        }
    }

    /**
     * Writes the response to rss.xml before parsing, overwriting the previous copy, whereas the
     * library parses the HTTP response directly and keeps no cache file.
     */
    private void fetch(String uri) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            int code = conn.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code);
            }
            File dir = mCache.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            try (InputStream in = conn.getInputStream();
                 OutputStream out = new FileOutputStream(mCache)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Fills only each item's title, description, link, content:encoded and thumbnail urls, whereas
     * the library also reads the channel's own title, link and description and each item's pubDate
     * and categories.
     */
    private static RSSFeed parse(InputStream in) throws Exception {
        XmlPullParser p = Xml.newPullParser();
        p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        p.setInput(in, null);
        RSSFeed feed = new RSSFeed();
        RSSItem item = null;
        for (int type = p.next(); type != XmlPullParser.END_DOCUMENT; type = p.next()) {
            String name = p.getName();
            String ns = p.getNamespace();
            if (type == XmlPullParser.END_TAG && item != null && ns.isEmpty() && name.equals("item")) {
                feed.mItems.add(item);
                item = null;
            } else if (type != XmlPullParser.START_TAG) {
                continue;
            } else if (ns.isEmpty() && name.equals("item")) {
                item = new RSSItem();
            } else if (item == null) {
                continue;
            } else if (ns.isEmpty() && name.equals("title")) {
                item.mTitle = p.nextText().trim();
            } else if (ns.isEmpty() && name.equals("description")) {
                item.mDescription = p.nextText();
            } else if (ns.isEmpty() && name.equals("link")) {
                String link = p.nextText().trim();
                item.mLink = link.isEmpty() ? null : Uri.parse(link);
            } else if (NS_CONTENT.equals(ns) && name.equals("encoded")) {
                item.mContent = p.nextText();
            } else if (NS_MEDIA.equals(ns) && name.equals("thumbnail")) {
                String url = p.getAttributeValue(null, "url");
                if (url != null) {
                    item.mThumbnails.add(new MediaThumbnail(Uri.parse(url)));
                }
            }
        }
        return feed;
    }
}
