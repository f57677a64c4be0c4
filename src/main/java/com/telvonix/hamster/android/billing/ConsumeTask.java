/*
 * Consumes a list of purchases one after another through BillingHelper.consume and builds a
 * results list that runs parallel to the purchases. It then calls finishAsync and posts callbacks
 * through the Handler, so listeners run on the handler's thread. Both posters receive the same
 * results list instance.
 */
package com.telvonix.hamster.android.billing;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ConsumeTask
  implements Runnable
{
  final BillingHelper billing;
  final List purchases;
  final ConsumeListener consumeListener;
  final Handler handler;
  final BatchConsumeListener batchListener;

  ConsumeTask(BillingHelper billing, List purchases, ConsumeListener consumeListener, Handler handler, BatchConsumeListener batchListener)
  {
    this.billing = billing;
    this.purchases = purchases;
    this.consumeListener = consumeListener;
    this.handler = handler;
    this.batchListener = batchListener;
  }

  public void run()
  {
    List results = new ArrayList();
    Iterator it = this.purchases.iterator();

    while (it.hasNext())
    {
      Purchase purchase = (Purchase)it.next();
      try
      {
        this.billing.consume(purchase);
        results.add(new BillingResult(0, "Successful consume of sku " + purchase.getSku()));
      }
      catch (BillingException ex)
      {
        // A failure is recorded, not rethrown, so later purchases are still consumed and the
        // results keep exactly one entry per purchase, in purchase order.
        results.add(ex.getResult());
      }
    }

    this.billing.finishAsync();
    // finishAsync has already run, even if the helper was disposed; only the callbacks are skipped
    // once disposed.
    if ((!this.billing.disposed) && (this.consumeListener != null))
      this.handler.post(new ConsumeListenerPoster(this, results));
    if ((!this.billing.disposed) && (this.batchListener != null))
      this.handler.post(new ConsumeResultPoster(this, results));
  }
}
