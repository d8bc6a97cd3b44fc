/*
 * Tests the per-customer console a dealer reaches from the customer list, against a local server
 * that is started around each test after the dealer logs in. open() starts the console with the
 * list's extras and waits until the profile is stored. opens() and toastsOnly() each click one
 * tile and check either the screen it starts or a toast with nothing started. CardMoveActivityTest
 * reuses open and opens. The tests cover counts and titles, tile visibility by account rights, the
 * extras each tile passes, the fallback when the summary fails, type-3 limits, the sub-customer
 * tree and the two confirm dialogs.
 */
package com.lanvevan.tracker;

import static com.lanvevan.tracker.TrackerTestSupport.logIn;
import static com.lanvevan.tracker.TrackerTestSupport.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lanvevan.stubserver.TrackerServer;
import com.lanvevan.tracker.model.SubCustomerEntry;
import com.lanvevan.tracker.ui.customer.CustomerTreeActivity;
import com.lanvevan.tracker.ui.dealer.*;
import com.lanvevan.tracker.ui.simcard.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/** A dealer's console for one customer (dealer logged in, customers 1002 bay type 1, 1003 virtual type 3). */
@RunWith(RobolectricTestRunner.class)
public class CustomerFunctionsActivityTest {
    private TrackerServer server;

    @Before
    public void startServer() throws Exception {
        server = TrackerTestSupport.startServer();
        logIn("dealer");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens the console with the extras of the customer list and waits for the summary and then the profile. */
    static CustomerFunctionsActivity open(int customerId, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerFunctionsActivity.class)
                .putExtra("customerid", customerId).putExtra("customername", name);
        CustomerFunctionsActivity activity = Robolectric.buildActivity(CustomerFunctionsActivity.class, intent).setup().get();
        // The private field "userInfoEntry" is read by reflection; it stays null until the profile
        // answer is stored, so callers only tap tiles after it is set.
        TrackerTestSupport.waitFor(() -> ReflectionHelpers.getField(activity, "userInfoEntry") != null);
        return activity;
    }

    static Intent opens(Activity activity, int viewId, Class<?> screen) {
        activity.findViewById(viewId).performClick();
        // getNextStartedActivity takes the recorded intent off the queue, so the next call sees
        // only what a later click starts; a null here makes next.getComponent() throw.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    static void toastsOnly(Activity activity, int viewId, String toast) {
        ShadowToast.reset();
        activity.findViewById(viewId).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // Null proves that the tile only toasted, which requires that no earlier started intent is
        // still waiting in the queue.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void dashboardShowsCountsBalancesTilesAndVirtualType() {
        CustomerFunctionsActivity bay = open(1002, "Bay Marine");
        assertEquals("Bay Marine", text(bay, R.id.tabs_title));
        // The eight counts come in view order: 1 device in total, 0 in stock, 0 expired and 0
        // customers, then the cards: 8 annual, 2 lifelong, 5 new and 0 lifelong-new, the same
        // figures as the balance line in CardMoveActivityTest.
        assertEquals("1 0 0 0 8 2 5 0", text(bay, R.id.tv_count_total_device, R.id.tv_count_stock, R.id.tv_count_expire,
                R.id.tv_count_customer, R.id.tv_count_recharge, R.id.tv_count_lifelong, R.id.tv_count_new,
                R.id.tv_count_lifelongnew));
        for (int id : new int[] {R.id.rly_newimei, R.id.lly_newcard, R.id.lly_lifelongnew, R.id.rly_sim_list,
                R.id.rly_sim_sale, R.id.rly_deleteuser}) {
            // isShown also needs every ancestor to be visible, so a tile inside a hidden group
            // fails here.
            assertTrue(bay.findViewById(id).isShown());
        }
        CustomerFunctionsActivity virtual = open(1003, "Virtual Stock");
        // For type 3, "(Virtual)" is added to the title, and both card counts read "-" instead of
        // numbers.
        assertEquals("Virtual Stock(Virtual)", text(virtual, R.id.tabs_title));
        assertEquals("- -", text(virtual, R.id.tv_count_recharge, R.id.tv_count_lifelong));
    }

    @Test
    public void tilesFollowTheAccountsRights() {
        logIn("fleet"); // no import, no SIM rights; its own console
        CustomerFunctionsActivity own = open(1001, "City Fleet");
        for (int id : new int[] {R.id.rly_newimei, R.id.rly_sim_list, R.id.rly_sim_sale}) {
            // Without import and SIM rights, these tiles are removed from the layout.
            assertEquals(View.GONE, own.findViewById(id).getVisibility());
        }
        for (int id : new int[] {R.id.lly_newcard, R.id.lly_lifelongnew, R.id.rly_deleteuser}) {
            // These are INVISIBLE, not GONE, so they keep their space in the layout.
            assertEquals(View.INVISIBLE, own.findViewById(id).getVisibility());
        }
    }

