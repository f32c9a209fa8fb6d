/*
 * Popup window that shows an SMS conversation with a reply box. The launching intent carries the
 * sender's number in DATA and the message text in BODY. loadSMS either fills a test adapter for
 * ConstainKey.TestContact or starts a loader that finds the sender's thread in the inbox and lists
 * that thread newest first. Sending splits the reply with SmsManager, refreshes the list after 1 s
 * and closes after 2 s. An auto-close timer, restarted by typing and touches, closes the popup
 * after the configured showing time. Every close goes through dismiss.
 */
package lib.sms;

import aba.giang.ProcessIncoming;
import aba.giang.ProcessIncomingManager;
import aba.giang.lib.SettingHelper;
import aba.giang.lib.data.Contact;
import aba.giang.service.LibPhoneService;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;

import hit.util.DebugLog;
import hit.util.HITDeviceHelper;
import hit.util.SimpleTextWatcher;
import hit.util.ViewUtil;

import java.util.ArrayList;

import lib.popupsms.R;
import lib.widgets.HITActivity;

public class LibSMSActivity extends HITActivity {
    private static int MAX_SMS_MESSAGE_LENGTH = 160;
    private CardView popup;
    private RecyclerView list;
    private LinearLayoutManager layoutManager;
    private EditText edit;
    private View send;
    private View divider;
    private View buttons;
    private ImageView custom_background;
    private ImageView custom_header;
    private Toolbar toolbar;
    /**
     * Holds the sender's inbox thread, or "-1" when none was found. It is read by onLoadFinished
     * and animationNewSMSItem.
     */
    private String thread_id;
    /**
     * Set by the loader from LibPhoneService.getContactPhone, or to a demo contact in test mode.
     * It is used for the title, the call action and the send target.
     */
    private Contact contact;
    /**
     * The incoming text from the BODY extra. It is shown as an added item when the sender has no
     * inbox thread.
     */
    private String body;

