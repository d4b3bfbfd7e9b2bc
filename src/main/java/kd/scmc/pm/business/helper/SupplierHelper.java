/*
 * Resolves supplier-derived defaults for purchase bills: default address, contact, settlement type
 * and currency, related deliver, invoice and receiving suppliers, invoice business type and pay
 * condition, plus function and hold filters for supplier lookups. Most getters accept a null
 * supplier and return null. Data not already on the supplier object is read from bd_address,
 * bd_supplierlinkman, bd_settlementtype, bd_paycondition or bd_supplier through
 * BusinessDataServiceHelper. setDefaultSupplier ties these together: it fills only empty bill
 * fields, and it resolves the provider supplier before deriving the provider contact and address
 * from it.
 */
package kd.scmc.pm.business.helper;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.mpscmm.msbd.business.helper.InvoiceBiztypeHelper;
import kd.mpscmm.msbd.common.utils.MetadataUtils;
import kd.scmc.pm.enums.SupplierFunction;
import kd.sdk.annotation.SdkDeprecated;

/**
 * <pre>
 * 供应商辅助类
 * </pre>
 */
@SdkDeprecated
public class SupplierHelper {

    /**
     * Supplier property holding the business function codes; checks on it are substring tests, so
     * one stored value can carry several functions.
     */
    public static final String BIZ_FUNCTION_KEY = "bizfunction";
    /**
     * Boolean hold flags on the supplier; the hold filters below keep only suppliers whose
     * matching flag is false.
     */
    public static final String PURCHASE_HOLD = "purchasehold";
    public static final String INVOICE_HOLD = "invoicehold";
    public static final String PAY_HOLD = "payhold";
    /**
     * Keys of the related supplier references on the supplier record, also accepted as selectors
     * by getOtherSupplier and getOtherSupplierObj.
     */
    public static final String DELIVER_SUPPLIER_KEY = "deliversupplierid";
    public static final String INVOICE_SUPPLIER_KEY = "invoicesupplierid";
    public static final String RECEIVING_SUPPLIER_KEY = "receivingsupplierid";
    /**
     * Settlement currency reference, read straight from the supplier without a reload.
     */
    public static final String SETTLE_CURRENCY_KEY = "settlementcyid";

    /**
     * Gives null when no valid address exists or its detail address is null; otherwise the locale
     * string's toString form.
     */
    public static String getDefaultAddressString(DynamicObject supplier) {
        ILocaleString defaultAddress = getDefaultAddressLocaleString(supplier);
        if (defaultAddress != null) {
            return defaultAddress.toString();
        }
        return null;
    }

    public static ILocaleString getDefaultAddressLocaleString(DynamicObject supplier) {
        return getDetailAddress(getDefaultAddressObj(supplier));
    }

    /**
     * Loads only the columns needed to pick the row and read its id, leaving out detailaddress.
     */
    public static Long getDefaultAddressId(DynamicObject supplier) {
        DynamicObject dynamicObject = getDefaultAddress(supplier, "id,default,invalid");
        if (dynamicObject == null) {
            return null;
        }
        return dynamicObject.getLong("id");
    }

    /**
     * Picks one valid bd_address row of the supplier. The query keeps rows with a matching
     * supplierid and invalid false, sorts by default descending and takes one row, so a row
     * flagged default comes first; when none is flagged, some other valid row is returned. A null
     * supplier, a blank key or no matching row gives null. selectProperties must include every
     * column the caller reads afterwards.
     */
    public static DynamicObject getDefaultAddress(DynamicObject supplier, String selectProperties) {
        if (supplier != null && StringUtils.isNotBlank(supplier.getPkValue())) {
            QFilter supplierId = new QFilter("supplierid", "=", supplier.getPkValue().toString());

            QFilter invalid = new QFilter("invalid", "=", false);
            DynamicObject[] load = BusinessDataServiceHelper.load("bd_address", selectProperties, new QFilter[]{supplierId, invalid}, "default desc", 1);
            if (load != null && load.length > 0) {
                return load[0];
            }
        }
        return null;
    }

