/*
 * Posts four kinds of notification: download, user message, self-update and update. Each is built
 * the same way: its texts run through ArabicShaper.shapeArabic, newBuilder supplies a builder with
 * the small logo icon and app-name ticker, and a tap opens an activity. Each kind posts under its
 * own fixed id, so a new post of the same kind replaces the earlier one instead of stacking. The
 * NotificationManager is fetched once and kept in a static field shared by all methods.
 */
package ir.lansatec.android.mobibook.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import ir.lansatec.android.mobibook.DownloadingApplication;
import ir.lansatec.android.mobibook.R;
import ir.lansatec.android.mobibook.UpdateApplication;
import ir.lansatec.android.mobibook.UserNotificationActivity;

public final class NotificationHelper {
	
	/**
	 * Filled from the first context passed in and reused by every later call, whatever context
	 * that call passes.
	 */
	private static NotificationManager notificationManager;
	
	public static NotificationManager getNotificationManager(Context context)
	{
		if(notificationManager == null)
			notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		return notificationManager;
	}

	/**
	 * From API 26 a notification is shown only in a channel, so one channel holds all four.
	 */
	private static Notification.Builder newBuilder(Context context)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// This runs on every post. Creating a channel whose id already exists does not add a
			// second channel.
			getNotificationManager(context).createNotificationChannel(new NotificationChannel("mobibook",
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			return new Notification.Builder(context, "mobibook");
		}
		return new Notification.Builder(context);
	}

	public static void showDownloadNotification(Context context, String message, String title)
	{
		message = ArabicShaper.shapeArabic(message);
		
		title = ArabicShaper.shapeArabic(title);
			
		final int icon = R.drawable.logo_small;
	    final CharSequence tickerText = context.getString(R.string.app_name);
	    final long when = System.currentTimeMillis();

	    final Notification.Builder builder = newBuilder(context).setSmallIcon(icon).setTicker(tickerText).setWhen(when);
	    // Auto-cancel removes the notification once the user taps it.
	    builder.setAutoCancel(true);

	    final Intent notificationIntent = new Intent(context, DownloadingApplication.class);
	    // FLAG_ACTIVITY_CLEAR_TOP brings an already running DownloadingApplication forward by
	    // finishing the activities above it.
	    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    
	    // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier pending intent for an equal
	    // intent before creating this one. FLAG_IMMUTABLE is required for pending intents from API
	    // 31 on.
	    final PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

	    builder.setContentTitle(title).setContentText(message).setContentIntent(contentIntent);
	    // Id 1 is used for download; ids 2, 3 and 4 go to the update, self-update and user
	    // notifications.
	    getNotificationManager(context).notify(1, builder.build());
	}
	
	public static void showUserNotification(Context context, String idStr, String message, String notificationText, String title)
	{
		message = ArabicShaper.shapeArabic(message);

		title = ArabicShaper.shapeArabic(title);

		final int icon = R.drawable.logo_small;
		final CharSequence tickerText = context.getString(R.string.app_name);
		final long when = System.currentTimeMillis();

		final Notification.Builder builder = newBuilder(context).setSmallIcon(icon).setTicker(tickerText).setWhen(when);
		builder.setAutoCancel(true);

		final Intent notificationIntent = new Intent(context, UserNotificationActivity.class);
		
		// pass the notification text and id on to the opened activity
		notificationIntent.putExtra("EXTRA_NOTIFICATION_TEXT", notificationText);
		// Extras are not part of intent matching, so with FLAG_CANCEL_CURRENT only the newest id
		// and text reach the activity through a pending intent of this kind.
		notificationIntent.putExtra("EXTRA_NOTIFICATION_ID", idStr);	

		final PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		builder.setContentTitle(title).setContentText(message).setContentIntent(contentIntent);
		getNotificationManager(context).notify(4, builder.build());
	}
	
	public static void showSelfUpdateNotification(Context context)
	{
		// Title and message come from string resources rather than from arguments, unlike the
		// other three methods.
		String message = context.getString(R.string.self_update_message);
		String title = context.getString(R.string.self_update_title);
		
		message = ArabicShaper.shapeArabic(message);
		
		title = ArabicShaper.shapeArabic(title);
			
		final int icon = R.drawable.logo_small;
	    final CharSequence tickerText = context.getString(R.string.app_name);
	    final long when = System.currentTimeMillis();

	    final Notification.Builder builder = newBuilder(context).setSmallIcon(icon).setTicker(tickerText).setWhen(when);
	    builder.setAutoCancel(true);
	
	    // Opens the same activity as the download notification but without CLEAR_TOP. It posts
	    // under id 3, so both notifications can show at once.
	    final Intent notificationIntent = new Intent(context, DownloadingApplication.class);
	    final PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

	    builder.setContentTitle(title).setContentText(message).setContentIntent(contentIntent);
	    getNotificationManager(context).notify(3, builder.build());
	}
	
	public static void showUpdateNotification(Context context, String message, String title)
	{
		message = ArabicShaper.shapeArabic(message);
		
		title = ArabicShaper.shapeArabic(title);
			
		final int icon = R.drawable.logo_small;
	    final CharSequence tickerText = context.getString(R.string.app_name);
	    final long when = System.currentTimeMillis();

	    final Notification.Builder builder = newBuilder(context).setSmallIcon(icon).setTicker(tickerText).setWhen(when);
	    builder.setAutoCancel(true);
	
	    final Intent notificationIntent = new Intent(context, UpdateApplication.class);
	    final PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

	    builder.setContentTitle(title).setContentText(message).setContentIntent(contentIntent);
	    getNotificationManager(context).notify(2, builder.build());
	}
}
