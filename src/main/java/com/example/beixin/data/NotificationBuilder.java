/*
 * One instance manages one notification id. showNotification writes every setting into a reused
 * NotificationCompat.Builder, then builds the notification and posts it under that id. Repeated
 * calls therefore replace the shown notification rather than adding new ones.
 */
package com.example.beixin.data;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

@SuppressLint("NewApi") 
public class NotificationBuilder {
  private Context                  context;
  private int                      notificationId;
  int requestId = (int) SystemClock.uptimeMillis();
  private NotificationCompat.Builder builder;
  private NotificationManager      notificationManager;
  private Notification             notification;
  
  /*
   * Constructor
   * context: android context
   * notificationId: the id of the notification
   */
  public NotificationBuilder(Context context, int notificationId) {
    super();
    this.notificationId = notificationId;
    this.context = context;
    
    // The manager and the builder are made once here and reused by every showNotification call.
    notificationManager =
        (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    
    {
      builder = new NotificationCompat.Builder(this.context);
    }
    
  }
  
  private void postNotification() {
    notification = builder.build();
    
    // Posting again under the same id replaces any notification already shown with it.
    notificationManager.notify(notificationId, notification);
  }

  private void configureBuilder(PendingIntent pendingIntent,
                                int smallIcon, 
                                String ticker, 
                                String contentTitle,
                                String contentText,
                                boolean sound, 
                                boolean vibrate, 
                                boolean lights) {
    
    {
      builder.setContentIntent(pendingIntent);
      builder.setSmallIcon(smallIcon);
      builder.setTicker(ticker);
      builder.setContentTitle(contentTitle);
      builder.setContentText(contentText);
      // The timestamp is taken at each show, not at construction.
      builder.setWhen(System.currentTimeMillis());
      
      // Auto-cancel removes the notification once the user taps it.
      builder.setAutoCancel(true);
      builder.setPriority(NotificationCompat.PRIORITY_MAX);
    }
    
    // DEFAULT_SOUND, DEFAULT_VIBRATE and DEFAULT_LIGHTS are separate bits (1, 2, 4), so adding
    // equals OR-ing. For example, sound plus lights gives 5. All false gives 0, so no defaults.
    int option = 0;
    
    if (sound)
      option += Notification.DEFAULT_SOUND;
    if (vibrate)
      option += Notification.DEFAULT_VIBRATE;
    if (lights)
      option += Notification.DEFAULT_LIGHTS;
    
    builder.setDefaults(option);
    
  }
  
  
  public void showNotification(PendingIntent pendingIntent,
                               int smallIcon, 
                               String ticker, 
                               String contentTitle,
                               String contentText, 
                               boolean sound, 
                               boolean vibrate, 
                               boolean lights) {
    
    this.configureBuilder(pendingIntent, smallIcon, ticker, contentTitle, contentText, sound,
        vibrate, lights);
    
    this.postNotification();
    
  }
  
}
