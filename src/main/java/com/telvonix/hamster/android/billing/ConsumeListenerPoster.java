/*
 * A Runnable for the main-thread Handler after a single consume. It reads index 0 of both the
 * parent's purchases and the given results, so it relies on the one-element list that
 * consumeAsync(Purchase, ...) builds.
 */
package com.telvonix.hamster.android.billing;

import java.util.List;

/**
 * Hands the single-consume listener its purchase and result, the only entries of the parent's lists.
 */
class ConsumeListenerPoster
  implements Runnable
{
  final ConsumeTask parent;
  final List results;

  ConsumeListenerPoster(ConsumeTask parent, List results)
  {
    this.parent = parent;
    this.results = results;
  }

  public void run()
  {
    this.parent.consumeListener.onConsumed((Purchase)this.parent.purchases.get(0), (BillingResult)this.results.get(0));
  }
}
