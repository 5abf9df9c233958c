package com.renbevio.billing;

/**
 * Stand-in for the app store's billing service, which is not rebuilt here. The application only
 * holds one; it never reports a purchase.
 */
public class BillingHelper {
}
