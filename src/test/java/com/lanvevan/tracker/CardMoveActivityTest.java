/*
 * Exercises the dealer's card-transfer screen against a local tracker server that is started
 * before each test and stopped after it. Setup logs in as the dealer, opens customer 1002's
 * console and keeps the intent its card tile fires, so transfer() can start the screen as the tile
 * would. pick() drives the sub-customer picker round trip and hands its result back. enter() fills
 * both counts and taps Done, and dialogSaying() waits for the summary dialog. The tests check the
 * balance labels, the order of the input checks, the repeat-move prompt, rows that depend on
 * rights, and a target of another type.
 */
package com.lanvevan.tracker;

import static com.lanvevan.tracker.CustomerFunctionsActivityTest.open;
import static com.lanvevan.tracker.CustomerFunctionsActivityTest.opens;
import static com.lanvevan.tracker.TrackerTestSupport.logIn;
import static com.lanvevan.tracker.TrackerTestSupport.text;
import static com.lanvevan.tracker.TrackerTestSupport.type;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lanvevan.stubserver.TrackerServer;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.ui.dealer.CardMoveActivity;
import com.lanvevan.tracker.ui.dealer.SubCustomerListActivity;
import com.lanvevan.tracker.views.dialog.CustomDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The dealer transfers cards to customer 1002 bay (type 1), opened from the bay console's card tile or picked. */
@RunWith(RobolectricTestRunner.class)
public class CardMoveActivityTest {
    private TrackerServer server;
    /**
     * Captured once in setup and reused by every transfer() call, so each screen starts with the
     * same target and extras.
     */
    private Intent fromTile;

