/*
 * Keeps the shop's purchase state. Store runs one purchase at a time and settles it with the
 * BillingStore only when it is polled at least PURCHASE_MS after it began. A settled purchase
 * leaves its sku for exactly one takeSku call, and only when both purchase and consume answered
 * BillingStore.OK. Connection always reports online, and History only appends what it is given.
 */
package com.telvonix.hamster;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;
import com.telvonix.stubs.billing.BillingStore;

/**
 * The desktop program's billing: the shop asks it whether it is online, starts jewel pack
 * purchases and takes the sku of a finished one. It talks to the Play billing stand-in in stubs/,
 * which answers unpaid, so no jewels are credited unless a test makes that store pay.
 */
public class Billing {
  /** How long a purchase shows as running before the store's answer is taken. */
  public static final long PURCHASE_MS = 1000;
  public final Connection connection = new Connection();
  public final Store store;
  public final History history = new History();

  public Billing(BillingStore billingStore) {
    store = new Store(billingStore);
  }

  public static class Connection {
    /** The desktop shop is always reachable. */
    public boolean isOnline() {
      return true;
    }
  }

  public static class Store {
    private final BillingStore billingStore;
    /**
     * Non-null while a purchase runs; startPurchase ignores every new sku until finish clears it.
     */
    private String pendingSku;
    private long startMs;
    private String paidSku;

    Store(BillingStore billingStore) {
      this.billingStore = billingStore;
    }

    public boolean isPurchasing() {
      finish();
      return pendingSku != null;
    }

    public void startPurchase(String sku) {
      if (pendingSku != null) return;
      pendingSku = sku;
      startMs = TimeUtils.millis();
    }

    /** The sku of a paid purchase, returned once, or null. */
    public String takeSku() {
      finish();
      String sku = paidSku;
      paidSku = null;
      return sku;
    }

    /**
     * Settling is lazy. After startPurchase at time 0, a poll at 500 ms still sees the purchase
     * running. The first poll at 1000 ms or later asks the store, clears pendingSku and, if paid,
     * sets paidSku.
     */
    private void finish() {
      if (pendingSku == null || TimeUtils.timeSinceMillis(startMs) < PURCHASE_MS) return;
      // Only a paid purchase is consumed and credited; the jewels can be bought again.
      if (billingStore.purchase(pendingSku) == BillingStore.OK && billingStore.consume(pendingSku) == BillingStore.OK) {
        paidSku = pendingSku;
      }
      pendingSku = null;
    }
  }

  /** What the shop sold for jewels, in order. */
  public static class History {
    public final Array<Object> records = new Array<>();

    public void record(Object bought) {
      records.add(bought);
    }
  }
}
