/*
 * Immutable pair of item type and sku; BillingHelper makes one for each paid purchase and each
 * owned sku, always with type "inapp".
 */
package com.telvonix.hamster.android.billing;

/**
 * A purchase the store holds as owned until it is consumed.
 */
public class Purchase
{
  final String itemType;
  final String sku;

  Purchase(String itemType, String sku)
  {
    this.itemType = itemType;
    this.sku = sku;
  }

  public String getItemType()
  {
    return this.itemType;
  }

  public String getSku()
  {
    return this.sku;
  }
}
