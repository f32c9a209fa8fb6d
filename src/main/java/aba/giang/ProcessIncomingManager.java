/*
 * Shows queued incoming SMS senders, kept in SettingHelper, one popup at a time. process shows the
 * next sender when the screen is unlocked. When the screen is locked and senders are waiting, it
 * posts a notification and waits for ACTION_USER_PRESENT to check the inbox again. currentProcess
 * marks an open popup, and finish drops the handled sender from the queue head and calls process
 * again, so senders are handled in queue order. init must supply a context before process runs,
 * because context starts null.
 */
package aba.giang;

import aba.giang.lib.SettingHelper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.NotificationCompat;

import hit.util.DebugLog;
import hit.util.HITDeviceHelper;

import lib.popupsms.R;
import lib.sms.LibCheckInboxReceiver;
import lib.sms.PlaySoundHelper;

public class ProcessIncomingManager {
	private static int ID_SMS_NOTIFICATION = 1022;
	private Context context;
	/**
	 * Unregisters itself after the first unlock, so one unlock leads to one inbox check.
	 */
	private final BroadcastReceiver receiverScreenUnLock = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			checkInbox();
			context.unregisterReceiver(this);
		}
	};
	/**
	 * Non-null while a popup is open; checkInbox starts no new popup until finish or
	 * removeCurrentProcess clears it.
	 */
	private ProcessIncoming currentProcess = null;
	/** The instance. */
	private static ProcessIncomingManager instance = new ProcessIncomingManager();

	/**
	 * Instantiates a new manager.
	 */
	private ProcessIncomingManager() {
		currentProcess = null;
	}

	public void process() {
		boolean isScreenLock = HITDeviceHelper.isScreenLock(context);
		boolean hasIncoming = SettingHelper.getInstance()
				.hasContactIncoming();
		if (!isScreenLock) {
			checkInbox();
		} else if (hasIncoming) {
			context.registerReceiver(receiverScreenUnLock, new IntentFilter(
					Intent.ACTION_USER_PRESENT));
			notifyOnScreenLock();
			DebugLog.i("screen is lock notify");
		} else {
			cancelNotify();
		}
	}

	private void cancelNotify() {
		DebugLog.i("cancel notify");
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(ID_SMS_NOTIFICATION);
	}

	public void notifyOnScreenLock() {

		String msg = SettingHelper.getInstance().getAllNameIncoming(context);
		DebugLog.i("msg: %s", msg);

		// Tapping the notification broadcasts to LibCheckInboxReceiver; request code 1 with
		// FLAG_UPDATE_CURRENT reuses one PendingIntent each time.
		Intent resultIntent = new Intent(context, LibCheckInboxReceiver.class);
		PendingIntent resultPendingIntent = PendingIntent.getBroadcast(context,
				1, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_notification)
				.setContentTitle(context.getString(R.string.lbl_new_sms))
				.setContentText(msg).setContentIntent(resultPendingIntent)
				.setAutoCancel(true).build();

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// The fixed ID 1022 makes each notify replace the previous notification, and it is the
		// same ID that cancelNotify removes.
		notificationManager.notify(ID_SMS_NOTIFICATION, notification);

	}

	private void checkInbox() {
		SettingHelper settingHelper = SettingHelper.getInstance();
		boolean hasIncoming = settingHelper.hasContactIncoming();
		if (hasIncoming && currentProcess == null) {
			// Peek, not poll: the sender stays at the queue head until finish polls it. popInbox
			// returns "" when no body is stored.
			String incoming = settingHelper
					.peekContactIncoming();

			String body = settingHelper.popInbox(incoming);
			processIncoming(incoming, body);
		} else {
			if (!hasIncoming) {
				cancelNotify();
			}
			if (currentProcess != null) {
				PlaySoundHelper.getInstance().stop();
			}
			DebugLog.i(
					"not process because: is process current: %b, has incoming: %b",
					(currentProcess != null), (hasIncoming));
		}
	}

	private void processIncoming(String incoming, String body) {
		DebugLog.i("processIncoming with phone number: %s", incoming);
		currentProcess = new ProcessIncoming(this);
		currentProcess.process(incoming, body);
	}

	/**
	 * Order matters: poll the handled sender, then clear currentProcess before process, or
	 * checkInbox would see a popup still open and skip the next sender.
	 */
	public void finish() {
		SettingHelper.getInstance().pollContactIncoming();
		currentProcess = null;
		process();
	}

	/**
	 * Clears the popup without polling, so the same sender stays first and is shown again on the
	 * next check.
	 */
	public void removeCurrentProcess() {
		currentProcess = null;
	}

	public void init(Context context) {
		// Only the first context is kept; later calls are ignored.
		if (this.context == null) {
			this.context = context;
		}
	}

	/**
	 * @return the context
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * Gets the single instance of ProcessIncomingManager.
	 * 
	 * @return single instance of ProcessIncomingManager
	 */
	public static synchronized ProcessIncomingManager getInstance() {
		return instance;
	}

}
