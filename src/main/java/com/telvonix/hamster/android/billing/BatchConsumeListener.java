/*
 * Callback receiving consumed purchases together with one billing result for each purchase.
 */
package com.telvonix.hamster.android.billing;

import java.util.List;

public abstract interface BatchConsumeListener
{
  public abstract void onBatchConsumed(List purchases, List results);
}
