/*
 * Checked exception carrying a BillingResult; its message is the result's message, and getResult
 * hands the code to whoever catches it.
 */
package com.telvonix.hamster.android.billing;

/**
 * Carries the result of a failed store call to the task that reports it.
 */
public class BillingException
  extends Exception
{
  final BillingResult result;

  BillingException(BillingResult result)
  {
    super(result.getMessage());
    this.result = result;
  }

  public BillingResult getResult()
  {
    return this.result;
  }
}
