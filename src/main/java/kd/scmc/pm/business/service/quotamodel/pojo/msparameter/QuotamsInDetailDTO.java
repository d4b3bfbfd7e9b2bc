/*
 * Carries one source row for a quota allocation: the source bill and entry ids, the material and
 * the base quantity still to be allocated.
 */
package kd.scmc.pm.business.service.quotamodel.pojo.msparameter;

import java.math.BigDecimal;

/**
 * <h1>配额分配明细参数</h1>
 */
public class QuotamsInDetailDTO {

	/**
	 * 来源单据ID
	 */
	private Long srcBillId;

	/**
	 * 来源单据分录ID
	 */
	private Long srcBillEntryId;

	/**
	 * 物料
	 */
	private Long materialId;

	/**
	 * 剩余基本数量
	 */
	private BigDecimal surplusBaseQty;

	public Long getSrcBillId() {
		return srcBillId;
	}

	public void setSrcBillId(Long srcBillId) {
		this.srcBillId = srcBillId;
	}

	public Long getSrcBillEntryId() {
		return srcBillEntryId;
	}

	public void setSrcBillEntryId(Long srcBillEntryId) {
		this.srcBillEntryId = srcBillEntryId;
	}

	public Long getMaterialId() {
		return materialId;
	}

	public void setMaterialId(Long materialId) {
		this.materialId = materialId;
	}

	/**
	 * In the base unit, like the other quota quantities.
	 */
	public BigDecimal getSurplusBaseQty() {
		return surplusBaseQty;
	}

	public void setSurplusBaseQty(BigDecimal surplusBaseQty) {
		this.surplusBaseQty = surplusBaseQty;
	}
}