    Toolbar.OnMenuItemClickListener menuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // The call item dials the contact with ACTION_CALL. Every menu item, that one
            // included, then closes the popup.
            if (menuItem.getItemId() == R.id.call) {
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + contact.getNumber()));
                startActivity(intent);
            }
            dismiss();
            return true;
        }
    };

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.send) {
                sendSMS();
            }
        }
    };

    /**
     * Auto-close timer: countRunnable calls onBackPressed, which dismisses the popup.
     */
    private Handler countHandler = new Handler();
    private Runnable countRunnable = new Runnable() {
        @Override
        public void run() {
            onBackPressed();
        }
    };
    private SimpleTextWatcher simpleTextWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Send is enabled only while the box holds text, and each change also restarts the
            // auto-close timer.
            ViewUtil.setEnabled(send, !TextUtils.isEmpty(s));
            coutDownTime();
        }
    };
    private LoaderManager.LoaderCallbacks<Cursor> callBack = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // The number from the intent is resolved to a Contact, and the inbox is searched by
            // both its raw and normalized forms. A null form is replaced by an empty string so the
            // selection always gets two string arguments.
            String data = args.getString(ConstainKey.DATA);

            contact = LibPhoneService.getContactPhone(data);
            String[] projection = new String[]{"thread_id"};
            Uri uri = Uri.parse("content://sms/inbox");
            Cursor query = getContentResolver().query(uri, projection,
                    "address in (?, ?)", new String[]{contact.getNumber() == null ? "" : contact.getNumber(),
                            contact.getNumber_normalized() == null ? "" : contact.getNumber_normalized()}, null);
            // Default for a sender with no inbox message. The loader still runs with thread_id =
            // "-1", and onLoadFinished then adds the incoming body as an item.
            thread_id = "-1";
            CursorLoader loader;
            if (query.getCount() > 0) {
                // Only the first matching row's thread_id is used.
                query.moveToFirst();
                try {
                    thread_id = query.getString(query.getColumnIndexOrThrow("thread_id"));
                    DebugLog.i("run load sms thread_id: %s", thread_id);
                } catch (Exception e) {
                    DebugLog.i(e.getMessage());
                    return null;
                }
                query.close();
                Uri threadList = Uri.parse("content://sms");
                // Loads the whole thread, received and sent, newest first. The four columns are
                // passed as one comma-joined projection entry.
                loader = new CursorLoader(getApplicationContext(), threadList, new String[]{
                        "thread_id, body, date, type"
                }, "thread_id = ?", new String[]{thread_id}, " date DESC");
            } else {
                query.close();
                loader = new CursorLoader(getApplicationContext(), Uri.parse("content://sms"), new String[]{
                        "thread_id, body, date, type"
                }, "thread_id = ?", new String[]{thread_id}, " date DESC");
            }

            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // A new adapter is built for each load result, so the list contents are replaced, not
            // merged.
            PopupSMSAdapter adapter = new PopupSMSAdapter(data, contact);
            if (TextUtils.equals(thread_id, "-1") ){
                adapter.addSMSItem(thread_id, body, true);
            }
            list.setAdapter(adapter);

            if (toolbar != null && contact != null){
                toolbar.setTitle(contact.getName());
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            DebugLog.i("onloadeer reset ");
        }
    };

    @Override
    public int getLayout() {
        return R.layout.lib_pop_up_sms;
    }

    @Override
    public void onSetUpView(Bundle savedInstanceState) {
        enter_anim_in = 0;
        enter_anim_out = 0;
        layoutManager = new LinearLayoutManager(getApplicationContext());
        // With DESC order, position 0 is the newest message, and reverse layout places it at the
        // bottom.
        layoutManager.setReverseLayout(true);
        list.setLayoutManager(layoutManager);
        list.setItemAnimator(new DefaultItemAnimator());
        send.setOnClickListener(onClickListener);
        toolbar.setOnMenuItemClickListener(menuItemClickListener);
        edit.addTextChangedListener(simpleTextWatcher);
        toolbar.inflateMenu(R.menu.popup_button_close);
        ThemeUtil.updateTheme(popup, custom_background, custom_header, toolbar, buttons, edit, SettingHelper.getInstance().getTheme());
        HITDeviceHelper.hideKeyBoard(this, edit);
        // The list and contact are set up first, then the popup animates in, the auto-close timer
        // starts and stop is called on the sound helper.
        loadSMS();
        playAnimIn();
        coutDownTime();
        PlaySoundHelper.getInstance().stop();


        // Sets the initial state of the send button, since the text watcher fires only on changes.
        ViewUtil.setEnabled(send, !TextUtils.isEmpty(edit.getText().toString()));
    }

    @Override
    public void onGetView() {
        // Stretches the window to full width and height before the views are bound.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popup = findView(R.id.popup);
        list = findView(R.id.list);
        edit = findView(R.id.edit);
        send = findView(R.id.send);
        divider = findView(R.id.divider);
        buttons = findView(R.id.buttons);
        toolbar = findView(R.id.toolbar);
        custom_header = findView(R.id.custom_header);
        custom_background = findView(R.id.custom_background);
    }

    @Override
    public void onBackPressed() {
        dismiss();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen removes the current incoming process from the manager and force-stops
        // the sound. onDestroy then calls finish on the manager.
        ProcessIncomingManager.getInstance().removeCurrentProcess();
        PlaySoundHelper.getInstance().forceStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ProcessIncomingManager.getInstance().finish();
    }

    @Override
    public void onUserInteraction() {
        // Any touch or key press restarts the auto-close timer.
        super.onUserInteraction();
        coutDownTime();
    }

    /**
     * Any pending close is removed before a new one is posted, so only the latest call counts. A
     * showing time of zero or less turns auto-close off. For example, with 10000 ms, typing at 8 s
     * moves the close to 18 s.
     */
    private void coutDownTime() {
        long time = SettingHelper.getInstance().getTimeShowing();
        if (time > 0) {
            DebugLog.i("time to show is %d", time);
            countHandler.removeCallbacks(countRunnable);
            countHandler.postDelayed(countRunnable, time);
        }
    }

    private void playAnimIn() {
        // Wrapping the work in runOnUiThread lets this be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                popup.clearAnimation();
                popup.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.send_show_from_top));
            }
        });
    }

    private void playAnimOut() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                popup.clearAnimation();
                popup.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.send_hide_to_bottom));
            }
        });

    }

    /**
     * Sends the text to the contact's number, then removes the button's listener so a second tap
     * cannot send again. It refreshes the list at 1000 ms and dismisses at 2000 ms.
     */
    private void sendSMS() {
        final String sms = edit.getText().toString();
        final String phoneNumber = contact.getNumber();
        makeSMS(sms, phoneNumber);

        HITDeviceHelper.hideKeyBoard(this, edit);
        send.setSelected(true);
        send.setOnClickListener(null);
        buttons.clearAnimation();
        divider.clearAnimation();
        buttons.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.send_button));
        divider.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.send_button));

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                animationNewSMSItem(phoneNumber);
            }
        }, 1000);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 2000);
    }

    private void makeSMS(String sms, String phoneNumber) {
        SmsManager smsManager = SmsManager.getDefault();
        // divideMessage splits text longer than one SMS into parts, and multipart sending lets the
        // recipient join them. No sent or delivery intents are passed, so no result comes back.
        ArrayList<String> smsList = smsManager.divideMessage(sms);
        DebugLog.i("phoneNumber: %s, sms: %s", phoneNumber, sms);
        smsManager.sendMultipartTextMessage(phoneNumber, null, smsList, null, null);
    }

    private void animationNewSMSItem(String phoneNumber) {
        PopupSMSAdapter adapter = (PopupSMSAdapter) list.getAdapter();
        // For the test contact, the typed text is inserted as a new item at position 0. Otherwise
        // the list is redrawn and scrolled to the newest item.
        if (TextUtils.equals(ConstainKey.TestContact, phoneNumber)) {
            DebugLog.i("is test contact");
            adapter.addSMSItem(thread_id, edit.getText().toString());
            adapter.notifyItemInserted(0);
        } else {
            try {
                adapter.notifyDataSetChanged();
                list.smoothScrollToPosition(0);
            } catch (Exception e) {
                DebugLog.i("error %s", e.getMessage());
            }
        }
    }

    private void loadSMS() {
        Bundle bundle = new Bundle();
        String data = getIntent().getStringExtra(ConstainKey.DATA);
        body = getIntent().getStringExtra(ConstainKey.BODY);
        bundle.putString(ConstainKey.DATA, data);

        // DATA is compared case-insensitively. Test mode uses a test adapter and a demo contact
        // without querying the SMS provider, and otherwise loader 0 does the lookup.
        if (ConstainKey.TestContact.equalsIgnoreCase(data)) {
            list.setAdapter(new PopupSMSTestAdapter(null, LibPhoneService.getContactPhone(data)));
            if (toolbar != null) {
                toolbar.setTitle(getString(R.string.lbl_test));
            }
            contact = new Contact("Demo", data, data, "-1");
        } else {
            getSupportLoaderManager().initLoader(0, bundle, callBack);
        }
    }

    /**
     * Plays the exit animation and finishes 500 ms later, giving the animation that long to run.
     */
    private void dismiss() {
        playAnimOut();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 500);
    }

    /**
     * Launches the popup from a non-activity context, which requires NEW_TASK. For any number
     * other than the test contact, CLEAR_TASK also clears the existing task, so a new SMS replaces
     * a popup that is already open.
     */
    public static Intent createAndLaunch(Context context, String incomingPhone, String body, ProcessIncoming processIncoming) {
        Intent intent = new Intent(context, LibSMSActivity.class);
        intent.putExtra(ConstainKey.DATA, incomingPhone);
        intent.putExtra(ConstainKey.BODY, body);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!TextUtils.equals(incomingPhone, ConstainKey.TestContact))
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        return intent;
    }
}
