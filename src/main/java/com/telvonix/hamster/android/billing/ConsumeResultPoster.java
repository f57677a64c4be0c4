/*
 * Runnable posted through a ConsumeTask's handler. It hands that task's purchase list and the
 * collected results list to the batch listener.
 */
package com.telvonix.hamster.android.billing;

import java.util.List;

class ConsumeResultPoster
  implements Runnable
{
  final ConsumeTask parent;
  final List results;

  ConsumeResultPoster(ConsumeTask parent, List results)
  {
    this.parent = parent;
    this.results = results;
  }

  public void run()
  {
    this.parent.batchListener.onBatchConsumed(this.parent.purchases, this.results);
  }
}
