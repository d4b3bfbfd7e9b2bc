/*
 * Carries one quota allocation result as plain ids and numbers: supplier, purchase organization,
 * material, source bill and entry, base unit, quota bill, pattern, percentage, base and allocation
 * quantities, lot limits and lead days. It holds only Long, BigDecimal and String values, with no
 * DynamicObject references. Instances come from the implicit public constructor, the nested
 * Builder, or acceptResult; the last two skip null inputs. All setters are public, so any holder
 * of an instance can change or clear any field afterwards.
 */
package kd.scmc.pm.business.service.quotamodel.pojo.msparameter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * <h1>配额分配结果参数</h1>
 */
public class QuotamsOutParamterDTO {

	/**
	 * 供应商
	 */
	private Long supplierId;

	/**
	 * 采购组织
	 */
	private Long purchaseOrgId;

	/**
	 * 配额基准量
	 */
	private BigDecimal quotaBaseQty;

	/**
	 * 物料
	 */
	private Long materialId;

	/**
	 * 来源单据ID
	 */
	private Long srcBillId;

	/**
	 * 来源单据分录ID
	 */
	private Long srcBillEntryId;

	/**
	 * 配额基本单位Id
	 */
	private Long basetUnitId;

	/**
	 * 配额分配基准量
	 */
	private BigDecimal alloctBaseQty;

	/**
	 * 配额单Id
	 */
	private Long quotaId;

	/**
	 * 配额策略
	 */
	private String quotaPattern;

	/**
	 * 配额占比
	 */
	private BigDecimal quotaPercentage;

	/**
	 * 最大订货批量,基本数量单位。
	 */
	private BigDecimal maxbillqty;
	/**
	 * 最小订货批量，基本数量单位。
	 */
	private BigDecimal minbillqty;
	/**
	 * 整包装批量，基本数量单位。
	 */
	private BigDecimal packagebatchqty;

	/**
	 * 提前期
	 */
	private BigDecimal leadDay;

	/**
	 * Fluent builder: each method writes directly into one DTO, created with the Builder, and
	 * returns the Builder so calls can be chained in any order.
	 */
	public static class Builder {
		/**
		 * Never replaced, so repeated build calls on one Builder return the same object, and
		 * Builder calls made later change that object too.
		 */
		private QuotamsOutParamterDTO dto = new QuotamsOutParamterDTO();

		/**
		 * A null argument is ignored and keeps any earlier value: supplierId(5L) followed by
		 * supplierId(null) leaves 5. Every Builder method below works the same way.
		 */
		public Builder supplierId(Long supplierId) {
			if (supplierId != null)
				dto.supplierId = supplierId;
			return this;
		}

		public Builder purchaseOrgId(Long purchaseOrgId) {
			if (purchaseOrgId != null)
				dto.purchaseOrgId = purchaseOrgId;
			return this;
		}

		public Builder quotaBaseQty(BigDecimal quotaBaseQty) {
			if (quotaBaseQty != null)
				dto.quotaBaseQty = quotaBaseQty;
			return this;
		}

		public Builder materialId(Long materialId) {
			if (materialId != null)
				dto.materialId = materialId;
			return this;
		}

		public Builder srcBillId(Long srcBillId) {
			if (srcBillId != null)
				dto.srcBillId = srcBillId;
			return this;
		}

		public Builder srcBillEntryId(Long srcBillEntryId) {
			if (srcBillEntryId != null)
				dto.srcBillEntryId = srcBillEntryId;
			return this;
		}

		public Builder basetUnitId(Long basetUnitId) {
			if (basetUnitId != null)
				dto.basetUnitId = basetUnitId;
			return this;
		}

		public Builder alloctBaseQty(BigDecimal alloctBaseQty) {
			if (alloctBaseQty != null)
				dto.alloctBaseQty = alloctBaseQty;
			return this;
		}

		public Builder quotaId(Long quotaId) {
			if (quotaId != null)
				dto.quotaId = quotaId;
			return this;
		}

		public Builder quotaPattern(String quotaPattern) {
			if (quotaPattern != null)
				dto.quotaPattern = quotaPattern;
			return this;
		}

		public Builder quotaPercentage(BigDecimal quotaPercentage) {
			if (quotaPercentage != null)
				dto.quotaPercentage = quotaPercentage;
			return this;
		}

		public Builder maxbillqty(BigDecimal maxbillqty) {
			if (maxbillqty != null)
				dto.maxbillqty = maxbillqty;
			return this;
		}

		public Builder minbillqty(BigDecimal minbillqty) {
			if (minbillqty != null)
				dto.minbillqty = minbillqty;
			return this;
		}

		public Builder packagebatchqty(BigDecimal packagebatchqty) {
			if (packagebatchqty != null)
				dto.packagebatchqty = packagebatchqty;
			return this;
		}

		/**
		 * Lead days can be set here or through setLeadDay; acceptResult takes no lead-day
		 * argument.
		 */
		public Builder leadDay(BigDecimal leadDay) {
			if (leadDay != null)
				dto.leadDay = leadDay;
			return this;
		}

		/**
		 * Returns the held DTO itself, not a copy.
		 */
		public QuotamsOutParamterDTO build() {
			return dto;
		}
	}

