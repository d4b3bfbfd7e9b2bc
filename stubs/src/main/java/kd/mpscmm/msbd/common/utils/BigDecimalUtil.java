// Stands in for another module's number constants so the module runs here.
package kd.mpscmm.msbd.common.utils;

import java.math.BigDecimal;

public class BigDecimalUtil {

    public static final BigDecimal ZERO = BigDecimal.ZERO;

    public static final BigDecimal HUNDRED = new BigDecimal(100);
}
