// Stand-in for the org.mcsoxford.rss feed reader library, which is not served: the url of a
// media:thumbnail element.
package org.mcsoxford.rss;

import android.net.Uri;

public class MediaThumbnail {
    private final Uri mUrl;

    MediaThumbnail(Uri url) {
        mUrl = url;
    }

    public Uri getUrl() {
        return mUrl;
    }
}
