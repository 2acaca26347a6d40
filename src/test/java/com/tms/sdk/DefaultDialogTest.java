/*
 * Runs the popup activity end to end under Robolectric. Each test stores dialog settings in
 * SharedPrefs, sends a push through PushTestSupport, takes the activity intent that PushReceiver
 * started and builds DefaultDialog from it. The assertions then find views through ViewIds and
 * click them. A text popup shows its title, message and both buttons, and its right button
 * broadcasts to the configured receiver. An HTML popup loads its content into the WebView and
 * hides the text views and the left button.
 */
package com.tms.sdk;

import static com.tms.sdk.push.PushTestSupport.message;
import static com.tms.sdk.push.PushTestSupport.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.tms.sdk.push.PushReceiver;

import popup.SharedPrefs;
import push.PushManager;
import push.ViewIds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DefaultDialogTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Alerts are switched on before any push is sent, because every test here expects a popup
        // activity to be started.
        PushManager.getInstance(app).setAlertEnabled(true);
    }

    /** Sends the push and opens the popup activity PushReceiver asked for. */
    private DefaultDialog popupFor(org.json.JSONObject json) throws Exception {
        send(app, json);
        // Checking the started class first makes a push that opened anything other than
        // DefaultDialog fail here, not later in the activity lifecycle.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DefaultDialog.class.getName(), started.getComponent().getClassName());
        // setup() runs create, start and resume, so the views are inflated and filled from the
        // intent before the test reads them.
        return Robolectric.buildActivity(DefaultDialog.class, started).setup().get();
    }

    @Test
    public void popupShowsTheMessageAndItsButtonsNotifyTheirReceivers() throws Exception {
        // The labels, receiver and action are stored before the push is sent, since the dialog is
        // built from them when it opens.
        SharedPrefs.putString(app, "leftButtonText", "Close");
        SharedPrefs.putString(app, "rightButtonText", "Open");
        SharedPrefs.putString(app, "rightButtonClickListenerReceiver", PushReceiver.class.getName());
        SharedPrefs.putString(app, "rightButtonClickListenerAction", "feed.popup.open");

        DefaultDialog dialog = popupFor(message());
        assertEquals("Feeding time", ((TextView) dialog.findViewById(ViewIds.titleView)).getText().toString());
        assertEquals("Baby's next feed is due", ((TextView) dialog.findViewById(ViewIds.textView)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(ViewIds.leftButton).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(ViewIds.webContainer).getVisibility());

        // Clicking the right button should send the configured action to PushReceiver, carrying
        // the message title as notiTitle, and then finish the dialog.
        dialog.findViewById(ViewIds.rightButton).performClick();
        // The broadcast is picked out by action from every intent the application sent during the
        // test.
        Intent sent = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "feed.popup.open".equals(i.getAction())).findFirst().get();
        assertEquals(PushReceiver.class.getName(), sent.getComponent().getClassName());
        assertEquals("Feeding time", sent.getStringExtra("notiTitle"));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void htmlPopupFillsTheCardAndTheBackdropClosesIt() throws Exception {
        // "Y" lets a tap outside the card close the popup; both sides of that are checked below.
        SharedPrefs.putString(app, "isCancellable", "Y");

        // Type "H" makes the popup load content as HTML in the WebView, in place of the title and
        // text views.
        DefaultDialog dialog = popupFor(message().put("type", "H").put("content", "<p>Feed 120 ml</p>"));
        WebView webView = dialog.findViewById(ViewIds.webView);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Feed 120 ml"));
        assertEquals(View.GONE, dialog.findViewById(ViewIds.titleView).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(ViewIds.leftButton).getVisibility());

        // A tap on popupWrapper must leave the dialog open; only the surrounding mainLayout closes
        // it.
        dialog.findViewById(ViewIds.popupWrapper).performClick();
        assertFalse(dialog.isFinishing());
        dialog.findViewById(ViewIds.mainLayout).performClick();
        assertTrue(dialog.isFinishing());
    }
}
