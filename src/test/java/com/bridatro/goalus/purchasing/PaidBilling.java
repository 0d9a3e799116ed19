package com.bridatro.goalus.purchasing;

/** Test code only: turns the billing stand-in's purchases paid, and back to unpaid. */
public class PaidBilling {

    public static void set(boolean paid) {
        IabHelper.paid = paid;
    }
}