    @Before
    public void openFromBaysConsole() throws Exception {
        server = TrackerTestSupport.startServer();
        logIn("dealer");
        // opens() clicks the tile, asserts that the started screen is CardMoveActivity and returns
        // that intent.
        fromTile = opens(open(1002, "Bay Marine"), R.id.lly_movecard, CardMoveActivity.class);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the transfer screen with the tile's intent and waits for both balances (the dealer keeps 30 lifelong cards). */
    private CardMoveActivity transfer() {
        CardMoveActivity activity = Robolectric.buildActivity(CardMoveActivity.class, fromTile).setup().get();
        // Both labels must be filled before the test goes on: the dealer's balance replaces the
        // lifelong placeholder, and the customer balance line stays empty until the target's
        // balance arrives.
        TrackerTestSupport.waitFor(() -> !text(activity, R.id.tv_count_lifelong).equals("0") // the layout's placeholder
                && text(activity, R.id.tv_customerbalance).length() > 0);
        return activity;
    }

    /** Types the new-card and annual counts and taps "Done"; returns the toast shown at once (null if none). */
    private static String enter(Activity activity, String newCards, String annual) {
        type(activity, R.id.et_cardnumber_newcard, newCards);
        type(activity, R.id.et_cardnumber_annualcard, annual);
        // Resetting drops any toast left by an earlier step, so the value read after the tap
        // belongs to this tap, or is null when the tap shows none.
        ShadowToast.reset();
        activity.findViewById(R.id.tabs_right_tv).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Taps the target row, opens the picker with the intent the screen sent, taps the row that shows {@code row}
     * (back when null) and hands the picker's own result back.
     */
    private static void pick(CardMoveActivity move, String row) {
        move.findViewById(R.id.rly_targetcustomer).performClick();
        // Robolectric only records the request, so the test builds the picker itself from the sent
        // intent and later delivers the picker's result against that same intent.
        ShadowActivity.IntentForResult sent = shadowOf(move).getNextStartedActivityForResult();
        assertEquals(SubCustomerListActivity.class.getName(), sent.intent.getComponent().getClassName());
        SubCustomerListActivity picker = Robolectric.buildActivity(SubCustomerListActivity.class, sent.intent).setup().get();
        ListView list = picker.findViewById(R.id.sub_customer_lv);
        TrackerTestSupport.waitFor(() -> list.getCount() > 0);
        if (row == null) {
            picker.onBackPressed();
        } else {
            int i = 0;
            while (!row.equals(list.getItemAtPosition(i))) i++;
            shadowOf(list).performItemClick(i);
        }
        // Back and a row tap must both finish the picker; its result code and data are then passed
        // to the transfer screen as the answer to the sent request.
        assertTrue(picker.isFinishing());
        shadowOf(move).receiveResult(sent.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static Dialog dialogSaying(String content) {
        // The content is compared only once the newest dialog is a showing CustomDialog. The
        // dialog is returned so the caller can press one of its buttons.
        TrackerTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(content, text(dialog.getWindow().getDecorView(), R.id.dialog_custom_content));
        return dialog;
    }

    @Test
    public void transferToAPickedSubCustomerShowsTheSummaryAndCloses() {
        GpsApplication.getInstance().setChoosedCustomer(1002, "Bay Marine");
        CardMoveActivity move = Robolectric.buildActivity(CardMoveActivity.class, // the dealer's own console
                opens(open(1000, "North Dealer"), R.id.lly_movecard, CardMoveActivity.class)).setup().get();
        pick(move, "Bay Marine(bay)");
        TrackerTestSupport.waitFor(() -> text(move, R.id.tv_customerbalance).length() > 0);
        assertEquals("Bay Marine(bay)", text(move, R.id.tv_target_customer_name));
        // Each balance shows as "label(count)", two per line; the labels match the ones used in
        // the summary dialog.
        assertEquals("New card(5),New card (lifelong)(0)\nAnnual card(8),Lifelong card(2)", text(move, R.id.tv_customerbalance));
        // These are the dealer's four counts read in view order, so the new-card and lifelong-new
        // counts are shown here as well.
        assertEquals("50 10 120 30", text(move, R.id.tv_count_new, R.id.tv_count_lifelongnew, R.id.tv_count_recharge,
                R.id.tv_count_lifelong));
        enter(move, "1", "3");
        // The summary lists all four kinds; a kind left blank shows nothing after its colon.
        dialogSaying("Target customer:Bay Marine\nNew card:1\nNew card (lifelong):\nAnnual card:3\nLifelong card:")
                .findViewById(R.id.dialog_custom_right).performClick();
        assertTrue(move.isFinishing());
        assertEquals(1000, GpsApplication.getInstance().getCustomAccInfo().getCustomerid());
    }

    @Test
    public void checksComeInTheCodesOrderAndShortBalanceIsRefused() {
        CardMoveActivity move = transfer();
        // The checks come in this order. Both fields empty gives inputNum. In "-1" with "1a", the
        // new-card field is reported first. A bad annual count is reported when the new-card field
        // is empty. "0" with "00" counts as zero. Eleven digits are too long.
        assertEquals(move.getString(R.string.inputNum), enter(move, "", ""));
        assertEquals("Invalid number:-1", enter(move, "-1", "1a"));
        assertEquals("Invalid number:1a", enter(move, "", "1a"));
        assertEquals(move.getString(R.string.invalidNumber), enter(move, "0", "00"));
        assertEquals(move.getString(R.string.invalidNumber), enter(move, "", "12345678901"));
        // "121" passes every local check, so no toast shows at once. It exceeds the dealer's 120
        // annual cards shown above, so the server refuses it with code20010.
        assertNull(enter(move, "", "121"));
        TrackerTestSupport.waitFor(() -> move.getString(R.string.code20010).equals(ShadowToast.getTextOfLatestToast()));

        // Backing out of the picker leaves the target from the tile unchanged.
        pick(move, null);
        assertEquals("Bay Marine", text(move, R.id.tv_target_customer_name));
        // Built without extras, the screen has no target, so Done is refused even with a valid
        // count.
        CardMoveActivity noTarget = Robolectric.buildActivity(CardMoveActivity.class).setup().get();
        assertEquals(move.getString(R.string.selectCustomer), enter(noTarget, "", "1"));
    }

    @Test
    public void sameMoveAgainAsksAndResendsOnlyWhenConfirmed() {
        // The summary appears once a move has gone through, so each time it shows marks one move
        // that was sent.
        String moved = "Target customer:Bay Marine\nNew card:\nNew card (lifelong):\nAnnual card:2\nLifelong card:";
        enter(transfer(), "", "2");
        dialogSaying(moved).findViewById(R.id.dialog_custom_right).performClick();

        CardMoveActivity second = transfer();
        String ask = second.getString(R.string.sameCardNumbersTips);
        enter(second, "", "2");
        // The same numbers again raise the sameCardNumbersTips question; the left button cancels
        // it, and the next tap on Done asks again.
        dialogSaying(ask).findViewById(R.id.dialog_custom_left).performClick();
        second.findViewById(R.id.tabs_right_tv).performClick();
        dialogSaying(ask).findViewById(R.id.dialog_custom_right).performClick();
        dialogSaying(moved);
        // A fresh screen re-reads the dealer's balance: 120 − 2 − 2 = 116.
        assertEquals("116", text(transfer(), R.id.tv_count_recharge)); // two moves of 2, the cancelled one not sent
    }

    @Test
    public void newCardRowsNeedTheMoveImportRight() {
        // These are the new-card and lifelong-new rows together with their count views.
        int[] rows = {R.id.rly_newcard, R.id.rly_newcardlifelong, R.id.lly_newcard, R.id.lly_lifelongnew};
        CardMoveActivity dealers = transfer();
        for (int id : rows) {
            assertEquals(View.VISIBLE, dealers.findViewById(id).getVisibility());
        }
        // After the login switches to "bay", the same four views are GONE rather than merely
        // INVISIBLE.
        logIn("bay"); // may not move new cards; its own console's card tile
        CardMoveActivity bays = Robolectric.buildActivity(CardMoveActivity.class,
                opens(open(1002, "Bay Marine"), R.id.lly_movecard, CardMoveActivity.class)).setup().get();
        for (int id : rows) {
            assertEquals(View.GONE, bays.findViewById(id).getVisibility());
        }
    }

    @Test
    public void targetOfAnotherTypeShowsNotApplicableAndIsRefused() {
        CardMoveActivity move = transfer();
        // Resetting here makes sure the toast checked after the pick comes from the pick itself.
        ShadowToast.reset();
        pick(move, "Virtual Stock(virtual)");
        assertEquals("Virtual Stock(virtual)", text(move, R.id.tv_target_customer_name));
        // A type-3 target gets "N/A" instead of a balance line, and the pick also toasts
        // code20044.
        TrackerTestSupport.waitFor(() -> "N/A".equals(text(move, R.id.tv_customerbalance)));
        assertEquals(move.getString(R.string.code20044), ShadowToast.getTextOfLatestToast());
        assertEquals(move.getString(R.string.code20044), enter(move, "", "1")); // refused before sending
    }
}
