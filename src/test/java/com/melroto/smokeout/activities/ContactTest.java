/*
 * Runs the contact screen end to end from the main map against BackendStandIn, which keeps each
 * posted body as a string. The helpers pick the first marker, open Activity_Contact from the main
 * screen's button, choose a spinner reason and wait for a fresh dialog after a send. The tests
 * cover the JSON of a wrong-info report and the remembered email, retry and mail after a failed
 * post, a send with no reason, and which reasons and fields appear with and without a selected
 * shop.
 */
package com.melroto.smokeout.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.melroto.smokeout.Host;
import com.melroto.smokeout.R;
import com.melroto.smokeout.data.ShopListSingleton;
import com.melroto.smokeout.pojo.Shop;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class ContactTest {

    /**
     * Selects the first marker so the contact screen opens for that shop, and returns the map for
     * later clicks.
     */
    private static GoogleMap select(Activity_Main main) {
        GoogleMap map = Host.map(main);
        map.clickMarker(map.getMarkers().get(0));
        Host.idle();
        return map;
    }

    private static ActivityController<Activity_Contact> contact(Activity_Main main) {
        main.findViewById(R.id.start_contact_button).performClick();
        // The click only records the started intent; the activity is then built from that intent
        // and set up through resume.
        return Robolectric.buildActivity(Activity_Contact.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    private static void choose(Activity_Contact a, int index) {
        ((Spinner) a.findViewById(R.id.contact_reason_spinner)).setSelection(index);
        Host.idle();
    }

    /**
     * With a null activity nothing is clicked and the helper only waits, for cases where a dialog
     * button has already started a new post.
     */
    private static AlertDialog send(Activity_Contact a, AlertDialog old) throws InterruptedException {
        if (a != null) {
            a.findViewById(R.id.contact_post_button).performClick();
        }
        // Polls up to 200 times with 50 ms sleeps, about 10 seconds, running the looper each round
        // until the result dialog shows up.
        for (int i = 0; i < 200; i++) {
            Host.idle();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // A dialog counts only if it is showing and is not old, so an earlier result dialog is
            // not taken for the new one.
            if (d != null && d != old && d.isShowing()) {
                return d;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog");
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        Host.idle();
    }

    private static int received() {
        // Each test takes this count before sending and compares against it, so posts from earlier
        // tests do not matter.
        return BackendStandIn.receivedContacts().size();
    }

    private static List<String> reasons(Activity_Contact a) {
        SpinnerAdapter adapter = ((Spinner) a.findViewById(R.id.contact_reason_spinner)).getAdapter();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            shown.add(adapter.getItem(i).toString());
        }
        return shown;
    }

    @Test
    public void sendsWrongInfoOfSelectedShopAndRemembersEmail() throws Exception {
        BackendStandIn.start();
        int before = received();
        Activity_Main main = Host.launch().get();
        select(main);
        Shop shop = ShopListSingleton.getShopSystem().mShops.get(0);
        ActivityController<Activity_Contact> c = contact(main);
        Activity_Contact a = c.get();
        // With a shop selected, index 0 is the wrong-info reason, as the order checked in
        // offersReasonsPerCaseAndShowsChosenFields shows.
        choose(a, 0);
        ((EditText) a.findViewById(R.id.contact_contact_email)).setText("me@mail.example");

        AlertDialog dialog = send(a, null);
        assertEquals(before + 1, received());
        // The new body is at index before, the first entry after the earlier posts.
        JSONObject json = new JSONObject(BackendStandIn.receivedContacts().get(before));
        assertEquals((int) shop.mId, json.getInt("shopid"));
        assertEquals(a.getString(R.string.contact_type_shopwronginfo_value), json.getString("reason"));
        assertEquals(shop.mName, json.getString("name"));
        assertEquals(shop.mAddress, json.getString("address"));
        assertEquals(shop.mTown, json.getString("town"));
        assertEquals("me@mail.example", json.getString("email"));

        // The positive button on the success dialog finishes the contact screen.
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
        // The remembered email is checked only after pause and stop have run.
        c.pause().stop();
        assertEquals("me@mail.example", Activity_Preferences.getPreviousEmailAddress(a));
    }

    @Test
    public void failureOffersRetryAndMail() throws Exception {
        Activity_Contact a = contact(Host.launch().get()).get();
        // No shop is selected, so the reasons are not-in-list and general feedback. Index 1 picks
        // feedback, whose text field is filled next.
        choose(a, 1);
        ((EditText) a.findViewById(R.id.contact_feedback_content)).setText("hi");
        // Stopped before the send so the first post fails.
        BackendStandIn.stop();
        try {
            int before = received();
            AlertDialog failure = send(a, null);
            // Restarted before the retry, so the failure dialog's positive button posts again and
            // succeeds.
            BackendStandIn.start();
            click(failure, AlertDialog.BUTTON_POSITIVE);
            // The retry has already posted, so this only waits for a dialog newer than failure.
            AlertDialog success = send(null, failure);
            assertEquals(before + 1, received());
            String body = BackendStandIn.receivedContacts().get(before);
            assertEquals("hi", new JSONObject(body).getString("feedback"));

            // Cancelling leaves the contact screen open for a second send, which fails once the
            // backend is stopped again.
            success.cancel();
            BackendStandIn.stop();
            // The neutral button on the failure dialog starts a chooser that wraps a mail intent,
            // whose text must contain the body that was posted.
            click(send(a, success), AlertDialog.BUTTON_NEUTRAL);
            Intent chooser = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(body));
        } finally {
            // Restarts the backend even when an assertion fails, so later tests find it running.
            BackendStandIn.start();
        }
    }

    @Test
    public void sendWithoutReasonOnlyToasts() throws Exception {
        BackendStandIn.start();
        int before = received();
        Activity_Contact a = contact(Host.launch().get()).get();
        // No reason is chosen, so the click shows a toast, the spinner layout stays gone and
        // nothing reaches the backend.
        a.findViewById(R.id.contact_post_button).performClick();
        Host.idle();
        assertEquals(a.getString(R.string.contact_ensure_option), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.spinner_layout).getVisibility());
        assertEquals(before, received());
    }

    @Test
    public void offersReasonsPerCaseAndShowsChosenFields() {
        Activity_Main main = Host.launch().get();
        GoogleMap map = select(main);
        Activity_Contact a = contact(main).get();
        assertEquals(Arrays.asList(a.getString(R.string.contact_type_shopwronginfo_title),
                a.getString(R.string.contact_type_shopnotinlist_title),
                a.getString(R.string.contact_type_generalfeedback_title)), reasons(a));

        // A click on empty map clears the selection, so the next contact screen has no wrong-info
        // reason.
        map.clickMap(new LatLng(0, 0));
        Host.idle();
        a = contact(main).get();
        assertEquals(Arrays.asList(a.getString(R.string.contact_type_shopnotinlist_title),
                a.getString(R.string.contact_type_generalfeedback_title)), reasons(a));
        View email = a.findViewById(R.id.contact_contact_email);
        // The email field stays disabled until a reason is chosen.
        assertFalse(email.isEnabled());
        // Here index 0 is not-in-list; only its layout shows and the email field becomes enabled.
        choose(a, 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.contact_shopnotinlist_layout).getVisibility());
        for (int id : new int[] {R.id.contact_feedback_layout, R.id.contact_shopwronginfo_layout, R.id.contact_empty_layout}) {
            assertEquals(View.GONE, a.findViewById(id).getVisibility());
        }
        assertTrue(email.isEnabled());
    }
}
