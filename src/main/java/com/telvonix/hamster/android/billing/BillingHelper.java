/*
 * Wraps a BillingStore in a listener-style billing API. setup and purchase answer synchronously,
 * while inventory refreshes and consumes go to a single worker thread. Only one asynchronous
 * operation may run at a time: startAsync sets asyncInProgress and throws if it is already set,
 * and finishAsync clears it. Once dispose sets disposed, setup, purchase, refreshInventory and
 * consumeAsync throw IllegalStateException.
 */
package com.telvonix.hamster.android.billing;

import android.os.Handler;
import android.os.Looper;

import com.telvonix.stubs.billing.BillingStore;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

/**
 * Talks to the store. Setup and purchase answer at once; inventory refreshes and consumes run one at
 * a time on a worker thread and post their outcome to the main thread. After dispose no listener is
 * called.
 */
public class BillingHelper
{
  static final String ITEM_TYPE_INAPP = "inapp";
  // The code of a details text that is not JSON.
  static final int BAD_DETAILS = -1;

  final BillingStore store;
  final Handler handler = new Handler(Looper.getMainLooper());
  final ExecutorService executor = Executors.newSingleThreadExecutor();
  /**
   * Set and read from more than one thread, hence volatile.
   */
  volatile boolean disposed;
  volatile boolean asyncInProgress;

  public BillingHelper(BillingStore store)
  {
    this.store = store;
  }

  public void setup(ResultListener listener)
  {
    checkNotDisposed();
    listener.onResult(new BillingResult(0, "Setup successful."));
  }

  /**
   * Gives the listener a null purchase unless the store took the payment.
   */
  public void purchase(String sku, PurchaseListener listener)
  {
    checkNotDisposed();
    // Store code 0 means success; any other code is handed on unchanged in the result.
    int code = this.store.purchase(sku);
    if (code != 0)
      listener.onPurchased(new BillingResult(code, "Purchase of sku " + sku + " failed."), null);
    else
      listener.onPurchased(new BillingResult(0, "Successful purchase of sku " + sku), new Purchase(ITEM_TYPE_INAPP, sku));
  }

  public void refreshInventory(boolean includeDetails, List skuIds, InventoryListener listener)
  {
    // Throws before queueing anything if another refresh or consume has not finished.
    startAsync();
    this.executor.execute(new InventoryRefreshTask(this, includeDetails, skuIds, listener, this.handler));
  }

  public void consumeAsync(Purchase purchase, ConsumeListener listener)
  {
    // A one-element list, so ConsumeListenerPoster finds this purchase at index 0.
    List purchases = new ArrayList();
    purchases.add(purchase);
    startAsync();
    this.executor.execute(new ConsumeTask(this, purchases, listener, this.handler, null));
  }

  public void consumeAsync(List purchases, BatchConsumeListener listener)
  {
    startAsync();
    this.executor.execute(new ConsumeTask(this, purchases, null, this.handler, listener));
  }

  /**
   * Drops the outcomes already posted, and the worker ends after the task it runs.
   */
  public void dispose()
  {
    this.disposed = true;
    // Removing callbacks with a null token clears every pending post on this handler.
    this.handler.removeCallbacksAndMessages(null);
    this.executor.shutdown();
  }

  /**
   * Holds every owned purchase, and the details of the asked skus the store sells.
   */
  Inventory queryInventory(boolean includeDetails, List skuIds)
    throws BillingException
  {
    Inventory inventory = new Inventory();
    for (String sku : (List<String>)this.store.getOwnedSkus())
      inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, sku));
    if (!includeDetails)
      return inventory;
    // With owned ["a"], and skuIds ["a", "b"] where the store has no details for "b", the
    // inventory holds purchase a and only a's details.
    for (String sku : (List<String>)skuIds)
    {
      String json = this.store.getDetails(sku);
      // null means the store does not sell this sku; it is skipped, not treated as an error.
      if (json == null)
        continue;
      try
      {
        inventory.addSkuDetails(new SkuDetails(ITEM_TYPE_INAPP, json));
      }
      catch (JSONException ex)
      {
        // One unreadable details text fails the whole query with code BAD_DETAILS.
        throw new BillingException(new BillingResult(BAD_DETAILS, "Bad details of sku " + sku));
      }
    }
    return inventory;
  }

  void consume(Purchase purchase)
    throws BillingException
  {
    // A non-zero store code becomes an exception carrying that code.
    int code = this.store.consume(purchase.getSku());
    if (code != 0)
      throw new BillingException(new BillingResult(code, "Error consuming sku " + purchase.getSku()));
  }

  void startAsync()
  {
    checkNotDisposed();
    if (this.asyncInProgress)
      throw new IllegalStateException("Another billing operation is in progress.");
    this.asyncInProgress = true;
  }

  void finishAsync()
  {
    this.asyncInProgress = false;
  }

  void checkNotDisposed()
  {
    if (this.disposed)
      throw new IllegalStateException("Billing helper is disposed.");
  }
}
