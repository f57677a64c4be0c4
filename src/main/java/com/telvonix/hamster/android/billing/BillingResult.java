/*
 * Immutable; BillingHelper builds one for every setup, purchase and failure, and BillingException
 * carries one.
 */
package com.telvonix.hamster.android.billing;

/**
 * An outcome with the store's code, where 0 is success, and a message.
 */
public class BillingResult
{
  final int code;
  final String message;

  public BillingResult(int code, String message)
  {
    this.code = code;
    this.message = message;
  }

  public int getCode()
  {
    return this.code;
  }

  public String getMessage()
  {
    return this.message;
  }
}
