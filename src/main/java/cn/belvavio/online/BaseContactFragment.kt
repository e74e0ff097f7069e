/*
 * Passes socket broadcasts to a fragment by calling the subclass's onMessageReceived with each
 * "message" extra. The receiver is registered on the host activity in onStart and removed in
 * onStop, so delivery stops while the fragment is not started.
 */
package cn.belvavio.online

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import com.example.beixin.BaseFragment

abstract class BaseContactFragment : BaseFragment() {

    private val imReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if ("WEBSOCKET_ACTION" == intent!!.action) {
                val bundle = intent.extras!!
                val message = bundle.getString("message")
                onMessageReceived(message!!)
            }
        }
    }

    protected abstract fun onMessageReceived(message: String)

    override fun onStop() {
        super.onStop()
        activity.unregisterReceiver(imReceiver)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onStart() {
        super.onStart()
        // 注册广播
        val filter = IntentFilter("WEBSOCKET_ACTION")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On Android 13 and later, RECEIVER_NOT_EXPORTED keeps broadcasts from other apps away
            // from this receiver.
            activity.registerReceiver(imReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            activity.registerReceiver(imReceiver, filter)
        }
    }
}
