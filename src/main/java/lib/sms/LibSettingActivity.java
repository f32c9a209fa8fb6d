/*
 * Shows the stored popup settings from SettingHelper in onSetUpView, then writes each change back
 * through SettingHelper as the user acts. Row clicks go through one click listener and switch
 * flips through one check listener, and both dispatch on the view id. Time, ringtone and
 * background choices open anchored ListPopupWindow menus built by setUpPopupChoose. Contacts and
 * theme open other activities, and their results come back through onActivityResult. One
 * MediaPlayer is reused for every ringtone preview and released in onDestroy, and onBackPressed
 * runs checkSave before the screen closes.
 */
package lib.sms;

import aba.giang.ProcessIncomingManager;
import aba.giang.lib.SettingHelper;
import aba.giang.lib.data.Contact;
import aba.giang.lib.data.DataHelperV2;
import aba.giang.lib.data.Ringtone;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import hit.util.DebugLog;
import hit.util.ListUtil;
import hit.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import lib.popupsms.R;

public class LibSettingActivity extends BaseActivity {

    private Toolbar toolbar;
    private TextView time;
    private ImageView theme;
    private TextView contacts;
    private SwitchCompat specify;
    private SwitchCompat repeat;
    private TextView ring;
    private ImageView background_popup;

    private ListPopupWindow popupTime;
    private ListPopupWindow popupRing;
    private ListPopupWindow popupBackground;
    /**
     * Filled from DataHelperV2 by showRingtone, and reassigned only while popupRing is still null,
     * because the ringtone popup's positions index straight into this list.
     */
    private List<Ringtone> ringtones = new ArrayList<>();

    /**
     * Created on the first preview in playSound and reused after that; stopped when the ringtone
     * popup is dismissed and released in onDestroy.
     */
    private MediaPlayer media;
    /**
     * Assigned in onSetUpView, and checkSave dereferences it, so onBackPressed depends on
     * onSetUpView having run.
     */
    private SettingHelper sh;

    private BackgroundOnPopupHelper backgroundOnPopupHelper;
    private SwitchCompat vibrate;
    protected View layout_ring;
    protected View layout_time;
    protected View layout_theme;
    protected View layout_contact;
    protected View layout_repeat;
    protected View layout_test;
    protected View layout_background;
    protected View layout_vibrate;

    protected View upgrade_pro;
    protected View layout_up_pro;
    protected View layout_flashlight;

