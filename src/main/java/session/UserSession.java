/*
 * Static fields share state between screens for the life of the process, and the getters return
 * fixed tuning numbers for the feed, the rating prompt and notifications.
 */
package session;

import com.fennolor.art.studio.social.model.Config;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;

/** The signed-in social user, the social config and state handed between screens. */
public class UserSession {
    /** The signed-in user, null when signed out. */
    public static User session;
    /** The Config node, null until loaded. */
    public static Config config;
    /** A post just published, waiting to be added to the profile grid. */
    public static Post pendingPost;
    /**
     * These three are typed Object, so readers must cast to whatever type the writer stored.
     */
    public static Object pendingSession;
    public static Object cachedState;
    public static Object currentProject;

    /** Posts per feed page. */
    public static int getPageSize() {
        return 10;
    }

    /** Feed position of the first ad. */
    public static int getAdStart() {
        return 3;
    }

    /** Posts between two feed ads. */
    public static int getAdInterval() {
        return 5;
    }

    /** Most ads fetched for one feed. */
    public static int getMaxAdPages() {
        return 3;
    }

    /** Rows left before the end of the feed at which the next page is fetched. */
    public static int getPrefetchThreshold() {
        return 3;
    }

    /** Not-funny marks after which a post leaves the funny hash tags. */
    public static int getNotFunnyThreshold() {
        return 3;
    }

    /** Saves after which the rating prompt shows. */
    public static int getRatingThreshold() {
        return 3;
    }

    /** Age in milliseconds after which a notification is pruned: 30 days. */
    public static long getNotificationTtl() {
        // The 30L makes the product a long: 30 × 24 × 60 × 60 × 1000 = 2,592,000,000, which is
        // larger than the int maximum of 2,147,483,647.
        return 30L * 24 * 60 * 60 * 1000;
    }
}
