/*
 * Converts amounts between fen as Long and yuan as decimal strings; null or empty input maps to
 * zero.
 */
package io.gitee.putaoo.easypay.util;

import java.math.BigDecimal;

import org.springframework.util.StringUtils;

public class AmountUtil {

    public static String fenToYuan(Long fen) {
        if (fen == null) {
            fen = 0L;
        }
        // Truncates to two decimals; for example, 12345 becomes "123.45" and null becomes "0.00".
        BigDecimal decimal = new BigDecimal(fen)
                .divide(BigDecimal.valueOf(100), 2, BigDecimal.ROUND_DOWN);

        return decimal.toEngineeringString();
    }


    public static Long yuanToFen(String yuan) {
        if (StringUtils.isEmpty(yuan)) {
            return 0L;
        }

        // Goes through double and longValue, so extra fraction digits are dropped; for example,
        // "1.239" becomes 123.
        return BigDecimal
                .valueOf(Double.parseDouble(yuan))
                .multiply(BigDecimal.valueOf(100L))
                .longValue();
    }
}