    /**
     * Adds detailaddress to the selected columns so getDetailAddress can read it from the loaded
     * row.
     */
    public static DynamicObject getDefaultAddressObj(DynamicObject supplier) {
        return getDefaultAddress(supplier, "id,default,invalid,detailaddress");
    }

    /**
     * The contact is chosen from the supplier's own entries, then loaded in full from cache by id
     * from bd_supplierlinkman.
     */
    public static DynamicObject getDefaultLinkManObj(DynamicObject supplier) {
        Long defaultLinkManId = getDefaultLinkManId(supplier);
        if (defaultLinkManId == null) {
            return null;
        }
        return BusinessDataServiceHelper.loadSingleFromCache(defaultLinkManId, "bd_supplierlinkman");
    }

    /**
     * Needs the entry_linkman collection loaded on the supplier. Entries are scanned in order: the
     * first valid entry flagged default wins at once, and otherwise the first valid entry seen is
     * kept as a fallback. Example: entries A (default, invalid), B (valid) and C (default, valid)
     * give C; without C the result is B; when every entry is invalid the result is null.
     */
    public static Long getDefaultLinkManId(DynamicObject supplier) {
        if (supplier == null) {
            return null;
        }

        Long defaultLinkManId = null;
        DynamicObjectCollection linkmans = supplier.getDynamicObjectCollection("entry_linkman");
        for (DynamicObject linkman : linkmans) {
            boolean isDefault = linkman.getBoolean("isdefault_linkman");
            boolean invalid = linkman.getBoolean("invalid");
            if (isDefault && !invalid) {
                return (Long) linkman.getPkValue();
            } else if (defaultLinkManId == null && !invalid) {
                defaultLinkManId = (Long) linkman.getPkValue();
            }
        }

        return defaultLinkManId;
    }

    public static Long getDefaultSettleTypeId(DynamicObject supplier) {
        DynamicObject settleType = getDefaultSettleTypeObj(supplier);
        if (settleType == null) {
            return null;
        }
        return (Long) settleType.getPkValue();
    }

    /**
     * The supplier's own settlementtypeid comes first. When the supplier is null or has none, the
     * cached bd_settlementtype row flagged default with enable "1" is returned, and that lookup
     * may also give null.
     */
    public static DynamicObject getDefaultSettleTypeObj(DynamicObject supplier) {
        if (supplier != null) {
            DynamicObject settleType = supplier.getDynamicObject("settlementtypeid");
            if (settleType != null) {
                return settleType;
            }
        }

        QFilter isDefault = new QFilter("isdefault", "=", Boolean.TRUE);
        QFilter isEnable = new QFilter("enable", "=", "1");
        QFilter filter = isDefault.and(isEnable);
        return BusinessDataServiceHelper.loadSingleFromCache("bd_settlementtype", "id,isdefault,enable", filter.toArray());
    }

    public static DynamicObject getDefaultSettleCurrency(DynamicObject supplier) {
        if (supplier == null) {
            return null;
        }
        return supplier.getDynamicObject(SETTLE_CURRENCY_KEY);
    }

    /**
     * The three private getters read the related supplier reference as stored, with no function or
     * hold check; a null supplier gives null.
     */
    private static DynamicObject getDefaultReceiveSupplier(DynamicObject supplier) {
        if (supplier == null) {
            return null;
        }
        return supplier.getDynamicObject(RECEIVING_SUPPLIER_KEY);
    }

    private static DynamicObject getDefaultInvoiceSupplier(DynamicObject supplier) {
        if (supplier == null) {
            return null;
        }
        return supplier.getDynamicObject(INVOICE_SUPPLIER_KEY);
    }

    private static DynamicObject getDefaultDeliverSupplier(DynamicObject supplier) {
        if (supplier == null) {
            return null;
        }
        return supplier.getDynamicObject(DELIVER_SUPPLIER_KEY);
    }

