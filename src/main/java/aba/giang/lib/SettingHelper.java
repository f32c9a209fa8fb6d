package aba.giang.lib;

import aba.giang.lib.data.Ringtone;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.ContactsContract;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import hit.util.DebugLog;

import java.io.FileOutputStream;
import java.util.concurrent.ConcurrentLinkedQueue;

import lib.popupsms.R;
import lib.widgets.LibHITApp;

/**
 * Save setting such as :
 * <ul>
 * <li>{@link #isSpecifyContact()}</li>
 * <li>{@link #isRepeat()}</li>
 * <li>{@link #isVibrate()}</li>
 * <li>{@link #getTimeShowing()}</li>
 * <li>{@link #getTheme()}</li>
 * <li>{@link #getRing()}</li>
 * <li>{@link #isEnable()}</li>
 * <li>{@link #isFlashlight()}</li>
 * <li>{@link #hasContactIncoming()}</li>
 * </ul>
 * 
 */
public class SettingHelper {
	private static final String INBOX = "INBOX";
	/** The instance. */
	private static SettingHelper instance = new SettingHelper();
	private static final String NAME_SAVE = "Setting";
	private static final String SAVE_DATA = "Data";
	private static final String FILE_NAME_BACKGROUND = "background.png";
	private static final String FILE_NAME_BACKGROUND_BLUR = "background_header.png";

	/**
	 * Gson writes this whole object as JSON under one preferences key; field names are the stored
	 * keys, so renaming one loses its saved value.
	 */
	class SaveData {
		private boolean specifyContact;
		private boolean repeat;
		private boolean vibrate;
		private long timeShowing;
		private String theme;
		private Ringtone ring;
		private boolean enable;
		private boolean isCustomBackground;
		private int speedSpink;
		private int spinkSMSTime;
		private String mePhoneNumber;
		private boolean flashlight;
		/**
		 * Senders waiting to be shown, each queued at most once; message bodies live separately in
		 * the INBOX preferences, keyed by sender.
		 */
		private ConcurrentLinkedQueue<String> incomingContactQueue;

	}

	/** The data. */
	private SaveData data;

	/**
	 * Set by every commit; startCheckChange clears it so a caller can tell whether anything was
	 * saved since.
	 */
	private boolean isChange = false;

	/**
	 * Gets the single instance of SettingHelper.
	 * 
	 * @return single instance of SettingHelper
	 */
	public static synchronized SettingHelper getInstance() {
		return instance;
	}

	public void startCheckChange() {
		isChange = false;
	}

	public boolean isHasChange() {
		return isChange;
	}

	/**
	 * Instantiates a new setting helper.
	 */
	private SettingHelper() {
		// The queue is still null here, so queue methods need init to run first.
		data = new SaveData();
	}

	/**
	 * Checks if is specify contact.
	 * 
	 * @return true, if is specify contact
	 */
	public boolean isSpecifyContact() {
		return data.specifyContact;
	}

	/**
	 * Sets the specify contact.
	 * 
	 * @param specifyContact
	 *            the new specify contact
	 */
	public void setSpecifyContact(boolean specifyContact) {
		data.specifyContact = specifyContact;
		commit();
	}

	/**
	 * Checks if is repeat.
	 * 
	 * @return true, if is repeat
	 */
	public boolean isRepeat() {
		return data.repeat;
	}

	/**
	 * Sets the repeat.
	 * 
	 * @param repeat
	 *            the new repeat
	 */
	public void setRepeat(boolean repeat) {
		data.repeat = repeat;
		commit();
	}

	/**
	 * Checks if is vibrate.
	 * 
	 * @return true, if is vibrate
	 */
	public boolean isVibrate() {
		return data.vibrate;
	}

	/**
	 * Sets the vibrate.
	 * 
	 * @param vibrate
	 *            the new vibrate
	 */
	public void setVibrate(boolean vibrate) {
		data.vibrate = vibrate;
		commit();
	}

