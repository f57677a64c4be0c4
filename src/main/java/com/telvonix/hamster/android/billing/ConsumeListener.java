/*
 * Callback receiving one consumed purchase and the billing result of consuming it.
 */
package com.telvonix.hamster.android.billing;

public abstract interface ConsumeListener
{
  public abstract void onConsumed(Purchase purchase, BillingResult result);
}