    public static ILocaleString getDetailAddress(DynamicObject address) {
        if (address == null) {
            return null;
        }
        return address.getLocaleString("detailaddress");
    }

    /**
     * Maps a related-supplier key to its getter; a null key or any key other than the three
     * constants gives null.
     */
    public static DynamicObject getOtherSupplier(DynamicObject supplier, String otherSupplierKey) {
        if (otherSupplierKey == null) {
            return null;
        }

        switch (otherSupplierKey) {
            case DELIVER_SUPPLIER_KEY:
                return getDefaultDeliverSupplier(supplier);
            case INVOICE_SUPPLIER_KEY:
                return getDefaultInvoiceSupplier(supplier);
            case RECEIVING_SUPPLIER_KEY:
                return getDefaultReceiveSupplier(supplier);
            default:
                break;
        }
        return null;
    }

    /**
     * Same selection as getOtherSupplier, reduced to the related supplier's primary key as a Long.
     */
    public static Long getOtherSupplierId(DynamicObject supplier, String otherSupplierKey) {
        DynamicObject otherSupplier = getOtherSupplier(supplier, otherSupplierKey);
        if (otherSupplier != null) {
            return (Long) otherSupplier.getPkValue();
        }
        return null;
    }

    /**
     * like筛选条件，采购
     *
     * @return
     */
    public static QFilter getPurchaseFilter() {
        return QFilter.like(BIZ_FUNCTION_KEY, SupplierFunction.PURCHASE.getValue());
    }

    /**
     * like筛选条件，开票
     *
     * @return
     */
    public static QFilter getInvoiceFilter() {
        return QFilter.like(BIZ_FUNCTION_KEY, SupplierFunction.INVOICE.getValue());
    }

    /**
     * like筛选条件, 收事务款
     *
     * @return
     */
    public static QFilter getReceiveFilter() {
        return QFilter.like(BIZ_FUNCTION_KEY, SupplierFunction.RECEIVE.getValue());
    }

    /**
     * like筛选条件, 发货
     *
     * @return
     */
    public static QFilter getDeliverFilter() {
        return QFilter.like(BIZ_FUNCTION_KEY, SupplierFunction.DELIVER.getValue());
    }

    /**
     * 校验供应商是否为某种业务功能
     *
     * @param supplier      要判断的供应商
     * @param bizFunction   要判断的业务功能
     * @return
     */
    public static boolean validBizFunction(DynamicObject supplier, SupplierFunction bizFunction) {
        // 供应商为空
        if (supplier == null) {
            return false;
        }
        // 动态实体不包含业务功能字段
        if (!MetadataUtils.checkProperty(supplier, BIZ_FUNCTION_KEY)) {
            // 重新加载
            supplier = BusinessDataServiceHelper.loadSingleFromCache(supplier.getPkValue(), "bd_supplier", "id," + BIZ_FUNCTION_KEY);
        }

        // When the supplier object lacked the bizfunction property, it was replaced above by a
        // cached reload of id and bizfunction from bd_supplier, so partially loaded suppliers can
        // still be checked.
        String foundBizFunction = getBizFunction(supplier);
        // 供应商业务功能为空
        if (foundBizFunction == null) {
            return false;
        }

        // The supplier passes when its stored function string contains the function's value
        // anywhere in it; a null bizFunction always fails.
        return bizFunction != null && foundBizFunction.contains(bizFunction.getValue());
    }

    /**
     * 判断供应商采购业务是否被冻结
     *
     * @param supplier
     * @return
     */
    public static boolean isPurchaseHold(DynamicObject supplier) {
        // A null supplier counts as not held.
        return supplier != null && supplier.getBoolean(PURCHASE_HOLD);
    }

    /**
     * 设置动态对象中的供应商为默认值
     *
     * @param dynamicObject
     * @param defaultValue
     * @param supplierKeys
     */
    public static void nullToDefault(DynamicObject dynamicObject, DynamicObject defaultValue, String... supplierKeys) {
        // Writes defaultValue into each named reference field that is currently null and leaves
        // filled fields alone; null keys are skipped, and a null key array does nothing.
        if (supplierKeys == null) {
            return;
        }
        for (String supplierKey : supplierKeys) {
            if (supplierKey != null && dynamicObject.getDynamicObject(supplierKey) == null) {
                dynamicObject.set(supplierKey, defaultValue);
            }
        }
    }

