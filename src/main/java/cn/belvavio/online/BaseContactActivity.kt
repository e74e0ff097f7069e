/*
 * Keeps contact screens bound to WebSocketService and forwards socket broadcasts to them. The
 * service is bound in onCreate and unbound in onDestroy. The receiver is registered in onStart and
 * removed in onStop, so onMessageReceived is called only while the screen is started.
 */
package cn.belvavio.online

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import com.example.beixin.BaseToolBarActivity
import com.example.beixin.service.WebSocketService

abstract class BaseContactActivity : BaseToolBarActivity() {

    /**
     * Accepts only WEBSOCKET_ACTION broadcasts and hands their "message" extra to the subclass
     * hook.
     */
    private val imReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if ("WEBSOCKET_ACTION" == intent!!.action) {
                val bundle = intent.extras!!
                val message = bundle.getString("message")
                this@BaseContactActivity.onMessageReceived(message!!)
            }
        }
    }

    /**
     * Assigned only when onServiceConnected runs after the bind, and reading an unset lateinit
     * property throws.
     */
    lateinit var webSocketService: WebSocketService

    protected abstract fun onMessageReceived(message: String)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 绑定服务
        val intent = Intent(this, WebSocketService::class.java)
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)

    }

    override fun onDestroy() {
        super.onDestroy()
        unbindService(serviceConnection)
    }

    override fun onStop() {
        super.onStop()
        unregisterReceiver(imReceiver)
    }

    override fun onStart() {
        super.onStart()
        // 注册广播
        val filter = IntentFilter("WEBSOCKET_ACTION")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 a receiver must state whether it is exported, and
            // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
            registerReceiver(imReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(imReceiver, filter)
        }
    }



    // 服务连接回调
    private var serviceConnection: ServiceConnection = object : ServiceConnection {
        // The cast holds for the binder this service returns, and the service it exposes is kept
        // for subclasses.
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            val binder = service as WebSocketService.WebSocketBinder
            webSocketService = binder.service
        }

        override fun onServiceDisconnected(name: ComponentName) {
        }
    }
}
