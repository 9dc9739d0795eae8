package com.ixrerex.depot.utils;

import com.ixrerex.depot.BaseApplication;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Formats quantities, prices and amounts with the digits that the system parameters set; text
 * that is not a number is returned as it is.
 */
public class FloatUtil {

    public static String formatQunatity(String value) {
        return format(value, BaseApplication.getInstance().QuantityDigits);
    }

    public static String formatPrice(String value) {
        return format(value, BaseApplication.getInstance().PriceDigits);
    }

    public static String formatAmount(String value) {
        return format(value, BaseApplication.getInstance().AmountDigits);
    }

    /** Quantity times price, formatted as an amount. */
    public static String getAmount(String quantity, String price) {
        try {
            return formatAmount(new BigDecimal(quantity.trim()).multiply(new BigDecimal(price.trim())).toPlainString());
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static String format(String value, int digits) {
        try {
            return new BigDecimal(value.trim()).setScale(digits, RoundingMode.HALF_UP).toPlainString();
        } catch (RuntimeException e) {
            return value;
        }
    }
}
