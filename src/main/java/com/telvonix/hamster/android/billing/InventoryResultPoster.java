/*
 * Runnable that delivers an InventoryRefreshTask's result and inventory to that task's listener on
 * the handler's thread. The task posts it only when the listener is non-null.
 */
package com.telvonix.hamster.android.billing;

class InventoryResultPoster
  implements Runnable
{
  final InventoryRefreshTask parent;
  final BillingResult result;
  final Inventory inventory;

  InventoryResultPoster(InventoryRefreshTask parent, BillingResult result, Inventory inventory)
  {
    this.parent = parent;
    this.result = result;
    this.inventory = inventory;
  }

  public void run()
  {
    this.parent.listener.onInventory(this.result, this.inventory);
  }
}
