/*
 * Started service that sends the signed-in rider's id and secret key, the current Firebase token,
 * the device id and the auth token to the server through updateNotificationToken, then stops
 * itself.
 */
package com.pelvedor.swiftryde.services

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.google.firebase.iid.FirebaseInstanceId
import com.pelvedor.swiftryde.network.NetworkController
import com.pelvedor.swiftryde.utils.SessionController
import com.pelvedor.swiftryde.utils.Utils

class SendTokenToServer : Service() {

    /**
     * Returns null, so the service can only be started, never bound.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val riderModel = SessionController.getInstance().riderModel
        val token = FirebaseInstanceId.getInstance().getToken()
        NetworkController.getInstance().updateNotificationToken(riderModel.id.toString(), riderModel.secret_key, token,
                Utils.getDeviceID(this), Utils.getAuthToken(this))
        stopSelf()
        // Not restarted if killed; a later start must send the token again.
        return START_NOT_STICKY
    }
}
