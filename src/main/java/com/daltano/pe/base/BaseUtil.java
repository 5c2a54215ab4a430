package com.daltano.pe.base;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Number formatting for amounts.
 */
public class BaseUtil {

    /**
     * The value rounded half-up to the given number of decimals, as plain text (e.g. 12.5 → "12.50").
     */
    public static String round(BigDecimal value, int scale) {
        return value.setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }
}