    /**
     * Callers must ensure the property is present; validBizFunction reloads the supplier first
     * when it is not.
     */
    private static String getBizFunction(DynamicObject supplier) {
        return supplier.getString(BIZ_FUNCTION_KEY);
    }

    /**
     * 获取供应商默认地址
     *
     * @param supplier
     * @return
     */
    @SdkDeprecated
    public static String getDefaultAddress(DynamicObject supplier) {
        // Delegates to getDefaultAddressString with the same null handling.
        return getDefaultAddressString(supplier);
    }

    /**
     * 获取供应商默认联系人
     *
     * @param supplier
     * @return
     */
    @SdkDeprecated
    public static Long getDefaultLinkMan(DynamicObject supplier) {
        // Delegates to getDefaultLinkManId, so the same default-then-first-valid rule applies.
        return getDefaultLinkManId(supplier);
    }

    /**
     * 获取默认结算方式的id
     * 若供应商没有设置默认结算方式，取结算方式中设置了默认结算方式的数据
     * 若均未设置默认结算方式，则返回空
     *
     * @param supplier
     * @return
     */
    @SdkDeprecated
    public static Long getDefaultSettleType(DynamicObject supplier) {
        // Delegates to getDefaultSettleTypeId, which falls back to the system default settlement
        // type.
        return getDefaultSettleTypeId(supplier);
    }

    /**
     * 获取指定的供应商的所有有效联系人
     *
     * @param supplier
     * @return
     */
    public static Set<Long> getAllLinkMans(DynamicObject supplier) {
        // Collects the primary key of every contact entry not marked invalid; a null supplier
        // gives an empty set, and entry_linkman must be loaded otherwise.
        Set<Long> ids = new HashSet<Long>(8);
        if (supplier == null) {
            return ids;
        }

        DynamicObjectCollection linkmans = supplier.getDynamicObjectCollection("entry_linkman");
        for (DynamicObject linkman : linkmans) {
            boolean invalid = linkman.getBoolean("invalid");
            if (!invalid) {
                ids.add((Long) linkman.getPkValue());
            }
        }

        return ids;
    }

    /**
     * 获取供应商中指定的关联供应商
     *
     * 关联供应商存在时取关联供应商；否则在自身未冻结且具备对应业务功能时取自身，不满足则返回空
     *
     * @param supplier
     * @return
     * @deprecated
     */
    @SdkDeprecated
    @Deprecated
    public static Long getOtherSupplier(DynamicObject supplier, String otherSupplierKey, String fieldKey) {
        if (supplier == null) {
            return null;
        }

        // A stored related supplier is returned as is, with no function or hold check.
        DynamicObject otherSupplier = supplier.getDynamicObject(otherSupplierKey);

        if (otherSupplier != null) {
            return (Long) otherSupplier.getPkValue();
        }

        // Without a stored one, a blank function string gives null. Otherwise the supplier returns
        // its own id only when it is not held for that activity and its function string contains
        // the code that getBizfunctionAndHoldFilter uses for the same kind of field.
        String bizfunction = supplier.getString(BIZ_FUNCTION_KEY);
        if (StringUtils.isBlank(bizfunction)) {
            return null;
        }

        switch (otherSupplierKey) {
            case DELIVER_SUPPLIER_KEY:
                if (!(supplier.getBoolean(PURCHASE_HOLD) || !bizfunction.contains("1"))) {
                    return (Long) supplier.getPkValue();
                }
                return null;
            case INVOICE_SUPPLIER_KEY:
                if (!(supplier.getBoolean(INVOICE_HOLD) || !bizfunction.contains("2"))) {
                    return (Long) supplier.getPkValue();
                }
                return null;
            case RECEIVING_SUPPLIER_KEY:
                if (!(supplier.getBoolean(PAY_HOLD) || !bizfunction.contains("3"))) {
                    return (Long) supplier.getPkValue();
                }
                return null;
        }

        // A key outside the three constants returns the supplier's own id with no checks.
        return (Long) supplier.getPkValue();
    }


