/*
 * Runs BillingHelper under Robolectric against a BillingStore that refuses payment until
 * setPaying(true) is called. Callbacks store their arguments in got. setup and purchase answer
 * before they return, while refreshes and consumes run on the helper's executor and post their
 * results to the main looper, which settle drains.
 */
package com.telvonix.hamster.android.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.telvonix.stubs.billing.BillingStore;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** BillingHelper against the store stand-in: unpaid by default, paying only when a test says so. */
@RunWith(RobolectricTestRunner.class)
public class BillingHelperTest {
  final BillingStore store = new BillingStore();
  final BillingHelper billing = new BillingHelper(store);
  /**
   * Holds the callback arguments, which are checked right after the call or after settle.
   */
  final Object[] got = new Object[3];

  /** Waits for the worker's task, then runs what it posted to the main looper. */
  void settle() throws Exception {
    // Waits on an empty task queued after the earlier ones, then idles the main looper to run the
    // callbacks they posted.
    billing.executor.submit(() -> {}).get();
    shadowOf(Looper.getMainLooper()).idle();
  }

  Inventory refresh() throws Exception {
    billing.refreshInventory(false, null, (r, i) -> got[0] = i);
    settle();
    return (Inventory) got[0];
  }

  @Test
  public void setupSucceeds() {
    billing.setup(r -> got[0] = r);
    // No settle is needed here, because the callback runs within setup.
    assertEquals(0, ((BillingResult) got[0]).getCode());
  }

  @Test
  public void unpaidPurchaseGivesNoPurchase() {
    billing.purchase("jewel_m", (r, p) -> { got[0] = r; got[1] = p; });
    // With the store unpaid, the code is UNPAID and no purchase is passed.
    assertEquals(BillingStore.UNPAID, ((BillingResult) got[0]).getCode());
    assertNull(got[1]);
  }

  @Test
  public void refreshGivesAskedDetailsOnMainThread() throws Exception {
    billing.refreshInventory(true, Arrays.asList("jewel_s", "jewel_l"), (r, i) -> {
      got[0] = r;
      got[1] = i;
      got[2] = Looper.myLooper();
    });
    settle();
    Inventory inventory = (Inventory) got[1];
    assertEquals(0, ((BillingResult) got[0]).getCode());
    // The callback must run on the main looper, not on the worker.
    assertSame(Looper.getMainLooper(), got[2]);
    // Details come back only for the two SKUs that were asked for.
    assertEquals(2, inventory.skuDetails.size());
    assertEquals("5000 jewels", ((SkuDetails) inventory.skuDetails.get("jewel_l")).title);
    assertEquals(0, inventory.purchases.size());
  }

  @Test
  public void paidPurchaseIsOwnedUntilConsumed() throws Exception {
    store.setPaying(true);
    billing.purchase("jewel_s", (r, p) -> got[1] = p);
    Purchase purchase = (Purchase) got[1];
    // The bought item shows in the inventory until consumeAsync succeeds.
    assertNotNull(refresh().getPurchase("jewel_s"));
    billing.consumeAsync(purchase, (p, r) -> got[2] = r);
    settle();
    assertEquals(0, ((BillingResult) got[2]).getCode());
    assertNull(refresh().getPurchase("jewel_s"));
  }

  @Test
  public void batchPairsResultsByIndexPastAFailure() throws Exception {
    store.setPaying(true);
    billing.purchase("jewel_l", (r, p) -> got[2] = p);
    // The first purchase was never bought, so consuming it fails; the second one is real.
    List purchases = Arrays.asList(new Purchase("inapp", "jewel_m"), got[2]);
    billing.consumeAsync(purchases, (p, r) -> { got[0] = p; got[1] = r; });
    settle();
    List results = (List) got[1];
    assertSame(purchases, got[0]);
    // Results keep the order of the purchases, and the first failure does not stop the second
    // consume.
    assertEquals(BillingStore.NOT_OWNED, ((BillingResult) results.get(0)).getCode());
    assertEquals(0, ((BillingResult) results.get(1)).getCode());
  }

  @Test
  public void noListenerAfterDispose() throws Exception {
    // The worker is held busy, so the refresh is still waiting when dispose comes.
    CountDownLatch busy = new CountDownLatch(1);
    // Blocks the worker until the latch opens.
    billing.executor.execute(() -> {
      try {
        busy.await();
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    });
    billing.refreshInventory(true, Arrays.asList("jewel_s"), (r, i) -> got[0] = r);
    // dispose runs while the refresh is still queued behind the blocked task.
    billing.dispose();
    busy.countDown();
    billing.executor.awaitTermination(5, TimeUnit.SECONDS);
    // After the worker finishes, idling the main looper must deliver no result to the listener.
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(got[0]);
  }
}
