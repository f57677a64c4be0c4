// A stand-in for the Play billing service, not the real service. It keeps its purchases in memory
// and answers unpaid: no purchase succeeds until a test's own call to setPaying(true) makes it pay.
// It sells the three jewel packs and holds each purchase as owned until it is consumed.
package com.telvonix.stubs.billing;

import java.util.ArrayList;
import java.util.List;

public class BillingStore
{
  public static final int OK = 0;
  public static final int UNPAID = 1;
  public static final int ALREADY_OWNED = 2;
  public static final int NOT_OWNED = 3;

  // Each pack is its sku, its jewels and its price.
  static final String[][] PACKS = { { "jewel_s", "100", "$0.99" }, { "jewel_m", "1000", "$4.99" }, { "jewel_l", "5000", "$19.99" } };

  /**
   * Purchases live only in this object's memory and are lost with it, whereas the Play billing
   * service keeps them for the user's account.
   */
  final List owned = new ArrayList();
  boolean paying;

  /**
   * Only tests call this; no main code makes the store pay.
   */
  public synchronized void setPaying(boolean paying)
  {
    this.paying = paying;
  }

  /**
   * Returns OK and owns the sku only while paying, and an owned sku can't be bought again.
   */
  public synchronized int purchase(String sku)
  {
    if (!this.paying)
      return UNPAID;
    if (this.owned.contains(sku))
      return ALREADY_OWNED;
    this.owned.add(sku);
    return OK;
  }

  public synchronized int consume(String sku)
  {
    return this.owned.remove(sku) ? OK : NOT_OWNED;
  }

  public synchronized List getOwnedSkus()
  {
    return new ArrayList(this.owned);
  }

  /**
   * Returns the pack's details as JSON, or null for a sku the store does not sell.
   */
  public String getDetails(String sku)
  {
    for (int i = 0; i < PACKS.length; i++)
      if (PACKS[i][0].equals(sku))
        return "{\"productId\":\"" + sku + "\",\"type\":\"inapp\",\"price\":\"" + PACKS[i][2]
          + "\",\"title\":\"" + PACKS[i][1] + " jewels\",\"description\":\"A pack of " + PACKS[i][1] + " jewels.\"}";
    return null;
  }
}
