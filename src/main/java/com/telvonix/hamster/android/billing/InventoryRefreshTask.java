/*
 * Runs a BillingHelper inventory query on whatever thread executes run, turning a BillingException
 * into its result. It then calls finishAsync and posts the outcome through the Handler, unless the
 * helper was disposed or no listener was given.
 */
package com.telvonix.hamster.android.billing;

import android.os.Handler;

import java.util.List;

class InventoryRefreshTask
  implements Runnable
{
  final BillingHelper billing;
  final boolean includeDetails;
  final List skuIds;
  final InventoryListener listener;
  final Handler handler;

  InventoryRefreshTask(BillingHelper billing, boolean includeDetails, List skuIds, InventoryListener listener, Handler handler)
  {
    this.billing = billing;
    this.includeDetails = includeDetails;
    this.skuIds = skuIds;
    this.listener = listener;
    this.handler = handler;
  }

  public void run()
  {
    BillingResult result = new BillingResult(0, "Inventory refresh successful.");
    Inventory inventory = null;
    try
    {
      inventory = this.billing.queryInventory(this.includeDetails, this.skuIds);
    }
    catch (BillingException ex)
    {
      // On failure inventory stays null, so the listener receives the error result with a null
      // inventory.
      result = ex.getResult();
    }

    this.billing.finishAsync();
    if ((!this.billing.disposed) && (this.listener != null))
      this.handler.post(new InventoryResultPoster(this, result, inventory));
  }
}
