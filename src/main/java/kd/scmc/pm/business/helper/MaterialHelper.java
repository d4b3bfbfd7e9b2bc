/*
 * Supplies a default tax rate and material query filters for purchase documents. getDefaultTaxRate
 * takes the tax rate from the material's master record first and from the supplier second, then
 * reloads that rate from the bd_taxrate cache. getQFilterByLineType collects filters from the
 * business type, a fixed set of bill types and the line type's service attribute.
 */
package kd.scmc.pm.business.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scmc.pm.pre.BizTypePreConst;
import kd.scmc.pm.utils.CommonUtils;
import kd.sdk.annotation.SdkDeprecated;

/**
 * @Description 单据物料帮助类
 */
public class MaterialHelper {

	/**
	 * 获取默认的税率 优先顺序：物料>供应商
	 * 
	 * @param supplier     供应商
	 * @param material     物料
	 * @return 税率
	 */
	@SdkDeprecated
	public static DynamicObject getDefaultTaxRate(DynamicObject supplier, DynamicObject material) {
		DynamicObject taxRate = null;

		// 物料
		if (material != null) {
			DynamicObject master = material.getDynamicObject("masterid");
			if (master != null) {
				DynamicObject taxRateMaterial = master.getDynamicObject("taxrate");
				if (taxRateMaterial != null) {
					taxRate = taxRateMaterial;
				}
			}
		}
		// 供应商
		if (taxRate == null && supplier != null) {
			taxRate = supplier.getDynamicObject("taxrate");
		}

		if (taxRate != null) {
			// Only the primary key of the found reference is kept; the cached load returns a
			// bd_taxrate object limited to id, rate, active date and expiry date.
			Long taxRateId = (Long) taxRate.getPkValue();
			taxRate = BusinessDataServiceHelper.loadSingleFromCache("bd_taxrate",
					"id, taxrate,activedate,expdate", new QFilter[] { new QFilter("id", "=", taxRateId) });
		}
		return taxRate;
	}

	/**
	 * 根据单据类型带的服务属性过滤物料
	 *
	 * @param billTypeId
	 * @param bizTypeId
	 * @param lineTypeId
	 * @param formId
	 * @param materialInfo
	 * @return
	 */
	@SdkDeprecated
	public static List<QFilter> getQFilterByLineType(Long billTypeId, Long bizTypeId, Long lineTypeId, String formId,
													 boolean materialInfo) {
		// A missing id returns null rather than an empty list, so callers must handle both.
		if (CommonUtils.isNull(billTypeId) || CommonUtils.isNull(bizTypeId) || CommonUtils.isNull(lineTypeId)) {
			return null;
		}

		List<QFilter> qFilters = new ArrayList<>(16);

		// VMI采购/退货：物料只能选择配置为“支持VMI业务”的物料
		if (BizTypePreConst.BIZTYPE_VMI_PUR_ID.equals(bizTypeId)
				|| BizTypePreConst.BIZTYPE_VMI_PURRETURN_ID.equals(bizTypeId)) {
			// When materialInfo is true the field is reached through the master record, giving
			// "masterid.enablevmi"; when false the field is filtered directly.
			qFilters.add(new QFilter((materialInfo ? "masterid." : "") + "enablevmi", "=", true));
		}

		// 指定单据类型：物料只能选择配置为“支持农副产品业务”的物料
		if (billTypeId.equals(1436821757829877760L) || billTypeId.equals(1436815416587466752L)
				|| billTypeId.equals(1436822188291274752L) || billTypeId.equals(1436823955376715776L)
				|| billTypeId.equals(1436826169843421184L)) {
			qFilters.add(
					new QFilter((materialInfo ? "masterid." : "") + "farmproducts", "=", true));
		}

		// 按行类型的服务属性过滤物料
		QFilter[] qFilterLTs = kd.mpscmm.msbd.business.helper.MaterialHelper.getQFilterByLineType(billTypeId, bizTypeId, lineTypeId, materialInfo);
		// With no line-type filter, only the VMI and bill-type filters added above are returned.
		if (qFilterLTs == null) {
			return qFilters;
		}

		Object value = qFilterLTs[0].getValue();
		// Only the first filter's value is used; null or 1 adds no join.
		if (value == null || value.equals(1)) {
			return qFilters;
		}

		// The join keeps bd_materialpurchaseinfo rows whose master has a service-attribute row
		// whose fbasedataid equals the value, which is passed as a bound parameter.
		String joinSql = "INNER JOIN t_bd_mtsserviceattribute mst ON mst.fid = bd_materialpurchaseinfo.fmasterid AND mst.fbasedataid = ? ";
		qFilters.add(QFilter.joinSQL("bd_materialpurchaseinfo", joinSql, new Object[] { value }));
		return qFilters;

	}

}
