/*
 * Receives the process-response broadcast and forwards its status extra to a StatusListener: 1
 * calls onSuccess, 2 calls onFailure, and any other value, including a missing extra read as -1,
 * is ignored. With no listener set, the broadcast is dropped.
 */
package app.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ProcessResponseReceiver extends BroadcastReceiver {

    public StatusListener listener;

    public void setListener(StatusListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int status = intent.getIntExtra("status", -1);
        if (status == 1) {
            if (listener != null) {
                listener.onSuccess();
            }
        } else if (status == 2) {
            if (listener != null) {
                listener.onFailure();
            }
        }
    }

    public interface StatusListener {
        public void onSuccess();

        public void onFailure();
    }
}
