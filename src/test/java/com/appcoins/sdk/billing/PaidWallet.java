package com.appcoins.sdk.billing;

/**
 * Test code alone sets the billing stand-in to paid.
 */
public class PaidWallet {
    public static void set(boolean paid) {
        WalletBilling.paid = paid;
    }
}
