package ads;

/** Callback type of AdApi.showAd. */
public interface AdLoadCallback {
}
