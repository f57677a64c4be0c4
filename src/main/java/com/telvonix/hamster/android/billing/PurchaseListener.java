/*
 * Callback receiving a billing result together with a purchase.
 */
package com.telvonix.hamster.android.billing;

public abstract interface PurchaseListener
{
  public abstract void onPurchased(BillingResult result, Purchase purchase);
}