	/**
	 * Gets the time showing.
	 * 
	 * @return the time showing
	 */
	public long getTimeShowing() {
		return data.timeShowing;
	}

	/**
	 * Sets the time showing.
	 * 
	 * @param timeShowing
	 *            the new time showing
	 */
	public void setTimeShowing(long timeShowing) {
		data.timeShowing = timeShowing;
		commit();
	}

	/**
	 * Gets the theme.
	 * 
	 * @return the theme
	 */
	public String getTheme() {
		return data.theme;
	}

	/**
	 * Sets the theme.
	 * 
	 * @param theme
	 *            the new theme
	 */
	public void setTheme(String theme) {
		data.theme = theme;
		commit();
	}

	/**
	 * Gets the ring.
	 * 
	 * @return the ring
	 */
	public Ringtone getRing() {
		return data.ring;
	}

	/**
	 * Sets the ring.
	 * 
	 * @param ring
	 *            the new ring
	 */
	public void setRing(Ringtone ring) {
		data.ring = ring;
		commit();
	}

	/**
	 * Checks if is enable.
	 * 
	 * @return true, if is enable
	 */
	public boolean isEnable() {
		return data.enable;
	}

	/**
	 * Sets the enable.
	 * 
	 * @param enable
	 *            the new enable
	 */
	public void setEnable(boolean enable) {
		data.enable = enable;
		commit();
	}

	/**
	 * Checks if is flashlight.
	 * 
	 * @return true, if is flashlight
	 */
	public boolean isFlashlight() {
		return data.flashlight;
	}

	/**
	 * Sets the flashlight.
	 * 
	 * @param flashlight
	 *            the new flashlight
	 */
	public void setFlashlight(boolean flashlight) {
		data.flashlight = flashlight;
		commit();
	}

	/**
	 * Removes and returns the head sender; on an empty queue it returns null and still commits.
	 */
	public String pollContactIncoming() {
		String result = data.incomingContactQueue.poll();
		DebugLog.i("poll incoming sms: %s", data.incomingContactQueue.toString());
		commit();
		return result;
	}

	/**
	 * Returns the head without removing it, or null when empty; the commit saves no new data but
	 * still sets isChange.
	 */
	public String peekContactIncoming() {
		String result = data.incomingContactQueue.peek();
		DebugLog.i("peek incoming sms: %s", data.incomingContactQueue.toString());
		commit();
		return result;
	}

