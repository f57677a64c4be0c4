/*
 * Holds SKU details keyed by product id and purchases keyed by SKU. Only code in this package can
 * build and fill it, and a second entry with the same key replaces the first.
 */
package com.telvonix.hamster.android.billing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory
{
  Map skuDetails = new HashMap();
  Map purchases = new HashMap();

  Inventory()
  {
  }

  public Purchase getPurchase(String sku)
  {
    return ((Purchase)this.purchases.get(sku));
  }

  /**
   * Collects the SKUs of purchases whose item type equals purchaseType, in HashMap iteration
   * order, and returns an empty list when none match.
   */
  List getSkusByType(String purchaseType)
  {
    List result = new ArrayList();
    for (Purchase p : (Collection<Purchase>)this.purchases.values())
      if (p.getItemType().equals(purchaseType))
        result.add(p.getSku());
    return result;
  }

  void addSkuDetails(SkuDetails d)
  {
    this.skuDetails.put(d.getProductId(), d);
  }

  void addPurchase(Purchase p)
  {
    this.purchases.put(p.getSku(), p);
  }
}
