// Billing stand-in (no Google Play billing here): a product's price, as the stand-in store lists it.
package com.bridatro.goalus.purchasing;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class SkuDetails {

    private final String sku;
    private final long priceAmountMicros;
    private final String currencyCode;

    SkuDetails(String sku, long priceAmountMicros, String currencyCode) {
        this.sku = sku;
        this.priceAmountMicros = priceAmountMicros;
        this.currencyCode = currencyCode;
    }

    public String getSku() {
        return sku;
    }

    /** The formatted price, with its currency symbol. */
    public String getPrice() {
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
        format.setCurrency(Currency.getInstance(currencyCode));
        return format.format(priceAmountMicros / 1000000.0);
    }

    /** The price in currency units (the callers divide it per credit and print it as a decimal). */
    public double getPriceMicros() {
        return priceAmountMicros / 1000000.0;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return currencyCode;
    }
}
