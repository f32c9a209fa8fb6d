/*
 * Opens a popup for one incoming SMS from Anna and drives its controls. The reply box enables
 * send, a long reply goes out split into parts to the sender, the call item dials, and the close
 * item closes. The auto-close timer is restarted by user interaction, and the theme colour lands
 * on the card with a darker colour on the toolbar. Time moves through the main looper's clock, so
 * delayed closes run without real waiting.
 */
package lib.popupsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Binder;
import android.os.Looper;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;

import com.android.internal.telephony.ISms;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowServiceManager;

import aba.giang.lib.SettingHelper;
import lib.sms.LibSMSActivity;

/** The popup's reply, call and close, its auto-close time and its theme colours. */
@RunWith(RobolectricTestRunner.class)
public class PopupTest {
    private static final String ANNA = "+15550001111";

    @Before
    public void setUp() {
        Phone.setUp();
        // The radio's SMS service, which Robolectric lacks: SmsManager.divideMessage asks it for the subscription.
        ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
                new Class<?>[] { ISms.class }, (proxy, method, args) -> method.getReturnType() == int.class ? 0
                        : method.getReturnType() == boolean.class ? false : new Binder()));
    }

    /**
     * Each call receives a fresh SMS from Anna and returns the popup it started, already created
     * and idled.
     */
    private static LibSMSActivity popup() {
        Phone.receive(ANNA, "hi");
        return Phone.started(LibSMSActivity.class).get();
    }

    /**
     * Moves the main looper's clock on by the given milliseconds, running every delayed task that
     * falls due.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void replyIsSentAsMultipartOnlyWithTextThenThePopupCloses() {
        LibSMSActivity popup = popup();
        View send = popup.findViewById(R.id.send);
        EditText edit = (EditText) popup.findViewById(R.id.edit);
        // Send starts disabled while the reply box is empty.
        assertFalse(send.isEnabled());
        edit.setText("a");
        assertTrue(send.isEnabled());
        edit.setText("");
        assertFalse("an emptied reply box disables send", send.isEnabled());

        // 51 characters repeated four times gives 204, more than the 160 of a single SMS, so
        // divideMessage splits it into two parts that rejoin to the reply.
        String reply = "see you at six at the station near the old bridge, ".repeat(4);
        edit.setText(reply);
        send.performClick();

        List<String> parts = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts();
        assertEquals(ANNA, shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertEquals(2, parts.size());
        assertEquals(reply, String.join("", parts));
        // The popup closes on a delay after sending; 2600 ms of looper time is enough for it to
        // finish.
        idleFor(2600);
        assertTrue(popup.isFinishing());
    }

    @Test
    public void callItemDialsTheSender() {
        LibSMSActivity popup = popup();
        ((Toolbar) popup.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.call, 0);

        // The call item starts ACTION_CALL with a tel: URI of the sender, and the popup then
        // closes within 600 ms.
        Intent call = shadowOf(popup).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + ANNA, call.getDataString());
        idleFor(600);
        assertTrue(popup.isFinishing());
    }

    @Test
    public void closeItemCloses() {
        LibSMSActivity popup = popup();
        ((Toolbar) popup.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.close, 0);
        // The close item finishes the popup on a delay of at most 600 ms.
        idleFor(600);
        assertTrue(popup.isFinishing());
    }

    @Test
    public void closesByItselfAfterThePopupTimeAndNeverWithZero() {
        Phone.receive(ANNA, "hi");
        // With no popup time set, the test expects the zero case: a whole hour of looper time
        // passes and the popup stays open.
        ActivityController<LibSMSActivity> always = Phone.started(LibSMSActivity.class);
        idleFor(60 * 60 * 1000);
        assertFalse(always.get().isFinishing());
        always.pause().stop().destroy();

        // Ten seconds: a touch at 9000 ms restarts the count, so the popup is still open at 18000
        // ms, and it closes by 10600 ms after the touch.
        SettingHelper.getInstance().setTimeShowing(10000);
        LibSMSActivity timed = popup();
        idleFor(9000);
        timed.onUserInteraction();
        idleFor(9000);
        assertFalse("a touch restarts the idle time", timed.isFinishing());
        idleFor(1600);
        assertTrue(timed.isFinishing());
    }

    @Test
    public void cardTakesTheThemeColourAndTheToolbarItsDarkPair() {
        // The card takes #2196F3 as is, and the toolbar is expected to use #1976D2, the darker
        // colour paired with it.
        SettingHelper.getInstance().setTheme("#2196F3");
        LibSMSActivity popup = popup();
        CardView card = (CardView) popup.findViewById(R.id.popup);
        assertEquals(Color.parseColor("#2196F3"), card.getCardBackgroundColor().getDefaultColor());
        ColorDrawable toolbar = (ColorDrawable) popup.findViewById(R.id.toolbar).getBackground();
        assertEquals(Color.parseColor("#1976D2"), toolbar.getColor());
    }
}
