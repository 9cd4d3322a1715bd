package app.notify

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.Person
import app.store.DataStore
import app.ui.AppPrefs
import com.alravio.withu.R
import com.alravio.withu.application.WITHU
import com.google.firebase.auth.FirebaseAuth

/**
 * The app's notifications: the progress notifications of the upload, download and backup
 * services, and the message, mood, connection and alert notifications of the workers. A session
 * is made for each run; it reads the user's notification settings (sound, vibration, lock-screen
 * visibility) and the two persons of the chat once. The counters of the chat notification are
 * shared by all sessions.
 */
class ChatSession {
    @JvmField val context: Context = WITHU.getInstance()
    @JvmField val vibrationEnabled: Boolean = AppPrefs.getBooleanPrefOrTrue("notification_vibrate")
    /** No delay, then one 1000 ms vibration; nothing when vibration is off. */
    @JvmField val vibrationPattern: LongArray = if (vibrationEnabled) longArrayOf(0, 1000) else longArrayOf(0)
    /** The chosen ringtone; null when the user chose silence. */
    @JvmField val soundUri: Uri? = AppPrefs.getNotificationRingtone().let { if (it == "silent") null else Uri.parse(it) }
    /** NotificationCompat.VISIBILITY_SECRET (-1), PRIVATE (0) or PUBLIC (1), as set by the user. */
    @JvmField val lockscreenVisibility: Int = AppPrefs.getNotificationVisibility()
    @JvmField val largeIcon: Bitmap? = BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher)
    /** The number shown on this session's notification: the notifications since the chat was last read. */
    @JvmField val notificationCount: Int = unreadCount++
    @JvmField val userPerson: Person? = personOf(FirebaseAuth.getInstance().currentUser?.email)
    @JvmField val partnerPerson: Person? = personOf(AppPrefs.getStringPrefOrNull("partnerEmail"))
    /** The person whose mood changes are shown: the partner. */
    @JvmField val moodPerson: Person? = partnerPerson
    @JvmField val messagingStyle: NotificationCompat.MessagingStyle =
        NotificationCompat.MessagingStyle(userPerson ?: Person.Builder().setName(context.getString(R.string.app_name)).build())
    @JvmField var inboxStyle: NotificationCompat.InboxStyle? = NotificationCompat.InboxStyle()

    private val manager: NotificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    private fun personOf(email: String?): Person? {
        if (email.isNullOrEmpty()) return null
        val name = DataStore.getInstance().getUserByEmail(email)?.loveName
        return Person.Builder().setName(if (name.isNullOrEmpty()) email else name).setKey(email).build()
    }

    /** The channel of the messages, moods, requests and alerts, with the user's sound, vibration and visibility. */
    private fun messageChannel(): String {
        val channelId = context.getString(R.string.default_notification_channel_id)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId,
                context.getString(R.string.default_notification_channel_name), NotificationManager.IMPORTANCE_HIGH)
            channel.description = context.getString(R.string.default_notification_channel_description)
            channel.enableVibration(vibrationEnabled)
            channel.vibrationPattern = vibrationPattern
            channel.setSound(soundUri, AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build())
            channel.lockscreenVisibility = lockscreenVisibility
            manager.createNotificationChannel(channel)
        }
        return channelId
    }

    /** The quiet channel of the upload, download and backup progress. */
    private fun transferChannel(): String {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(TRANSFER_CHANNEL,
                context.applicationInfo.loadLabel(context.packageManager), NotificationManager.IMPORTANCE_LOW))
        }
        return TRANSFER_CHANNEL
    }

    private fun messageBuilder(title: String?, text: String?, intent: Intent, requestCode: Int): NotificationCompat.Builder {
        val pendingIntent = PendingIntent.getActivity(context, requestCode, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        return NotificationCompat.Builder(context, messageChannel())
            .setSmallIcon(R.mipmap.ic_launcher)
            .setLargeIcon(largeIcon)
            .setContentTitle(title)
            .setContentText(text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setSound(soundUri)
            .setVibrate(vibrationPattern)
            .setVisibility(lockscreenVisibility)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
    }

    /**
     * The notification of a running service. [type] tells the job: 2 chat upload, 3 chat
     * download, 4 Google Drive backup, 5 Google Drive restore, 6 Dropbox backup, 7 Dropbox
     * restore (even: sending, odd: receiving). [progress] is a percentage, or -1 when none is
     * known; [indeterminate] shows a running bar without one.
     */
    fun buildNotification(title: String?, text: String?, intent: Intent, type: Int, progress: Int, indeterminate: Boolean): Notification {
        val pendingIntent = PendingIntent.getActivity(context, type, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val builder = NotificationCompat.Builder(context, transferChannel())
            .setSmallIcon(if (type % 2 == 0) android.R.drawable.stat_sys_upload else android.R.drawable.stat_sys_download)
            .setContentTitle(title)
            .setContentText(text)
            .setContentIntent(pendingIntent)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setVisibility(lockscreenVisibility)
        if (progress >= 0) {
            builder.setProgress(100, progress, false)
        } else if (indeterminate) {
            builder.setProgress(0, 0, true)
        }
        return builder.build()
    }

    /** An alert of the calendar: one notification per alert title. */
    fun showNotification(title: String?, text: String?, intent: Intent) {
        val id = ALERT_ID + ((title?.hashCode() ?: 0) and 0xffff)
        manager.notify(id, messageBuilder(title, text, intent, id).build())
    }

    /** A connection request or answer from [email]: one notification per sender. */
    fun showConnectionNotification(title: String?, text: String?, email: String?, intent: Intent) {
        val id = CONNECTION_ID + ((email?.hashCode() ?: 0) and 0xffff)
        manager.notify(id, messageBuilder(title, text, intent, id).setCategory(NotificationCompat.CATEGORY_SOCIAL).build())
    }

    /**
     * A message of a kind that has no notification of its own. It joins the pending messages,
     * and the notification lists them all under the newest title.
     */
    fun showDefaultNotification(title: String?, text: String?, intent: Intent) {
        if (text != null) pendingMessages.add(text)
        val lines = NotificationCompat.InboxStyle().setBigContentTitle(title)
        for (line in pendingMessages) lines.addLine(line)
        val notification = messageBuilder(title, text, intent, DEFAULT_ID)
            .setStyle(lines)
            .setNumber(pendingMessages.size)
            .build()
        manager.notify(DEFAULT_ID, notification)
    }

    companion object {
        private const val TRANSFER_CHANNEL = "withu_transfers"
        /** The id the workers' message notifications use, so each replaces the one shown. */
        private const val DEFAULT_ID = 109
        private const val ALERT_ID = 200000
        private const val CONNECTION_ID = 300000

        /** Notifications shown since the chat was last read; the chat screens set it back to 1. */
        @JvmField var unreadCount = 1
        /** The texts of the default notification since the chat was last read. */
        @JvmField var pendingMessages: ArrayList<String> = ArrayList()
        /** Messages counted in the chat notification's inbox lines. */
        @JvmField var messageCount = 1
        /** The first lines of the chat notification's inbox. */
        @JvmField var messageLines: ArrayList<String> = ArrayList()
    }
}
