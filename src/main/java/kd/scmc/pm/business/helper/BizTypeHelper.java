/*
 * Supports business types on purchase bills: it builds material filters from a business category,
 * lists the business types enabled for a form, and fills in a default business type and line type
 * on a bill. Both filter builders return null for categories that need no material restriction, so
 * callers must read null as no filter. setDefBizTypeAndLineType needs a bill type first, derives
 * the business type from it when that is absent, and then derives a line type for empty entry rows
 * from the business type.
 */
package kd.scmc.pm.business.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scmc.pm.consts.BizTypeConst;
import kd.scmc.pm.enums.BizCategoryEnum;
import kd.scmc.pm.enums.StatusEnum;
import kd.scmc.pm.utils.CommonUtils;
import kd.sdk.annotation.SdkDeprecated;

public class BizTypeHelper {
    /**
     * 根据业务大类生成物料q-filter
     *
     * @param bizCategory 业务大类
     * @return kd.bos.orm.query.QFilter
     */
    @SdkDeprecated
    public static QFilter getMaterialQFilterByBizCategory(String bizCategory) {
        // Field paths here go through masterid. BZ, WW, ZY, FX, JS and ST, like any unknown or
        // null category, leave the filter null.
        QFilter qFilter = null;
        if (BizCategoryEnum.BZ.getValue().equals(bizCategory) ||
                BizCategoryEnum.WW.getValue().equals(bizCategory)) {
            // 无需物料过滤
        } else if (BizCategoryEnum.FY.getValue().equals(bizCategory)) {
            // 费用
            qFilter = new QFilter("masterid.materialtype", "=", "7");
        } else if (BizCategoryEnum.ZC.getValue().equals(bizCategory)) {
            // 资产
            qFilter = new QFilter("masterid.materialtype", "=", "8");
            // ZC requires both the material type and the asset flag, joined with and.
            qFilter.and("masterid.enableasset", "=", "1");
        } else if (BizCategoryEnum.VMI.getValue().equals(bizCategory)) {
            qFilter = new QFilter("masterid.enablevmi", "=", "1");
        } else if (BizCategoryEnum.ZY.getValue().equals(bizCategory) ||
                BizCategoryEnum.FX.getValue().equals(bizCategory) ||
                BizCategoryEnum.JS.getValue().equals(bizCategory) ||
                BizCategoryEnum.ST.getValue().equals(bizCategory)) {
        }
        return qFilter;
    }

    @SdkDeprecated
    public static QFilter getMaterialMasteridQFilterByBizCategory(String bizCategory) {
        // Same category mapping as the method above, but with the conditions on fields named
        // without the masterid prefix.
        QFilter qFilter = null;
        if (BizCategoryEnum.BZ.getValue().equals(bizCategory) ||
                BizCategoryEnum.WW.getValue().equals(bizCategory)) {
            // 无需物料过滤
        } else if (BizCategoryEnum.FY.getValue().equals(bizCategory)) {
            // 费用
            qFilter = new QFilter("materialtype", "=", "7");
        } else if (BizCategoryEnum.ZC.getValue().equals(bizCategory)) {
            // 资产
            qFilter = new QFilter("materialtype", "=", "8");
            qFilter.and("enableasset", "=", "1");
        } else if (BizCategoryEnum.VMI.getValue().equals(bizCategory)) {
            qFilter = new QFilter("enablevmi", "=", "1");
        } else if (BizCategoryEnum.ZY.getValue().equals(bizCategory) ||
                BizCategoryEnum.FX.getValue().equals(bizCategory) ||
                BizCategoryEnum.JS.getValue().equals(bizCategory) ||
                BizCategoryEnum.ST.getValue().equals(bizCategory)) {
        }
        return qFilter;
    }

    @SdkDeprecated
    public static List<Long> getBizTypeIdByEntity(String formId) {
        // Null, not an empty list, is returned when no business type matches.
        List<Long> bizTypeIds = null;
        // Only audited, enabled business types whose entity form equals formId are loaded, ordered
        // by number, so the ids come back in number order.
        QFilter q1 = new QFilter("billentity.billform", "=", formId);
        QFilter q2 = new QFilter("status", "=", StatusEnum.AUDIT.getValue());
        QFilter q3 = new QFilter("enable", "=", "1");

        DynamicObject[] bizTypes = BusinessDataServiceHelper.load("bd_biztype", BizTypeConst.getAllSelector(),
                new QFilter[] {q1, q2, q3}, "number");
        if (bizTypes != null && bizTypes.length > 0) {
            bizTypeIds = new ArrayList<>(bizTypes.length);
            for (DynamicObject bizType : bizTypes) {
                bizTypeIds.add(((Long) bizType.getPkValue()));
            }
        }
        return bizTypeIds;
    }


    /**
     * 为业务类型及行类型赋值默认值
     *
     * @param bill 单据DynamicObject对象
     */
    public static void setDefBizTypeAndLineType(DynamicObject bill) {
        // Without a bill type nothing is set, even when a business type is already present.
        DynamicObject billType = bill.getDynamicObject("billtype");
        DynamicObject bizType = bill.getDynamicObject("biztype");
        if (CommonUtils.isNull(billType)) {
            return;
        }

        // 单据业务类型默认值赋值
        if (CommonUtils.isNull(bizType)) {
            // An existing business type is kept; only an empty one is replaced by the default for
            // this entity and bill type.
            bizType = kd.mpscmm.msbd.business.helper.BizTypeHelper.getDefaultBizTypeObject(bill.getDataEntityType().getName(),(Long) billType.getPkValue(), "pm_billtypeparameter");
            bill.set("biztype", bizType);
        }

        // 单据分录行类型默认值赋值
        if (bizType != null) {
            // When the business type yields no default line type, entry rows are left alone.
            DynamicObject lineType = kd.mpscmm.msbd.business.helper.BizTypeHelper.getDefaultLineTypeObject((Long) bizType.getPkValue());
            if (CommonUtils.isNull(lineType)) {
                return;
            }

            DynamicObjectCollection entrys = bill.getDynamicObjectCollection("billentry");
            if (entrys == null) {
                return;
            }
            // Rows that already have a line type keep it, and every empty row gets the same
            // default object.
            entrys.forEach(dym -> {
                if (CommonUtils.isNull(dym.getDynamicObject("linetype"))) {
                    dym.set("linetype", lineType);
                }
            });
        }
    }
}
