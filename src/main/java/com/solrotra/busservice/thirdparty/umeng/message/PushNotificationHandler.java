/*
 * Builds and posts a system notification for a push message; tapping it opens MainActivity with
 * which_app and msg_data as extras. Sound and vibration follow the AppSettings flags, while the
 * light and auto-cancel are always set. A static counter shared by all instances supplies the
 * notification id, so successive notifications stack instead of replacing each other.
 */
package com.solrotra.busservice.thirdparty.umeng.message;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.solrolor.eservice.R;
import com.solrolor.eservice.main.MainActivity;
import com.solrotra.busservice.common.AppSettings;
import com.solrotra.busservice.common.helper.AppHelper;

public class PushNotificationHandler {
	/**
	 * Starts at 1 when the class loads in a process and rises by one per notification, so ids
	 * begin again at 1 after the process restarts.
	 */
	private static int NOTIFICATION_ID = 1;

	Context mContext;

	public PushNotificationHandler(Context context) {
		assert context != null;
		mContext = context;
	}

	public void showNotification(String title, String content, String msg_data, String whichApp) {
		showNotificationEx(title, content, msg_data, whichApp);
	}

	private void showNotificationEx(String title, String content, String msg_data, String whichApp) {

		boolean bVoiceOn = AppSettings.getVoiceOn();
		boolean bVibrateOn = AppSettings.getVibrateOn();

        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);
		mBuilder.setContentTitle(title);
		mBuilder.setTicker(content);
		mBuilder.setContentText(content);
		if (AppHelper.getAppChannel().contains("MOA")) {
			mBuilder.setSmallIcon(R.drawable.logo1);
		} else {
			mBuilder.setSmallIcon(R.drawable.logo1);
		}
		if (bVoiceOn) {
			Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			// The default notification sound plays on the music stream, so its loudness follows
			// the media volume.
			mBuilder.setSound(soundUri, AudioManager.STREAM_MUSIC);
		}
		if (bVibrateOn) {
            // The pattern alternates wait and vibrate times in milliseconds: no delay, buzz 100,
            // pause 200, buzz 300.
            mBuilder.setVibrate(new long[]{0, 100, 200, 300 });
		}
		// Green LED, 300 ms on and 1000 ms off.
		mBuilder.setLights(Color.GREEN, 300, 1000);

		// The notification is dismissed when the user taps it.
		mBuilder.setAutoCancel(true);

		Intent notificationIntent = new Intent(mContext, MainActivity.class);
		notificationIntent.putExtra("which_app", whichApp);
		notificationIntent.putExtra("msg_data", msg_data);
		// Each notification's own id is its request code, so each keeps its own extras.
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, NOTIFICATION_ID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(contentIntent);

        nm.notify(NOTIFICATION_ID, mBuilder.build());
		// Incremented after posting, so the next notification gets a fresh id and request code.
		NOTIFICATION_ID++;
	}

}
