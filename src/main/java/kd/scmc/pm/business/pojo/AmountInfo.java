/*
 * Holds the quantity, price, tax, discount, precision, exchange-rate and amount values of one
 * pricing line as mutable fields that callers set and read; the class computes nothing itself.
 * Every BigDecimal field starts at zero, the three precisions start at 10 and the tax-inclusive
 * flag starts true. A fresh instance therefore reads as a tax-inclusive line with all-zero figures
 * until setters are called. Values with no dedicated field go through put into a lazily created
 * key-value map, and an AmountPropertyKey can be attached beside them.
 */
package kd.scmc.pm.business.pojo;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.sdk.annotation.SdkDeprecated;

/**
 * <p>
 * 金额信息POJO类
 *
 **/
@SdkDeprecated
public class AmountInfo {
    /**
     * Shared default for every BigDecimal field; sharing one instance works because BigDecimal is
     * immutable, and the setters replace the reference rather than change the value.
     */
    private final static BigDecimal ZERO = BigDecimal.ZERO;

    /**
     * 是否含税
     */
    private boolean isTax = true; // true 含税 false 不含税

    /**
     * 数量
     */
    private BigDecimal qty = ZERO;

    /**
     * 单价
     */
    private BigDecimal price = ZERO;

    /**
     * 含税单价
     */
    private BigDecimal priceAndTax = ZERO;

    /**
     * 税率
     */
    private BigDecimal taxRate = ZERO;

    /**
     * 折扣类型
     */
    private String discountType = "";

    /**
     * 折扣率
     */
    private BigDecimal discountRate = ZERO;

    /**
     * 结算币金额精度
     */
    private int settleAmtPrecision = 10;

    /**
     * 结算币单价精度
     */
    private int settlePricePrecision = 10;

    /**
     * 币别精度
     */
    private int currencyAmtPrecision = 10;

    /**
     * 汇率
     */
    private BigDecimal exChangeRate = ZERO;

    /**
     * 是否间接汇率
     */
    private boolean indirectExRate;

    /**
     * 结算金额
     */
    private BigDecimal amount = ZERO;

    /**
     * 结算税额
     */
    private BigDecimal taxAmount = ZERO;

    /**
     * 结算折扣
     */
    private BigDecimal discountAmount = ZERO;

    /**
     * 结算总金额
     */
    private BigDecimal amountAndTax = ZERO;

    /**
     * 本位币金额
     */
    private BigDecimal curAmount = ZERO;

    /**
     * 本位币税额
     */
    private BigDecimal curTaxAmount = ZERO;

    /**
     * 本位币总金额
     */
    private BigDecimal curAmountAndTax = ZERO;

    /**
     * Null until setPropertyKey is called.
     */
    private AmountPropertyKey propertyKey;

    /**
     * Created by the first put with a non-null key, so getAmountKV returns null before that and
     * callers must check for null.
     */
    private Map<String, Object> amountKV;

    /**
     * Getter for the tax-inclusive flag, which defaults to true, unlike indirectExRate, which
     * defaults to false.
     */
    public boolean isTax() {
        return isTax;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public BigDecimal getPriceAndTax() {
        return priceAndTax;
    }

    public BigDecimal getTaxRate() {
        return taxRate;
    }

    public String getDiscountType() {
        return discountType;
    }

    public BigDecimal getDiscountRate() {
        return discountRate;
    }

    public int getSettleAmtPrecision() {
        return settleAmtPrecision;
    }

    public int getSettlePricePrecision() {
        return settlePricePrecision;
    }

    public int getCurrencyAmtPrecision() {
        return currencyAmtPrecision;
    }

    public BigDecimal getExChangeRate() {
        return exChangeRate;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public BigDecimal getTaxAmount() {
        return taxAmount;
    }

    public BigDecimal getDiscountAmount() {
        return discountAmount;
    }

    public BigDecimal getAmountAndTax() {
        return amountAndTax;
    }

    public BigDecimal getCurAmount() {
        return curAmount;
    }

    public BigDecimal getCurTaxAmount() {
        return curTaxAmount;
    }

    public BigDecimal getCurAmountAndTax() {
        return curAmountAndTax;
    }

    public void setTax(boolean isTax) {
        this.isTax = isTax;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public void setPriceAndTax(BigDecimal priceAndTax) {
        this.priceAndTax = priceAndTax;
    }

    public void setTaxRate(BigDecimal taxRate) {
        this.taxRate = taxRate;
    }

    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }

    public void setDiscountRate(BigDecimal discountRate) {
        this.discountRate = discountRate;
    }

    public void setSettleAmtPrecision(int settleAmtPrecision) {
        this.settleAmtPrecision = settleAmtPrecision;
    }

    public void setSettlePricePrecision(int settlePricePrecision) {
        this.settlePricePrecision = settlePricePrecision;
    }

    public void setCurrencyAmtPrecision(int currencyAmtPrecision) {
        this.currencyAmtPrecision = currencyAmtPrecision;
    }

    public void setExChangeRate(BigDecimal exChangeRate) {
        this.exChangeRate = exChangeRate;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setTaxAmount(BigDecimal taxAmount) {
        this.taxAmount = taxAmount;
    }

    public void setDiscountAmount(BigDecimal discountAmount) {
        this.discountAmount = discountAmount;
    }

    public void setAmountAndTax(BigDecimal amountAndTax) {
        this.amountAndTax = amountAndTax;
    }

    public void setCurAmount(BigDecimal curAmount) {
        this.curAmount = curAmount;
    }

    public void setCurTaxAmount(BigDecimal curTaxAmount) {
        this.curTaxAmount = curTaxAmount;
    }

    public void setCurAmountAndTax(BigDecimal curAmountAndTax) {
        this.curAmountAndTax = curAmountAndTax;
    }

    /**
     * Uses a get prefix rather than is; a fresh instance returns false until
     * setIndirectExRate(true) is called.
     */
    public boolean getIndirectExRate() {
        return indirectExRate;
    }

    public void setIndirectExRate(boolean indirectExRate) {
        this.indirectExRate = indirectExRate;
    }

    public AmountPropertyKey getPropertyKey() {
        return propertyKey;
    }

    public void setPropertyKey(AmountPropertyKey propertyKey) {
        this.propertyKey = propertyKey;
    }

    /**
     * Returns the map itself rather than a copy, so entries put through the returned reference
     * change this object's state; it is null if put has not yet stored anything.
     */
    public Map<String, Object> getAmountKV() {
        return amountKV;
    }

    /**
     * A null key is silently ignored, a null value is stored as given, and a repeated key
     * overwrites the earlier value as HashMap does.
     */
    public void put(String key, Object value) {
        if (key == null) {
            return;
        }
        // Lazy creation with initial capacity 16 means instances that never store extra values
        // never allocate a map.
        if (amountKV == null) {
            amountKV = new HashMap<>(16);
        }
        amountKV.put(key, value);
    }
}
