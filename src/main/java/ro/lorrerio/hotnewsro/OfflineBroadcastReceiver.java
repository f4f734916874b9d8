/*
 * Stops the offline loader when a matching notification broadcast arrives, by raising the
 * service's static stop flag.
 */
package ro.lorrerio.hotnewsro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OfflineBroadcastReceiver extends BroadcastReceiver {

    public OfflineBroadcastReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // getInt returns 0 when the key is absent.
        int bundleRequest = intent.getExtras().getInt(OfflineLoaderService.NOTIFICATION_NAME);

        // The dismissed offline notification asks the loader to stop
        switch (bundleRequest) {
            case OfflineLoaderService.NOTIFICATION_ID -> OfflineLoaderService.STOP_REQUESTED = true;
        }

    }

}