	/**
	 * 由传入值生成结果，空值不赋值
	 */
	public static QuotamsOutParamterDTO acceptResult(Long supplierId, Long purchaseOrgId, Long materialId,
			Long srcBillId, Long srcBillEntryId, BigDecimal quotaBaseQty, Long basetUnitId, BigDecimal alloctBaseQty,
			Long quotaId, String quotaPattern, BigDecimal quotaPercentage, BigDecimal maxbillqty, BigDecimal minbillqty,
			BigDecimal packagebatchqty) {

		// Builds a fresh object through the public setters, calling each one only for a non-null
		// argument, so skipped fields stay null. The parameter order (materialId third,
		// quotaBaseQty sixth) does not follow the field order, so positional callers must follow
		// the signature; leadDay is not a parameter and stays null.
		QuotamsOutParamterDTO dto = new QuotamsOutParamterDTO();

		if (supplierId != null)
			dto.setSupplierId(supplierId);
		if (purchaseOrgId != null)
			dto.setPurchaseOrgId(purchaseOrgId);
		if (materialId != null)
			dto.setMaterialId(materialId);
		if (srcBillId != null)
			dto.setSrcBillId(srcBillId);
		if (srcBillEntryId != null)
			dto.setSrcBillEntryId(srcBillEntryId);
		if (quotaBaseQty != null)
			dto.setQuotaBaseQty(quotaBaseQty);
		if (basetUnitId != null)
			dto.setBasetUnitId(basetUnitId);
		if (alloctBaseQty != null)
			dto.setAlloctBaseQty(alloctBaseQty);
		if (quotaId != null)
			dto.setQuotaId(quotaId);
		if (quotaPattern != null)
			dto.setQuotaPattern(quotaPattern);
		if (quotaPercentage != null)
			dto.setQuotaPercentage(quotaPercentage);
		if (maxbillqty != null)
			dto.setMaxbillqty(maxbillqty);
		if (minbillqty != null)
			dto.setMinbillqty(minbillqty);
		if (packagebatchqty != null)
			dto.setPackagebatchqty(packagebatchqty);

		return dto;
	}

	/**
	 * Returns a new, empty, mutable ArrayList for collecting results; no DTO is created.
	 */
	public static List<QuotamsOutParamterDTO> batchCreateItself() {
		return new ArrayList<>();
	}

	public Long getSupplierId() {
		return supplierId;
	}

	/**
	 * The public setters, unlike the Builder and acceptResult, accept null, so calling a setter
	 * with null clears that field.
	 */
	public void setSupplierId(Long supplierId) {
		this.supplierId = supplierId;
	}

	public BigDecimal getQuotaBaseQty() {
		return quotaBaseQty;
	}

	public void setQuotaBaseQty(BigDecimal quotaBaseQty) {
		this.quotaBaseQty = quotaBaseQty;
	}

	public Long getPurchaseOrgId() {
		return purchaseOrgId;
	}

	public void setPurchaseOrgId(Long purchaseOrgId) {
		this.purchaseOrgId = purchaseOrgId;
	}

	public Long getMaterialId() {
		return materialId;
	}

	public void setMaterialId(Long materialId) {
		this.materialId = materialId;
	}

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

	public Long getBasetUnitId() {
		return basetUnitId;
	}

	public void setBasetUnitId(Long basetUnitId) {
		this.basetUnitId = basetUnitId;
	}

	public BigDecimal getAlloctBaseQty() {
		return alloctBaseQty;
	}

	public void setAlloctBaseQty(BigDecimal alloctBaseQty) {
		this.alloctBaseQty = alloctBaseQty;
	}

	public Long getQuotaId() {
		return quotaId;
	}

	public void setQuotaId(Long quotaId) {
		this.quotaId = quotaId;
	}

	public String getQuotaPattern() {
		return quotaPattern;
	}

	public void setQuotaPattern(String quotaPattern) {
		this.quotaPattern = quotaPattern;
	}

	public BigDecimal getQuotaPercentage() {
		return quotaPercentage;
	}

	public void setQuotaPercentage(BigDecimal quotaPercentage) {
		this.quotaPercentage = quotaPercentage;
	}

	public BigDecimal getMaxbillqty() {
		return maxbillqty;
	}

	public void setMaxbillqty(BigDecimal maxbillqty) {
		this.maxbillqty = maxbillqty;
	}

	public BigDecimal getMinbillqty() {
		return minbillqty;
	}

	public void setMinbillqty(BigDecimal minbillqty) {
		this.minbillqty = minbillqty;
	}

	public BigDecimal getPackagebatchqty() {
		return packagebatchqty;
	}

	public void setPackagebatchqty(BigDecimal packagebatchqty) {
		this.packagebatchqty = packagebatchqty;
	}

	/**
	 * Besides Builder.leadDay, this is the only way to give an instance its lead days.
	 */
	public void setLeadDay(BigDecimal leadDay) {
		this.leadDay = leadDay;
	}

	public BigDecimal getLeadDay() {
		return leadDay;
	}

	/**
	 * Prints every field in a fixed order; basetUnitId is labelled basetUnit in the output, and
	 * null fields print as the text null.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("QuotamsOutParamterDTO [supplierId=");
		builder.append(supplierId);
		builder.append(", purchaseOrgId=");
		builder.append(purchaseOrgId);
		builder.append(", quotaBaseQty=");
		builder.append(quotaBaseQty);
		builder.append(", materialId=");
		builder.append(materialId);
		builder.append(", srcBillId=");
		builder.append(srcBillId);
		builder.append(", srcBillEntryId=");
		builder.append(srcBillEntryId);
		builder.append(", basetUnit=");
		builder.append(basetUnitId);
		builder.append(", alloctBaseQty=");
		builder.append(alloctBaseQty);
		builder.append(", quotaId=");
		builder.append(quotaId);
		builder.append(", quotaPattern=");
		builder.append(quotaPattern);
		builder.append(", quotaPercentage=");
		builder.append(quotaPercentage);
		builder.append(", maxbillqty=");
		builder.append(maxbillqty);
		builder.append(", minbillqty=");
		builder.append(minbillqty);
		builder.append(", packagebatchqty=");
		builder.append(packagebatchqty);
		builder.append(", leadDay=");
		builder.append(leadDay);
		builder.append(']');
		return builder.toString();
	}
}
