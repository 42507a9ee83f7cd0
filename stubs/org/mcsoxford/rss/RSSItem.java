// Stand-in for the org.mcsoxford.rss feed reader library, which is not served: one <item> of an
// RSS 2.0 feed (title, description, content:encoded, link, media:thumbnail urls).
package org.mcsoxford.rss;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class RSSItem {
    String mTitle;
    String mDescription;
    String mContent;
    Uri mLink;
    final List<MediaThumbnail> mThumbnails = new ArrayList<MediaThumbnail>();

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    /** The content:encoded text, or null when the item has none. */
    public String getContent() {
        return mContent;
    }

    /** The item's link, or null when it has none. */
    public Uri getLink() {
        return mLink;
    }

    /** Never null; empty when the item has no media:thumbnail. */
    public List<MediaThumbnail> getThumbnails() {
        return mThumbnails;
    }
}
