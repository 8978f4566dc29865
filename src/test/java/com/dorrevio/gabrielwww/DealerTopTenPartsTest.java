/*
 * Starts the sale service as a separate process before each test and opens MainActivity through
 * Robolectric, then caches the screen's views. The tests drive the checkboxes, count field,
 * buttons and row widgets as a user would, and check the rows, toasts and dialogs. Requests run
 * off the main thread, so the helpers idle the main looper and poll until the progress dialog
 * closes before reading the screen. The service keeps saved orders only in memory, so each test's
 * new process starts from the same history.
 */
package com.dorrevio.gabrielwww;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrevio.gabrielwww.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/** Drives the screen as MainActivity starts it, for dealer 101 of stubs/order_history.csv. */
@RunWith(RobolectricTestRunner.class)
public class DealerTopTenPartsTest {
    private Process saleService;
    private MainActivity activity;
    private EditText top;
    private CheckBox manual, automatic;
    private View reOrder;
    private RecyclerView list;

    @Before
    public void startSaleServiceAndScreen() throws Exception {
        // Runs SaleWebService.java with this JVM's own java launcher; the path is relative to the
        // working directory.
        saleService = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/SaleWebService.java").start();
        // The stand-in prints one line once it listens.
        new BufferedReader(new InputStreamReader(saleService.getInputStream())).readLine();
        // setup() takes the activity through create and start to resume and visible, so the
        // fragment and its views exist before lookups.
        activity = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("dealerID", "101")).setup().get();
        top = activity.findViewById(R.id.noOfPartsET);
        manual = activity.findViewById(R.id.manualCB);
        automatic = activity.findViewById(R.id.automaticCB);
        reOrder = activity.findViewById(R.id.reOrderBT);
        list = activity.findViewById(R.id.topPartsRV);
    }

    @After
    public void stopSaleService() throws InterruptedException {
        // Waits for the process to exit so port 8089 is free when the next test starts another
        // one.
        saleService.destroy();
        saleService.waitFor();
    }

    @Test
    public void searchShowsWhileEitherBoxIsChecked() {
        View search = activity.findViewById(R.id.searchBT);
        // Both buttons start hidden; reOrder appears only after a search returns rows.
        assertEquals(View.GONE, search.getVisibility());
        assertEquals(View.GONE, reOrder.getVisibility());
        manual.setChecked(true);
        assertEquals(View.VISIBLE, search.getVisibility());
        automatic.setChecked(true);
        manual.setChecked(false);
        assertEquals(View.VISIBLE, search.getVisibility());
        automatic.setChecked(false);
        assertEquals(View.GONE, search.getVisibility());
    }

    @Test
    public void searchListsTopPartsOfEachOrderType() throws Exception {
        search("", true, false);
        assertEquals("Please Enter Top quantity", ShadowToast.getTextOfLatestToast());
        search("2", true, false);
        assertEquals(asList("Brake pad 9", "Spark plug 7"), rows());
        assertEquals(View.VISIBLE, reOrder.getVisibility());
        search("2", false, true);
        assertEquals(asList("Oil filter 20", "Air filter 2"), rows());
        // Checking both boxes sums both order types: Oil filter's 23 is its 20 automatic plus 3
        // manual, too few to make the manual top two.
        search("2", true, true);
        assertEquals(asList("Oil filter 23", "Brake pad 9"), rows());
        // With the service stopped, the next search's request fails, and the screen must report
        // error4 and hide reOrder.
        stopSaleService();
        search("2", true, false);
        assertEquals(activity.getString(R.string.error4), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, reOrder.getVisibility());
    }

    @Test
    public void deletingEveryRowHidesReOrder() throws Exception {
        search("2", true, false);
        // One row remains, so reOrder stays; only emptying the list hides it.
        delete(0);
        assertEquals(View.VISIBLE, reOrder.getVisibility());
        delete(0);
        assertEquals(View.GONE, reOrder.getVisibility());
    }

    @Test
    public void reOrderSendsEditedRowsAndOkClearsTheScreen() throws Exception {
        search("2", true, false);
        setQuantity(0, "5");
        delete(1);
        reOrder.performClick();
        AlertDialog dialog = awaitDialog();
        assertEquals(activity.getString(R.string.message5), shadowOf(dialog).getTitle());
        // The service answers a save with WEW followed by a running order number.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("WEW"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("", top.getText().toString());
        assertFalse(manual.isChecked() || automatic.isChecked());
        assertEquals(0, list.getAdapter().getItemCount());
        // Brake pad's 9 plus the edited 5; the deleted Spark plug row was not ordered.
        search("2", true, false);
        assertEquals(asList("Brake pad 14", "Spark plug 7"), rows());
    }

    @Test
    public void reOrderRefusesRowsWithoutValidQuantity() throws Exception {
        search("2", true, false);
        // Zero quantities alone give a toast rather than an order.
        setQuantity(0, "0");
        setQuantity(1, "0");
        reOrder.performClick();
        assertEquals("No order has valid quantity!", ShadowToast.getTextOfLatestToast());
        // A -1 quantity gets past the screen's own check, and the refusal shown matches the
        // service's save reply for its first line.
        setQuantity(0, "-1");
        reOrder.performClick();
        AlertDialog dialog = awaitDialog();
        assertEquals(activity.getString(R.string.error6), shadowOf(dialog).getTitle());
        assertEquals("Line 1: quantity -1 is not a positive whole number", shadowOf(dialog).getMessage());
        // Nothing was saved, so Ok keeps the rows for another try.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(asList("Brake pad -1", "Spark plug 0"), rows());
    }

    /**
     * The checkboxes are set after the text, and each search waits for its request before
     * returning.
     */
    private void search(String text, boolean manualChecked, boolean automaticChecked) throws InterruptedException {
        top.setText(text);
        manual.setChecked(manualChecked);
        automatic.setChecked(automaticChecked);
        activity.findViewById(R.id.searchBT).performClick();
        awaitDialog();
    }

    /** Waits until the request's progress dialog is dismissed, then returns the latest alert. */
    private AlertDialog awaitDialog() throws InterruptedException {
        // Runs main-thread tasks already posted, such as showing the progress dialog.
        shadowOf(getMainLooper()).idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Polls for at most 200 × 50 ms, 10 seconds; a null or never-shown dialog ends the wait at
        // once.
        for (int i = 0; i < 200 && progress != null && progress.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        // May return an alert left over from an earlier step of the same test when this request
        // showed none.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private View row(int position) {
        // findViewHolderForAdapterPosition gives null for a row not laid out, so the position must
        // be on screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * setText fires the row's TextWatcher, which stores the text as that order's quantity.
     */
    private void setQuantity(int position, String quantity) {
        ((EditText) row(position).findViewById(R.id.quantityET)).setText(quantity);
    }

    private void delete(int position) {
        row(position).findViewById(R.id.deleteBT).performClick();
        // Idling processes the removal before the next row lookup.
        shadowOf(getMainLooper()).idle();
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each row reads as name, a space, then quantity, for example Brake pad 9.
            rows.add(((TextView) row(i).findViewById(R.id.productNameTV)).getText() + " "
                    + ((TextView) row(i).findViewById(R.id.quantityET)).getText());
        }
        return rows;
    }
}
