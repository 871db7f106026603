// Stand-in for Firebase Cloud Messaging's service: the host starts it for the MESSAGING_EVENT
// filter and calls onMessageReceived with each push, and onNewToken when the token changes.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}
