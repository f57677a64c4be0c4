/*
 * Parses one SKU details JSON string into product id, type, price, title and description, keeping
 * the raw string for toString. The item type comes from the caller, not from the JSON.
 */
package com.telvonix.hamster.android.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails
{
  String itemType;
  String productId;
  String type;
  String price;
  String title;
  String description;
  String json;

  public SkuDetails(String itemType, String jsonSkuDetails)
    throws JSONException
  {
    this.itemType = itemType;
    this.json = jsonSkuDetails;
    JSONObject o = new JSONObject(this.json);
    // optString does not throw on a missing key, so absent fields are tolerated; only text that
    // isn't a JSON object makes the constructor throw JSONException.
    this.productId = o.optString("productId");
    this.type = o.optString("type");
    this.price = o.optString("price");
    this.title = o.optString("title");
    this.description = o.optString("description");
  }

  public String getProductId()
  {
    return this.productId;
  }

  public String toString()
  {
    return "SkuDetails:" + this.json;
  }
}