	/**
	 * Looks each queued number up in contacts by exact match on the stored number text. Example:
	 * queue ["111", "222"] with only 111 saved as contact X gives " X, 222"; an empty queue gives
	 * "".
	 */
	public String getAllNameIncoming(Context context) {
		String result = "";
		for (String item : data.incomingContactQueue) {
			String name = "";
			ContentResolver pn = context.getContentResolver();
			Cursor cursor = pn.query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					"data1 = ?", new String[] { item }, null);
			if (cursor.getCount() > 0) {
				if (cursor.moveToNext())
					name = cursor
							.getString(cursor
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
			} else {
				name = item;
			}
			cursor.close();
			result = result + " " + name + ",";
		}
		if (!TextUtils.isEmpty(result)) {
			// Only the trailing comma is cut; the leading space before the first name remains.
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}

	/**
	 * Get setting of user: on/off custom background.
	 * 
	 * @return the isUsingCustomBackground
	 */
	public boolean isUsingCustomBackground() {
		return data.isCustomBackground;
	}

	/**
	 * Set setting of user: on/off custom background.
	 * 
	 * @param isUsingCustomBackground
	 *            the isUsingCustomBackground to set
	 */
	public void setUsingCustomBackground(boolean isUsingCustomBackground) {
		data.isCustomBackground = isUsingCustomBackground;
		commit();
	}

	/**
	 * Has contact incoming.
	 * 
	 * @return true, if successful
	 */
	public boolean hasContactIncoming() {
		return !data.incomingContactQueue.isEmpty();
	}

	/**
	 * Stores the message body and queues the sender if not queued yet.
	 * 
	 * @param contactId
	 *            the sender phone number
	 * @param body
	 *            the message body
	 */
	public void pushContactIncoming(String contactId, String body) {
		// A later message from the same sender overwrites the saved body, so only the newest body
		// per sender is kept.
		SharedPreferences pref = LibHITApp.context.getSharedPreferences(INBOX,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(contactId, body);
		edit.commit();

		// A repeat sender keeps its existing place in the queue.
		if (!data.incomingContactQueue.contains(contactId)) {
			DebugLog.i("push to contact");
			data.incomingContactQueue.add(contactId);
			commit();
		}
	}

	/**
	 * Get speed of spink when setting sms.
	 * 
	 * @return speed of spink when setting sms
	 */
	public int getSpeedSpink() {
		return data.speedSpink;
	}

	/**
	 * Higher speed gives a smaller value: the default 30 gives 1000 - 300 = 700, and 100 gives 0.
	 */
	public long getSpeedSpinkLong() {
		return 1000 - data.speedSpink * 10;
	}

	/**
	 * Set speed of spink when setting sms.
	 * 
	 * @param speedSpink
	 *            speed of spink when setting sms
	 */
	public void setSpeedSpink(int speedSpink) {
		data.speedSpink = speedSpink;
		commit();

	}

	/**
	 * Get what is time when spink sms.
	 * 
	 * @return time of spink sms
	 */
	public int getSpinkSMSTime() {
		return data.spinkSMSTime;
	}

	/**
	 * Set what is time when spink sms.
	 * 
	 * @param spinkSMSTime
	 *            time of spink sms
	 */
	public void setSpinkSMSTime(int spinkSMSTime) {
		data.spinkSMSTime = spinkSMSTime;
		commit();
	}

	/**
	 * Sets the me phone number.
	 * 
	 * @param mePhoneNumber
	 *            the new me phone number
	 */
	public void setMePhoneNumber(String mePhoneNumber) {
		data.mePhoneNumber = mePhoneNumber;
		commit();

	}

	/**
	 * Returns the body saved for this sender and deletes it; returns "" when nothing is saved.
	 */
	public String popInbox(String phoneNumber) {
		SharedPreferences sp = LibHITApp.context.getSharedPreferences(INBOX,
				Context.MODE_PRIVATE);
		String result = sp.getString(phoneNumber, "");

		if (!TextUtils.isEmpty(result)) {
			sp.edit().remove(phoneNumber).commit();
		}

		return result;
	}

	/**
	 * Gets the me phone number.
	 * 
	 * @return the me phone number
	 */
	public String getMePhoneNumber() {
		return data.mePhoneNumber;
	}

	/**
	 * Color.parseColor throws on text it cannot parse; init replaces any theme not starting with
	 * "#" by the default colour.
	 */
	public int getThemeParsed() {
		return Color.parseColor(data.theme);
	}

	public void setUpBackground(Context context, ImageView imgHeader) {
		if (data.isCustomBackground) {
			try {
				imgHeader.setVisibility(View.VISIBLE);
				// skipMemoryCache makes Picasso read the file again, so a newly saved background
				// replaces a cached one.
				Picasso.with(context)
						.load(context.getFileStreamPath(FILE_NAME_BACKGROUND))
						.skipMemoryCache().into(imgHeader);
			} catch (Exception e) {
				DebugLog.e("error when set up icon");
			}
		} else {
			imgHeader.setVisibility(View.GONE);
		}
	}

	public void setUpBackgroundBlurHeader(Context context, ImageView imgHeader) {
		try {
			imgHeader.setVisibility(View.VISIBLE);
			Picasso.with(context)
					.load(context.getFileStreamPath(FILE_NAME_BACKGROUND_BLUR))
					.skipMemoryCache().into(imgHeader);
		} catch (Exception e) {
			DebugLog.e("error when set up icon " + e.getMessage());
		}
	}

	/**
	 * Radius 25 is the largest ScriptIntrinsicBlur accepts; the result has the same size and
	 * config as the input.
	 */
	private Bitmap blurImage(Context context, Bitmap smallBitmap) {
		RenderScript rs = RenderScript.create(context);
		Allocation allIn = Allocation.createFromBitmap(rs, smallBitmap);
		ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs,
				allIn.getElement());
		blur.setRadius(25f);
		blur.setInput(allIn);
		Bitmap result = Bitmap.createBitmap(smallBitmap.getWidth(),
				smallBitmap.getHeight(), smallBitmap.getConfig());
		Allocation allOut = Allocation.createFromBitmap(rs, result);
		blur.forEach(allOut);
		allOut.copyTo(result);
		rs.destroy();
		return result;
	}

	/**
	 * Sets the background bitmap use when crop image.
	 * 
	 * @param resultBitmap
	 *            the new background bitmap
	 */
	public void setBackgroundBitmap(Context context, Bitmap resultBitmap) {
		// This branch does not commit, so turning the background off is saved only by a later
		// commit.
		if (resultBitmap == null) {
			data.isCustomBackground = false;
		} else {
			try {

				FileOutputStream fos = context.openFileOutput(
						FILE_NAME_BACKGROUND, Context.MODE_PRIVATE);
				resultBitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.close();
				data.isCustomBackground = true;

				// Keeps the top strip, header_height pixels tall, for the blurred header; the
				// image must be at least that tall or createBitmap throws.
				resultBitmap = Bitmap
						.createBitmap(
								resultBitmap,
								0,
								0,
								resultBitmap.getWidth(),
								context.getResources()
										.getDimensionPixelOffset(
												R.dimen.header_height));

				resultBitmap = blurImage(context, resultBitmap);

				fos = context.openFileOutput(FILE_NAME_BACKGROUND_BLUR,
						Context.MODE_PRIVATE);
				resultBitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.close();
				commit();
			} catch (Exception e) {
				DebugLog.e("error when crop :%s", e.getMessage());
			}
		}

	}

	/**
	 * Commit.
	 */
	public void commit() {
		// Writes the whole settings object on every call, synchronously through commit().
		SharedPreferences.Editor editor = LibHITApp.context
				.getSharedPreferences(NAME_SAVE, Context.MODE_PRIVATE).edit();

		editor.putString(SAVE_DATA, new Gson().toJson(data));
		editor.commit();

		isChange = true;

	}

	/**
	 * Inits the data.
	 * 
	 * @param context
	 *            the context
	 */
	public void init(Context context) {
		String save_value = LibHITApp.context.getSharedPreferences(NAME_SAVE,
				Context.MODE_PRIVATE).getString(SAVE_DATA, "");

		// Gson leaves fields missing from an older save at null or zero, so those are replaced by
		// defaults below.
		if (!TextUtils.isEmpty(save_value)) {
			// Always replaces the data of the shared instance, and reads LibHITApp.context rather
			// than the argument.
			instance.data = new Gson().fromJson(save_value, SaveData.class);
			if (instance.data.incomingContactQueue == null) {
				instance.data.incomingContactQueue = new ConcurrentLinkedQueue<String>();
			}

			if (TextUtils.isEmpty(instance.data.theme)
					|| !instance.data.theme.startsWith("#")) {
				instance.data.theme = "#107fa4";
			}

			if (instance.data.speedSpink <= 0) {
				instance.data.speedSpink = 30;
			}

			if (instance.data.spinkSMSTime <= 0) {
				instance.data.spinkSMSTime = 4;
			}
		} else {
			// Nothing saved yet: these defaults stay in memory only until a setter commits.
			instance.data = new SaveData();
			instance.data.specifyContact = false;
			instance.data.repeat = false;
			instance.data.timeShowing = 0;
			instance.data.theme = "Light";
			instance.data.ring = new Ringtone("None", "");
			instance.data.enable = true;
			instance.data.theme = "#107fa4";
			instance.data.speedSpink = 30;
			instance.data.spinkSMSTime = 4;
			instance.data.incomingContactQueue = new ConcurrentLinkedQueue<String>();
			instance.data.flashlight = false;
		}

	}
}
