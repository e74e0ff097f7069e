package com.example.beixin.common

/**
 * The servers the app talks to besides the fixed API hosts. The defaults hold until the user info
 * names the real ones after login.
 */
object ApiUrls {
    /** Object store that takes uploads (see UploadInterceptor). */
    @JvmField
    var obsUploadUrl = "http://service.campus.example/upload"

    /** Where stored objects are read back: this plus the object key. */
    @JvmField
    var fileUploadUrl = "http://service.campus.example/files/"

    @JvmField
    var offlineMessageUrl = "http://service.campus.example/im/offline"

    @JvmField
    var historyMessageUrl = "http://service.campus.example/im/history"

    @JvmField
    var socketUrl = "ws://service.campus.example:8090/im/socket"

    /** Uploads of pictures and attachments go to the object store. */
    val FILE_HOST: String
        get() = obsUploadUrl
}