    /** Each tile opens its page with the customer's extras. */
    @Test
    public void tilesOpenTheirPagesWithTheCustomer() {
        CustomerFunctionsActivity bay = open(1002, "Bay Marine");
        // total, stock, expired and device list share one case: one of them stands for all
        Object[] pages = {R.id.lly_total, DealerDeviceListActivity.class, R.id.lly_monitor, DealerMonitorActivity.class, R.id.rly_newimei, DeviceImportActivity.class,
                R.id.rly_moveimei, DeviceBatchMoveActivity.class, R.id.rly_saleimei, DeviceBatchSellActivity.class,
                R.id.rly_sim_list, SimCardListActivity.class, R.id.rly_sim_sale, SimCardSaleActivity.class,
                R.id.lly_customerdetail, CustomerDetailActivity.class, R.id.rly_membership, DeviceCustomerTreeActivity.class,
                R.id.rly_customermove, CustomerMoveActivity.class, R.id.rly_newcustomer, CustomerNewActivity.class,
                R.id.rly_changepasswd, SetPasswordActivity.class};
        // Keyed by view id so that extras only some tiles carry can be checked after the loop.
        Map<Object, Intent> opened = new HashMap<>();
        for (int i = 0; i < pages.length; i += 2) {
            Intent page = opens(bay, (Integer) pages[i], (Class<?>) pages[i + 1]);
            // All three extras are joined into one string, so a failure shows id, name and type
            // together; type 1 is bay's type.
            assertEquals("1002 Bay Marine 1", page.getIntExtra("customerid", 0) + " "
                    + page.getStringExtra("customername") + " " + page.getIntExtra("customertype", 0));
            opened.put(pages[i], page);
        }
        assertEquals("customer", opened.get(R.id.lly_monitor).getStringExtra("membershiptype"));
        assertEquals("customer", opened.get(R.id.rly_membership).getStringExtra("membershiptype"));
        // The SIM list also carries the id under "customerId", with a capital I.
        assertEquals(1002, opened.get(R.id.rly_sim_list).getIntExtra("customerId", 0));
        Intent password = opened.get(R.id.rly_changepasswd);
        // The password page takes its own keys: targetId, targetName and the type as the string
        // "customer".
        assertEquals("1002 Bay Marine customer", password.getIntExtra("targetId", 0) + " "
                + password.getStringExtra("targetName") + " " + password.getStringExtra("targetType"));
    }

    @Test
    public void tilesGoByTheDefaultTypeWhenTheSummaryFails() {
        // 9999 is an id whose summary request fails, so the console gets no type from the server
        // and shows code20002.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerFunctionsActivity.class)
                .putExtra("customerid", 9999).putExtra("customername", "Gone");
        CustomerFunctionsActivity early = Robolectric.buildActivity(CustomerFunctionsActivity.class, intent).setup().get();
        TrackerTestSupport.waitFor(() -> early.getString(R.string.code20002).equals(ShadowToast.getTextOfLatestToast()));
        // Without a type from the summary, the sell tile still opens, while the card tile gives
        // the same code20044 refusal a type-3 customer gets.
        opens(early, R.id.rly_saleimei, DeviceBatchSellActivity.class);
        toastsOnly(early, R.id.lly_movecard, early.getString(R.string.code20044));
    }

    @Test
    public void typeThreeCustomerImportsByBatchMoveAndCannotSellOrGetCards() {
        CustomerFunctionsActivity virtual = open(1003, "Virtual Stock");
        // For type 3, the import tile opens batch move instead of import and passes type 3 on.
        assertEquals(3, opens(virtual, R.id.rly_newimei, DeviceBatchMoveActivity.class).getIntExtra("customertype", 0));
        toastsOnly(virtual, R.id.rly_saleimei, virtual.getString(R.string.code20044));
        toastsOnly(virtual, R.id.lly_rechargepoint, virtual.getString(R.string.code20044)); // all five card tiles alike
    }

    @Test
    public void subCustomerTilesOpenTheTreeOrSayThereAreNone() {
        CustomerFunctionsActivity bay = open(1002, "Bay Marine"); // bay has no sub-customers
        // A customer without sub-customers gets only a noSubAccounts toast.
        toastsOnly(bay, R.id.lly_customer, bay.getString(R.string.noSubAccounts));
        // The title bar button opens the tree for the dealer's own account, with a bean marked as
        // having children.
        Intent tree = opens(bay, R.id.tabs_right, CustomerTreeActivity.class); // the dealer's own tree
        assertEquals("gotoViewSubCustomer", tree.getStringExtra("action"));
        assertTrue(((SubCustomerEntry.RecordBean) tree.getSerializableExtra("bean")).getHaschild());
        // Customer 1000 does have sub-customers, so the same tile opens the tree.
        opens(open(1000, "North Dealer"), R.id.lly_customer, CustomerTreeActivity.class); // four sub-customers
    }

    @Test
    public void deleteAsksThenDeletesAndCloses() {
        CustomerFunctionsActivity bay = open(1002, "Bay Marine");
        confirm(bay, R.id.rly_deleteuser, R.string.deleteCustomerTip);
        // The console closes only after the delete is answered, so the test waits for it to finish
        // before reading the toast.
        TrackerTestSupport.waitFor(bay::isFinishing);
        assertEquals(bay.getString(R.string.deleteCustomerSuccessTip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetPasswordAsksThenResets() {
        CustomerFunctionsActivity bay = open(1002, "Bay Marine");
        confirm(bay, R.id.rly_resetpwd, R.string.resetPwdTip);
        String reset = bay.getString(R.string.resetPwdSuceess);
        TrackerTestSupport.waitFor(() -> reset.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Clicks the tile, expects an AlertDialog with the given message and presses its positive
     * button; the cast fails if the newest dialog is of another kind.
     */
    private static void confirm(Activity activity, int tile, int message) {
        activity.findViewById(tile).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