    @SdkDeprecated
    public static QFilter getBizfunctionAndHoldFilter(String fieldKey) {
        // Builds "hold flag false and bizfunction like code" per field: providersupplier and
        // supplier use the purchase hold, invoicesupplier uses the invoice hold and
        // receivesupplier the pay hold; any other field key gives null.
        if (fieldKey.equals("providersupplier") || fieldKey.equals("supplier")) {
            QFilter pf = new QFilter(PURCHASE_HOLD, "=", false);
            QFilter bf = QFilter.like(BIZ_FUNCTION_KEY, "1");
            return pf.and(bf);
        } else if (fieldKey.equals("invoicesupplier")) {
            QFilter pf = new QFilter(INVOICE_HOLD, "=", false);
            QFilter bf = QFilter.like(BIZ_FUNCTION_KEY, "2");
            return pf.and(bf);
        } else if (fieldKey.equals("receivesupplier")) {
            QFilter pf = new QFilter(PAY_HOLD, "=", false);
            QFilter bf = QFilter.like(BIZ_FUNCTION_KEY, "3");
            return pf.and(bf);
        } else
            return null;
    }

    /**
     * 获取供应商开票类别
     *
     * @param supplier
     * @return
     */

    public static DynamicObject getInvoiceType(DynamicObject supplier, String appNmuber) {
        if (supplier != null) {
            Object invoicetype = supplier.get("invoicecategory");
            // The id stays 0 when the supplier has no invoice category, and that id is passed with
            // the app number to InvoiceBiztypeHelper.getInvoiceBizType; a null supplier gives null
            // without that call.
            Long invoicetypeId = 0l;
            if (invoicetype != null) {
                invoicetypeId = (Long) ((DynamicObject) invoicetype).getPkValue();
            }

            return InvoiceBiztypeHelper.getInvoiceBizType(invoicetypeId, appNmuber);
        }
        return null;
    }

