/*
 * Contract for a metric calculator: calculate yields values keyed by organization, and getScale
 * gives their precision.
 */
package kd.scmc.pm.business.productvalue.calculator;

import java.math.BigDecimal;
import java.util.Map;

public interface IProductValueMetricsCalculator {
    /**
     *计算指标
     */
    public Map<Object, BigDecimal>  calculate();

    /**
     * 计算指标的精度，按照业务类型返回
     */
    public int  getScale();


}
