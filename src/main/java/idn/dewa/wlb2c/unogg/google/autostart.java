package idn.dewa.wlb2c.unogg.google;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class autostart extends BroadcastReceiver
{
    public void onReceive(Context ctx, Intent intent)
    {
        // Starting the service runs its onCreate, which registers the notification channel.
        Intent serviceIntent = new Intent(ctx, FireBaseMessaging.class);
        ctx.startService(serviceIntent);
    }
}