    /**
     * 设置供应商关联字段默认值
     */
    protected static void setDefaultSupplier(DynamicObject bill) {
        // Runs only when the bill has a supplier, and each step writes a field only while it is
        // empty, so values already entered are kept.
        DynamicObject supplier = bill.getDynamicObject("supplier");
        if (supplier != null) {
            if (bill.getDynamicObject("linkman") == null) {
                bill.set("linkman", SupplierHelper.getDefaultLinkManObj(supplier));
            }
            if (StringUtils.isBlank(bill.getString("address"))) {
                bill.set("address", SupplierHelper.getDefaultAddressString(supplier));
            }
            // The provider supplier is resolved first because the provider contact and address
            // below are derived from it. It is the stored deliver supplier when that one has the
            // DELIVER function, else the supplier itself when it has that function, else null.
            DynamicObject providerSupplier = bill.getDynamicObject("providersupplier");
            if (providerSupplier == null) {
                providerSupplier = SupplierHelper.getOtherSupplierObj(supplier, DELIVER_SUPPLIER_KEY, SupplierFunction.DELIVER);
                bill.set("providersupplier", providerSupplier);
            }
            if (providerSupplier != null) {
                DynamicObject providerLinkman = bill.getDynamicObject("providerlinkman");
                String providerAddress = bill.getString("provideraddress");
                if (providerLinkman == null || StringUtils.isBlank(providerAddress)) {
                    if (providerLinkman == null) {
                        bill.set("providerlinkman", SupplierHelper.getDefaultLinkManObj(providerSupplier));
                    }
                    if (StringUtils.isBlank(providerAddress)) {
                        bill.set("provideraddress", SupplierHelper.getDefaultAddressString(providerSupplier));
                    }
                }
            }
            // Invoice and receiving suppliers are resolved the same way, using the INVOICE and
            // RECEIVE functions.
            if (bill.get("invoicesupplier") == null) {
                bill.set("invoicesupplier", SupplierHelper.getOtherSupplierObj(supplier, INVOICE_SUPPLIER_KEY, SupplierFunction.INVOICE));
            }
            if (bill.get("receivesupplier") == null) {
                bill.set("receivesupplier", SupplierHelper.getOtherSupplierObj(supplier, RECEIVING_SUPPLIER_KEY, SupplierFunction.RECEIVE));
            }
            // The supplier's pay condition is reloaded with orderbill and recpaydim, and it is set
            // on the bill only when it is order-based or has a receive/pay dimension.
            DynamicObject payCond = null;
            if (bill.getDynamicObject("paycondition") == null) {
                payCond = supplier.getDynamicObject("paycond");
                if (payCond != null) {
                    payCond = BusinessDataServiceHelper.loadSingleFromCache(payCond.getPkValue(), "bd_paycondition", "id,orderbill,recpaydim");
                    if (Boolean.TRUE.equals(payCond.getBoolean("orderbill")) || payCond.get("recpaydim") != null) {
                        bill.set("paycondition", payCond);
                    }
                }
            }
            // Runs only when a condition was loaded above, that is, when the bill had no pay
            // condition and the supplier had one; the dimension is copied from that condition's
            // recpaydim.
            if (payCond != null && bill.getDynamicObject("paydimension") == null && payCond.containsProperty("recpaydim")) {
                bill.set("paydimension", payCond.get("recpaydim"));
            }
            // The settlement type falls back to the system default type through
            // getDefaultSettleTypeObj; the currency is copied as the supplier stores it.
            if (bill.getDynamicObject("settletype") == null) {
                bill.set("settletype", SupplierHelper.getDefaultSettleTypeObj(supplier));
            }
            if (bill.getDynamicObject("settlecurrency") == null) {
                bill.set("settlecurrency", supplier.getDynamicObject(SETTLE_CURRENCY_KEY));
            }
            if (bill.getDynamicObject("invoicebiztype") == null) {
                // The invoice business type is looked up under the app number "pm".
                bill.set("invoicebiztype", getInvoiceType(supplier, "pm"));
            }
        }
    }

    /**
     * supplier must be non-null. A stored related supplier is kept only if it has the given
     * function. When none is stored, the supplier itself is returned if it has the function.
     */
    public static DynamicObject getOtherSupplierObj(DynamicObject supplier, String otherSupplierKey, SupplierFunction function) {
        DynamicObject otherSupplier = supplier.getDynamicObject(otherSupplierKey);
        if (otherSupplier != null) {
            // Reloads the stored supplier from cache with bizfunction and the contact entry
            // fields, so validBizFunction needs no further reload and getDefaultLinkManObj can
            // scan its contacts. If it lacks the function, the result is null, with no fallback to
            // the supplier itself.
            otherSupplier = BusinessDataServiceHelper.loadSingleFromCache(otherSupplier.getPkValue(), "bd_supplier", "id,bizfunction," + "entry_linkman.isdefault_linkman, entry_linkman.invalid");
            if (SupplierHelper.validBizFunction(otherSupplier, function)) {
                return otherSupplier;
            }
        } else if (SupplierHelper.validBizFunction(supplier, function)) {
            return supplier;
        }
        return null;
    }

    /**
     * Unlike the overload above, there is no function check: a stored related supplier is reloaded
     * with id and bizfunction only, otherwise the supplier itself is returned; supplier must be
     * non-null.
     */
    public static DynamicObject getOtherSupplierObj(DynamicObject supplier, String otherSupplierKey) {
        DynamicObject otherSupplier = supplier.getDynamicObject(otherSupplierKey);
        if (otherSupplier != null) {
            otherSupplier = BusinessDataServiceHelper.loadSingleFromCache(otherSupplier.getPkValue(), "bd_supplier", "id,bizfunction");
            return otherSupplier;
        }
        return supplier;
    }
}
