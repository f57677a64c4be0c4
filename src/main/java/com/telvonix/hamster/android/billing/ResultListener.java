/*
 * Callback receiving a single billing result with no other data.
 */
package com.telvonix.hamster.android.billing;

public abstract interface ResultListener
{
  public abstract void onResult(BillingResult result);
}
