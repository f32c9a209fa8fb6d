/*
 * Drives the settings screen under Robolectric: each test seeds SettingHelper, DBHelper or
 * DataHelperV2, builds the screen with open(), clicks its rows and then checks the views, the
 * saved settings and the activities started. The controller and activity fields are set only by
 * open() and read by every view helper, so open() must come before them in each test. Popup lists
 * are read through the latest popup window the shadow application records, so entries() and
 * choose() work only after a click has shown one.
 */
package lib.popupsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import aba.giang.lib.SettingHelper;
import aba.giang.lib.data.Contact;
import aba.giang.lib.data.DBHelper;
import aba.giang.lib.data.DataHelperV2;
import aba.giang.lib.data.Ringtone;
import hit.sms.popup.SettingActivity;
import lib.sms.ConstainKey;
import lib.sms.LibContactActivity;
import lib.sms.LibFlashlightActivity;
import lib.sms.LibSMSActivity;
import lib.sms.LibThemeActivity;
import lib.sms.PopupSMSTestAdapter;

/** The settings screen, its rows and lists, and the theme screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private ActivityController<SettingActivity> controller;
    private SettingActivity settings;

    @Before
    public void setUp() {
        // Runs before every test, so each test starts from whatever state Phone.setUp leaves.
        Phone.setUp();
    }

    private void open() {
        // setup() takes the activity through create, start and resume, so the rows are already
        // filled from the saved settings when the helpers read them.
        controller = Robolectric.buildActivity(SettingActivity.class).setup();
        settings = controller.get();
    }

    private String text(int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    private boolean checked(int id) {
        return ((SwitchCompat) settings.findViewById(id)).isChecked();
    }

    private int swatch(int id) {
        // The swatch is expected to be a GradientDrawable; its default colour is the plain fill,
        // so any other drawable fails with a ClassCastException.
        return ((GradientDrawable) ((ImageView) settings.findViewById(id)).getDrawable()).getColor().getDefaultColor();
    }

    private static ListView popupList() {
        // Gives null when no popup window has been shown yet, which makes the callers fail with a
        // NullPointerException.
        return (ListView) shadowOf(Phone.app()).getLatestPopupWindow().getContentView();
    }

    private static List<String> entries() {
        ListAdapter adapter = popupList().getAdapter();
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // String.valueOf lets the entries be compared as text whatever type the adapter holds.
            entries.add(String.valueOf(adapter.getItem(i)));
        }
        return entries;
    }

    private static void choose(int position) {
        ListView list = popupList();
        // performItemClick needs a row view, so one is built from the adapter with no recycled
        // view; the position is passed as the item id as well.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private Intent next(Class<? extends Activity> type) {
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // checked only once, and null here fails on the next line.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void screenOpensFilledFromTheSavedSettings() {
        DBHelper.getInstance().addContact(new Contact("Anna", "+15550001111", "1"));
        DBHelper.getInstance().addContact(new Contact("Bob", "+15550002222", "2"));
        // Runs the runnable on the test thread before open(), so the screen sees both added
        // contacts; the expected label lists Bob before Anna, the reverse of the order they were
        // added.
        DataHelperV2.getInstance().getContactRunnable.run();
        SettingHelper helper = SettingHelper.getInstance();
        // 60000 ms is expected to show as "1 min".
        helper.setTimeShowing(60000);
        helper.setSpecifyContact(true);
        helper.setRepeat(true);
        helper.setRing(new Ringtone("Bell", "content://media/internal/audio/media/7"));
        helper.setTheme("#E91E63");

        open();
        assertEquals("1 min", text(R.id.time));
        assertTrue(checked(R.id.specify));
        assertEquals("Bob, Anna", text(R.id.contacts));
        assertTrue(checked(R.id.repeat));
        assertFalse(checked(R.id.vibrate));
        assertEquals("Bell", text(R.id.ring));
        assertEquals(Color.parseColor("#E91E63"), swatch(R.id.theme));
        // The one saved theme colour fills both the theme swatch and the popup background swatch.
        assertEquals(Color.parseColor("#E91E63"), swatch(R.id.background_popup));
    }

    @Test
    public void defaultsShowAlwaysAndEverySender() {
        open();
        // With nothing saved, the time row shows the always-show label and the contacts row the
        // all-senders label.
        assertEquals(Phone.app().getString(R.string.lbl_alwayshow), text(R.id.time));
        assertEquals(Phone.app().getString(R.string.lbl_all_popup), text(R.id.contacts));
        assertFalse(checked(R.id.specify));
    }

    @Test
    public void timeListIsAscendingAndAChoiceSavesItsMilliseconds() {
        open();
        settings.findViewById(R.id.layout_time).performClick();
        assertEquals(List.of("Always show", "10s", "15s", "30s", "1 min", "5 min", "10 min"), entries());
        // Position 5 is "5 min" in the list above, so 5 * 60 * 1000 = 300000 ms must be saved.
        choose(5);
        assertEquals(5 * 60 * 1000, SettingHelper.getInstance().getTimeShowing());
        assertEquals("5 min", text(R.id.time));
    }

    @Test
    public void rowsSaveAtOnceAndSurviveARestart() {
        open();
        settings.findViewById(R.id.layout_repeat).performClick();
        settings.findViewById(R.id.layout_vibrate).performClick();
        assertTrue(checked(R.id.repeat));
        assertTrue(SettingHelper.getInstance().isVibrate());

        // Calling init again with the application stands for a restart; both values must still
        // read true afterwards.
        SettingHelper.getInstance().init(Phone.app());
        assertTrue(SettingHelper.getInstance().isRepeat());
        assertTrue(SettingHelper.getInstance().isVibrate());
    }

    @Test
    public void contactsRowTurnsTheSwitchOnThenOpensTheContactsScreen() {
        open();
        // The first click only switches specific contacts on; with no contacts chosen the row asks
        // for some.
        settings.findViewById(R.id.layout_contact).performClick();
        assertTrue(SettingHelper.getInstance().isSpecifyContact());
        assertEquals(Phone.app().getString(R.string.lbl_please_add_contact), text(R.id.contacts));

        // With the switch already on, the same row now starts the contacts screen.
        settings.findViewById(R.id.layout_contact).performClick();
        Intent contacts = next(LibContactActivity.class);
        DataHelperV2.getInstance().getContact().add(new Contact("Anna", "+15550001111", "1"));
        // The contact is added to DataHelperV2 before the result arrives, so the row shows it
        // after RESULT_OK.
        shadowOf(settings).receiveResult(contacts, Activity.RESULT_OK, null);
        assertEquals("Anna", text(R.id.contacts));
    }

    @Test
    public void backWithOnlyChosenContactsButNoneSavedTurnsItOff() {
        open();
        settings.findViewById(R.id.layout_contact).performClick();
        // Specific contacts are on but none were saved, so going back must show the save error,
        // switch the option off and still finish.
        settings.onBackPressed();
        assertEquals(Phone.app().getString(R.string.msg_error_save), ShadowToast.getTextOfLatestToast());
        assertFalse(SettingHelper.getInstance().isSpecifyContact());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void ringtoneListStartsWithNoneAndAChoiceIsSaved() {
        open();
        settings.findViewById(R.id.layout_ring).performClick();
        // The click may show the ringtone list later, so the test polls until a popup window
        // exists.
        Phone.waitFor(() -> shadowOf(Phone.app()).getLatestPopupWindow() != null);
        assertEquals(Phone.app().getString(R.string.lbl_none), entries().get(0));
        choose(0);
        assertEquals(Phone.app().getString(R.string.lbl_none), SettingHelper.getInstance().getRing().getTitle());
        // Choosing the first entry saves the none title with an empty uri.
        assertEquals("", SettingHelper.getInstance().getRing().getUri());
        assertEquals(Phone.app().getString(R.string.lbl_none), text(R.id.ring));
    }

    @Test
    public void flashlightAndUpgradeRowsOpenTheirScreens() {
        open();
        settings.findViewById(R.id.layout_flashlight).performClick();
        next(LibFlashlightActivity.class);
        settings.findViewById(R.id.layout_up_pro).performClick();
        // The upgrade row starts a view intent, not an activity class, so it is checked by action
        // and data.
        Intent store = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("id=sms.popupsms.pro"));
    }

    @Test
    public void testRowShowsThePopupWithSampleRows() {
        open();
        settings.findViewById(R.id.layout_test).performClick();
        // This intent is read from the application's shadow rather than the activity's.
        Intent intent = shadowOf(Phone.app()).getNextStartedActivity();
        assertEquals(ConstainKey.TestContact, intent.getStringExtra("DATA"));
        // Building the popup from the same intent shows the test variant: two sample rows and the
        // test title.
        LibSMSActivity popup = Robolectric.buildActivity(LibSMSActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) popup.findViewById(R.id.list);
        assertTrue(list.getAdapter() instanceof PopupSMSTestAdapter);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(Phone.app().getString(R.string.lbl_test), ((Toolbar) popup.findViewById(R.id.toolbar)).getTitle());
    }

    @Test
    public void themeScreenSavesTheTappedColourAndMovesTheRing() {
        // Starting from #F44336, the grid marks position 0 with the #D32F2F ring and leaves
        // position 2 transparent.
        SettingHelper.getInstance().setTheme("#F44336");
        open();
        settings.findViewById(R.id.layout_theme).performClick();
        Intent intent = next(LibThemeActivity.class);
        LibThemeActivity theme = Robolectric.buildActivity(LibThemeActivity.class, intent).setup().get();
        RecyclerView grid = (RecyclerView) theme.findViewById(R.id.list);
        assertEquals(20, grid.getAdapter().getItemCount());
        assertEquals(Color.parseColor("#D32F2F"), ring(grid, 0));
        assertEquals(Color.TRANSPARENT, ring(grid, 2));

        grid.getLayoutManager().findViewByPosition(2).performClick();
        // Lets queued work run before the ring and the saved theme are checked.
        Phone.idle();
        assertEquals("#9C27B0", SettingHelper.getInstance().getTheme());
        assertEquals(Color.parseColor("#7B1FA2"), ring(grid, 2));
        assertEquals(Color.TRANSPARENT, ring(grid, 0));

        // Even a cancelled result refreshes the swatch from the saved theme.
        shadowOf(settings).receiveResult(intent, Activity.RESULT_CANCELED, null);
        assertEquals(Color.parseColor("#9C27B0"), swatch(R.id.theme));

        // A second tap lands before the grid is laid out again.
        grid.getLayoutManager().findViewByPosition(1).performClick();
        // The saved theme must follow the last tap, position 0 with #F44336, not the tap on
        // position 1.
        grid.getLayoutManager().findViewByPosition(0).performClick();
        assertEquals("#F44336", SettingHelper.getInstance().getTheme());
    }

    private static int ring(RecyclerView grid, int position) {
        // findViewByPosition gives null for a position that is not laid out, so only visible cells
        // can be read.
        ImageView large = (ImageView) grid.getLayoutManager().findViewByPosition(position).findViewById(R.id.image_large);
        return ((GradientDrawable) large.getDrawable()).getColor().getDefaultColor();
    }
}