    /**
     * Each switch stores its new state in SettingHelper at once; checkSave only commits on the way
     * out. The specify branch also refreshes the contact row.
     */
    private final CompoundButton.OnCheckedChangeListener onCheckChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int id = buttonView.getId();
            if (id == R.id.specify) {
                SettingHelper.getInstance().setSpecifyContact(isChecked);
                // setSpecifyContact calls specify.setChecked with the same value, and
                // CompoundButton notifies listeners only when the state changes, so this does not
                // loop back here.
                setSpecifyContact(isChecked);

            } else if (id == R.id.repeat) {
                SettingHelper.getInstance().setRepeat(isChecked);


            } else if (id == R.id.vibrate) {
                SettingHelper.getInstance().setVibrate(isChecked);


            }
        }
    };
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int id = v.getId();
            if (id == R.id.layout_ring) {
                showRingtone();


            } else if (id == R.id.layout_contact) {
                // With filtering off, a tap on the row only turns the switch on, which stores the
                // flag and fills the contact text through onCheckChange; the picker opens on the
                // next tap.
                if (SettingHelper.getInstance().isSpecifyContact()) {
                    showContacts();
                } else {
                    specify.setChecked(true);
                }

            } else if (id == R.id.layout_theme) {
                showTheme();


            } else if (id == R.id.layout_time) {
                showTime();


            } else if (id == R.id.layout_test) {
                // Hands a sample text for ConstainKey.TestContact to SettingHelper, then calls
                // process() so the current settings can be tried from this screen.
                SettingHelper.getInstance().pushContactIncoming(ConstainKey.TestContact, "Hi demo");
                ProcessIncomingManager.getInstance().process();


            } else if (id == R.id.layout_background) {
                showChooseBackground();


            } else if (id == R.id.layout_repeat) {
                // Flipping the switch fires onCheckChange, so the row and the switch both save
                // through the same path.
                repeat.setChecked(!repeat.isChecked());


            } else if (id == R.id.layout_vibrate) {
                // Same as the repeat row: the listener on vibrate does the saving.
                vibrate.setChecked(!vibrate.isChecked());


            } else if (id == R.id.layout_up_pro) {
                gotoPro();


            } else if (id == R.id.layout_flashlight) {
                startActivity(new Intent(getApplicationContext(), LibFlashlightActivity.class));


            }
        }
    };

    @Override
    public void onGetView() {
        enter_anim_in = R.anim.in_from_right;
        enter_anim_out = R.anim.out_to_left;
        exit_anim_in = R.anim.in_from_left;
        exit_anim_out = R.anim.out_to_right;
        super.onGetView();
        toolbar = findView(R.id.toolbar);
        time = findView(R.id.time);
        theme = findView(R.id.theme);
        contacts = findView(R.id.contacts);
        background_popup = findView(R.id.background_popup);
        ring = findView(R.id.ring);
        specify = findView(R.id.specify);
        repeat = findView(R.id.repeat);
        layout_time = findView(R.id.layout_time);
        layout_theme = findView(R.id.layout_theme);
        layout_contact = findView(R.id.layout_contact);
        layout_repeat = findView(R.id.layout_repeat);
        layout_ring = findView(R.id.layout_ring);
        layout_test = findView(R.id.layout_test);
        layout_background = findView(R.id.layout_background);
        layout_flashlight = findView(R.id.layout_flashlight);
        upgrade_pro = findView(R.id.upgrade_pro);
        layout_up_pro = findView(R.id.layout_up_pro);
        layout_vibrate = findView(R.id.layout_vibrate);
        vibrate = findView(R.id.vibrate);

        // All rows share one listener that dispatches on the clicked view's id, so a new row also
        // needs a branch in onClickListener.
        layout_contact.setOnClickListener(onClickListener);
        layout_theme.setOnClickListener(onClickListener);
        layout_time.setOnClickListener(onClickListener);
        layout_ring.setOnClickListener(onClickListener);
        layout_test.setOnClickListener(onClickListener);
        layout_repeat.setOnClickListener(onClickListener);
        layout_background.setOnClickListener(onClickListener);
        layout_vibrate.setOnClickListener(onClickListener);
        layout_up_pro.setOnClickListener(onClickListener);
        layout_flashlight.setOnClickListener(onClickListener);

        // Once attached, any setChecked call that changes a switch's state, including those in
        // onSetUpView, runs onCheckChange and writes the value back to SettingHelper.
        specify.setOnCheckedChangeListener(onCheckChange);
        repeat.setOnCheckedChangeListener(onCheckChange);
        vibrate.setOnCheckedChangeListener(onCheckChange);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onSetUpView(Bundle savedInstanceState) {
        super.onSetUpView(savedInstanceState);
        sh = SettingHelper.getInstance();
        // init must run before any of the getters below read stored values.
        sh.init(this);
        long timeShowing = sh.getTimeShowing();
        boolean isSpecify = sh.isSpecifyContact();
        boolean isRepeat = sh.isRepeat();
        boolean isVibrate = sh.isVibrate();
        Ringtone ringtone = sh.getRing();
        String strTime;
        // Zero or a negative value means the popup always stays; 0L is also the key that
        // getMapTime gives to the always-show label.
        if (timeShowing <= 0) {
            strTime = getString(R.string.lbl_alwayshow);
        } else {
            strTime = formatTime(timeShowing);
        }
        time.setText(strTime);
        setSpecifyContact(isSpecify);
        // With no ringtone stored, the row shows the lbl_none text.
        ring.setText(ringtone != null ? ringtone.getTitle() : getString(R.string.lbl_none));
        repeat.setChecked(isRepeat);
        vibrate.setChecked(isVibrate);
        setStatusBarColor(getResources().getColor(R.color.hit_primary_dark));
        updateTheme();
        updateBackground();
        // Created after the views are filled. onActivityResult hands it every request code except
        // REQUEST_CONTACT and REQUEST_THEME, so it must exist before any picker result can come
        // back.
        backgroundOnPopupHelper = new BackgroundOnPopupHelper(this);

        // Only upgrade_pro is hidden; layout_up_pro keeps its click listener and still opens
        // gotoPro.
        upgrade_pro.setVisibility(View.GONE);

    }

    /**
     * REQUEST_CONTACT comes from the contact picker and REQUEST_THEME from the theme picker. Both
     * screens write SettingHelper directly, so the view is refreshed from stored values whatever
     * resultCode says.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CONTACT) {
            setSpecifyContact(SettingHelper.getInstance().isSpecifyContact());
        } else if (requestCode == REQUEST_THEME) {
            updateTheme();
        } else {
            backgroundOnPopupHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // media is null if no preview was ever played.
        if (media != null) {
            media.release();
        }
    }

    @Override
    public void onBackPressed() {
        // Runs before super.onBackPressed so the contact check and commit happen before the
        // activity closes.
        checkSave();
        super.onBackPressed();
    }

    private void gotoPro() {
        try {
            // Opens the store details page for the package id with ACTION_VIEW. If no app can
            // handle the intent, startActivity throws ActivityNotFoundException and a toast is
            // shown instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("https://play.google.com/store/apps/details?id=%s", "sms.popupsms.pro"))));
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(this, "Couldn't launch the market", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A custom background is drawn into background_popup by SettingHelper. Otherwise the view gets
     * the same theme-coloured oval that updateTheme builds. It is called again after the custom
     * background is removed in showChooseBackground.
     */
    public void updateBackground() {
        if (SettingHelper.getInstance().isUsingCustomBackground()) {
            SettingHelper.getInstance().setUpBackground(getApplicationContext(), background_popup);
        } else {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(SettingHelper.getInstance().getThemeParsed());
            gradientDrawable.setShape(GradientDrawable.OVAL);
            background_popup.setImageDrawable(gradientDrawable);
        }
    }

    private void updateTheme() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(SettingHelper.getInstance().getThemeParsed());
        gradientDrawable.setShape(GradientDrawable.OVAL);
        theme.setImageDrawable(gradientDrawable);
    }

    private void showTheme() {
        Intent intent = new Intent(getApplicationContext(), LibThemeActivity.class);
        startActivityForResult(intent, REQUEST_THEME);
    }

    /**
     * Renders the contact row for the given state and keeps the specify switch in step. When the
     * filter is on, it lists every stored contact, or shows a prompt with the scale_out animation
     * if there are none. When it is off, it shows the all-popups label. The text view is enabled
     * only when the filter is on.
     */
    private void setSpecifyContact(boolean isSpecify) {
        DebugLog.i("setSpecifyContact " + isSpecify);
        if (isSpecify) {

            List<Contact> listContacts = DataHelperV2.getInstance().getContact();
            if (ListUtil.isEmpty(listContacts)) {
                contacts.setText(R.string.lbl_please_add_contact);
                contacts.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_out));
            } else {
                // The names are joined with ", ": stored names A, B and C give "A, B, C". The else
                // branch guarantees at least one element, so get(0) is in range.
                String strContact = listContacts.get(0).getName();
                for (int i = 1; i < listContacts.size(); i++) {
                    strContact += ", " + listContacts.get(i).getName();
                }
                contacts.setText(strContact);
            }
            layout_contact.setOnClickListener(onClickListener);

        } else {
            contacts.setText(R.string.lbl_all_popup);
        }
        ViewUtil.setEnabled(contacts, isSpecify);

        // This is needed when called from onSetUpView or onActivityResult. From onCheckChange the
        // state already matches, so no listener call follows.
        specify.setChecked(isSpecify);

    }

    private String formatTime(long time) {
        return TimeUtil.formatTimeShowing(time);
    }

    /**
     * The popup is built once and reused. Keys come from a TreeMap in ascending order, so the rows
     * read always, 10 s, 15 s, 30 s, 1 min, 5 min and 10 min. keys and values are parallel lists,
     * so choosing position 3 stores 30000 ms and shows the 30-second label.
     */
    private void showTime() {
        if (popupTime == null) {
            final Map<Long, String> map = getMapTime(this);
            final List<String> values = new ArrayList<>();
            final List<Long> keys = new ArrayList<>();
            for (Long key : map.keySet()) {
                keys.add(key);
                values.add(map.get(key));
            }
            popupTime = setUpPopupChoose(layout_time, values, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                    String strTime = values.get(position);
                    time.setText(strTime);
                    SettingHelper.getInstance().setTimeShowing(keys.get(position));
                    popupTime.dismiss();
                }
            });
        }

        popupTime.show();
    }

    private ListPopupWindow setUpPopupChoose(View anchorView, List<String> list, AdapterView.OnItemClickListener onItemClickListener) {
        // With no explicit size, the popup is square, popup_sms pixels on each side.
        int width_height = getResources().getDimensionPixelOffset(R.dimen.popup_sms);
        return setUpPopupChoose(anchorView, list, width_height, width_height, onItemClickListener);
    }

    private ListPopupWindow setUpPopupChoose(View anchorView, List<String> list, int width, int height, AdapterView.OnItemClickListener onItemClickListener) {
        // The popup is modal, so it takes focus while it is shown, and it sits under anchorView.
        // Because the adapter wraps the given list, a clicked position is an index into that list.
        ListPopupWindow popupWindow = new ListPopupWindow(this, null);
        popupWindow.setWidth(width);
        popupWindow.setHeight(height);
        popupWindow.setAnchorView(anchorView);
        popupWindow.setAdapter(new ArrayAdapter<>(getApplicationContext(), R.layout.simple_list_item, list));
        popupWindow.setOnItemClickListener(onItemClickListener);
        popupWindow.setModal(true);
        return popupWindow;
    }

    private void showContacts() {
        Intent intent = new Intent(this, LibContactActivity.class);
        startActivityForResult(intent, REQUEST_CONTACT);
    }

    /**
     * There are three cases. If the popup already exists, it is shown again. If ringtones are
     * cached, the popup is built from them. If the list is empty, the data is loaded first, and
     * only onSuccess reloads the list and builds the popup. onFailse does nothing, so the tap then
     * has no visible result. Because the popup is built only once, later ringtone changes are not
     * picked up.
     */
    private void showRingtone() {
        if (popupRing == null) {
            ringtones = DataHelperV2.getInstance().getRingtones();
            if (ListUtil.isEmpty(ringtones)) {
                DataHelperV2.getInstance().getData(new DataHelperV2.GetDataListener() {
                    @Override
                    public void onFailse() {
                    }

                    @Override
                    public void onSuccess() {
                        ringtones = DataHelperV2.getInstance().getRingtones();
                        showPopupChooseRing();
                    }
                }, this, new Runnable() {
                    @Override
                    public void run() {
                        DataHelperV2.getInstance().getRingRunnable.run();
                    }
                });
            } else {
                showPopupChooseRing();
            }


        } else {
            popupRing.show();
        }


    }

    /**
     * Rebuilt on every tap because the third option exists only while a custom background is in
     * use. The height is min_w_h times the row count, for example three rows when a custom
     * background is set.
     */
    private void showChooseBackground() {
        int width_height = getResources().getDimensionPixelOffset(R.dimen.popup_sms);
        if (popupBackground != null && popupBackground.isShowing()) {
            popupBackground.dismiss();
        }
        final List<String> values = new ArrayList<>();
        values.add(0, getString(R.string.lbl_change_background_from_camera));
        values.add(1, getString(R.string.lbl_change_background_from_gallery));
        if (SettingHelper.getInstance().isUsingCustomBackground()) {
            values.add(2, getString(R.string.lbl_remove_backgrond));
        }
        int height = getResources().getDimensionPixelOffset(R.dimen.min_w_h);
        popupBackground = setUpPopupChoose(layout_background, values, width_height, height * values.size(), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // Positions follow insertion order, and position 2 can only be clicked when the
                // remove option was added. The camera and gallery helpers return through
                // onActivityResult's else branch.
                if (position == 0) {
                    backgroundOnPopupHelper.changeBackgroundFromCamera();
                } else if (position == 1) {
                    backgroundOnPopupHelper.changeBackgroundFromGallery();
                } else if (position == 2) {
                    SettingHelper.getInstance().setUsingCustomBackground(false);
                    updateBackground();
                }
                popupBackground.dismiss();
            }
        });
        popupBackground.show();
    }

    /**
     * Titles are added in the same order as ringtones, so a clicked position picks the matching
     * Ringtone. Choosing one stores it and plays it at once. The click does not dismiss the popup,
     * so several can be tried in turn, and dismissing it stops playback.
     */
    private void showPopupChooseRing() {
        if (popupRing == null) {
            final List<String> values = new ArrayList<>();
            for (int i = 0; i < ringtones.size(); i++) {
                values.add(i, ringtones.get(i).getTitle());
            }
            popupRing = setUpPopupChoose(layout_ring, values, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                    Ringtone ringtone = ringtones.get(position);
                    SettingHelper.getInstance().setRing(ringtone);
                    ring.setText(ringtone.getTitle());
                    playSound(ringtone.getUri());
                }
            });
            popupRing.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    stopSound();
                }
            });
        }
        popupRing.show();
    }

    private void stopSound() {
        if (media != null) {
            media.stop();
        }
    }

    /**
     * Reuses one player. It stops any current preview, then reset puts the player in the idle
     * state that setDataSource requires. It prepares synchronously on the alarm stream, and the
     * stream type is set before prepare as MediaPlayer needs. Any exception is printed and
     * ignored, so a bad URI only gives silence.
     */
    private void playSound(String uri) {
        try {
            if (media == null) {
                media = new MediaPlayer();
            } else {
                if (media.isPlaying()) {
                    media.stop();
                }
            }
            media.reset();
            media.setDataSource(this, Uri.parse(uri));
            media.setLooping(false);
            media.setAudioStreamType(AudioManager.STREAM_ALARM);
            media.prepare();
            media.start();
            media.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    mp.stop();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * If filtering by contact is on but no contacts are stored, the filter is turned off with a
     * toast. Then everything is committed. It returns true on every path.
     */
    private boolean checkSave() {
        if (sh.isSpecifyContact() && ListUtil.isEmpty(DataHelperV2.getInstance().getContact())) {
            Toast.makeText(this, getText(R.string.msg_error_save), Toast.LENGTH_LONG).show();
            sh.setSpecifyContact(false);
        }
        sh.commit();
        return true;
    }

    @Override
    public int getLayout() {
        return R.layout.lib_activity_setting;
    }

    /**
     * Maps display durations in milliseconds to their labels, with 0 meaning always show. The
     * TreeMap sorts keys ascending whatever the put order, which fixes the menu order in showTime.
     */
    public static Map<Long, String> getMapTime(Context context) {
        Map<Long, String> result = new TreeMap<>();
        result.put(0L, context.getString(R.string.lbl_alwayshow));

        // Products are computed as int and then widened; the largest, 10 * 60 * 1000 = 600000, is
        // well inside int range.
        long Second10 = 10 * 1000;
        long Second15 = 15 * 1000;
        long Second30 = 30 * 1000;
        long Min1 = 60 * 1000;
        long Min5 = 5 * 60 * 1000;
        long Min10 = 10 * 60 * 1000;

        result.put(Min10, TimeUtil.formatTimeShowing(Min10));
        result.put(Min5, TimeUtil.formatTimeShowing(Min5));
        result.put(Min1, TimeUtil.formatTimeShowing(Min1));
        result.put(Second30, TimeUtil.formatTimeShowing(Second30));
        result.put(Second15, TimeUtil.formatTimeShowing(Second15));
        result.put(Second10, TimeUtil.formatTimeShowing(Second10));
        return result;


    }
}
