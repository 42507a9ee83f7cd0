// Stand-in for the org.mcsoxford.rss feed reader library, which is not served: thrown by
// RSSReader.load when the feed cannot be fetched, cached or parsed.
package org.mcsoxford.rss;

public class RSSException extends RuntimeException {
    public RSSException(String message, Throwable cause) {
        super(message, cause);
    }
}
