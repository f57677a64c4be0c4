/*
 * Callback receiving an inventory query's result together with the inventory it returned.
 */
package com.telvonix.hamster.android.billing;

public abstract interface InventoryListener
{
  public abstract void onInventory(BillingResult result, Inventory inventory);
}
