/*
 * Lifecycle hooks with empty bodies; each call returns without touching the context.
 */
package ads;

import android.content.Context;

public class AdLifecycle {
    public static void setAppKey(Context context, String key) {}
    public static void onStart(Context context) {}
    public static void onStop(Context context) {}
}
