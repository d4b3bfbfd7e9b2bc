package kd.scmc.pm.business.pojo;

/**
 * 金额字段标识: only the type is used (AmountInfo's propertyKey).
 */
public class AmountPropertyKey {
}
