// Stand-in for the org.mcsoxford.rss feed reader library, which is not served: a parsed RSS 2.0
// channel, holding its items in document order.
package org.mcsoxford.rss;

import java.util.ArrayList;
import java.util.List;

public class RSSFeed {
    final List<RSSItem> mItems = new ArrayList<RSSItem>();

    public List<RSSItem> getItems() {
        return mItems;
    }
}
