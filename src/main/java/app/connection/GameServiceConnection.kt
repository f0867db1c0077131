/*
 * Holds the Messenger for a bound game web service and clears it when the service disconnects or
 * its binder dies. The callback must be set before the binding completes, because it is invoked
 * only once, right after the Messenger is stored, so it can read getMessenger().
 */
package app.connection

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import android.os.Messenger
import app.log2.WebViewLogger.logDebug

class GameServiceConnection : ServiceConnection {
    private var messenger: Messenger? = null
    private var connectedCallback: (() -> Unit)? = null
    /**
     * Runs when the remote process dies, which can happen without onServiceDisconnected having
     * been called yet.
     */
    private val deathRecipient = IBinder.DeathRecipient {
        logDebug("bind game web service occur exception!")
        messenger = null
    }

    override fun onServiceConnected(componentName: ComponentName?, iBinder: IBinder?) {
        logDebug("bind game web service success!")
        try {
            // Linking before creating the Messenger means a dead binder throws here, leaving
            // messenger null and skipping the callback.
            iBinder?.linkToDeath(deathRecipient, 0)
            messenger = Messenger(iBinder)
            connectedCallback?.invoke()
        } catch (cause: Exception) {
            logDebug("onServiceConnected bind game web service occur exception!")
        }
    }

    override fun onServiceDisconnected(componentName: ComponentName?) {
        logDebug("bind game web service disconnected!")
        messenger = null
    }

    fun getMessenger(): Messenger? {
        return messenger
    }

    fun setConnectedCallback(callback: (() -> Unit)?) {
        this.connectedCallback = callback
    }
}
