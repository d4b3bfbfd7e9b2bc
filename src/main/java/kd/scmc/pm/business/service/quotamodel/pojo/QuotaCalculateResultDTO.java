/*
 * Holds the outcome of a quota calculation for one material and supplier: quantities and units,
 * the source quota bill, rate and rank, the source bill and entry ids, order lot limits and lead
 * days. Instances come only from createItself, the nested Builder, or acceptGenerateResult,
 * because the constructor is private. Every setter is private too, so other classes can only read
 * a finished result, unless a Builder that still holds it changes it. The Builder methods and
 * acceptGenerateResult both skip null inputs, so any field never given a value reads back as null.
 */
package kd.scmc.pm.business.service.quotamodel.pojo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 配额计算结果
 * 进行配额计算后填充各参数
 */
public class QuotaCalculateResultDTO {

	/**
	 * 物料
	 */
	private DynamicObject material;

	/**
	 * 供应商
	 */
	private DynamicObject supplier;
	/**
	 * 配额数量
	 */
	private BigDecimal quotaqty;

	/**
	 * 配额单位
	 */
	private DynamicObject resultunit;

	/**
	 * 配额辅助数量
	 */
	private BigDecimal auxqty;

	/**
	 * 配额辅助单位
	 */
	private DynamicObject auxunit;
	/**
	 * 来源配额单编号
	 */
	private DynamicObject quotasrcbillno;
	/**
	 * 配额比例
	 */
	private BigDecimal quotarate;
	/**
	 * 配额优先等级
	 */
	private Integer supplyrank;

	/**
	 * 参与分配的基准数量
	 */
	private BigDecimal allotqty;

	/**
	 * 来源单据ID
	 */
	private Long srcbillid;
	/**
	 * 来源单据分录ID
	 */
	private Long srcbillentryid;

	/**
	 * 需求量换算为基本单位后的基本数量
	 */
	private BigDecimal baseqty;

	/**
	 * 基本单位
	 */
	private DynamicObject baseunit;

	private BigDecimal maxbillqty;

	private BigDecimal minbillqty;

	private BigDecimal packagebatchqty;

	/**
	 * Lead days can be set only through Builder.leadDay. acceptGenerateResult has no parameter for
	 * it, so results made that way keep it null.
	 */
	private BigDecimal leadDay;

	/**
	 * Private so that no code outside this class can create a result with new; the nested Builder
	 * and the static factories can still call it.
	 */
	private QuotaCalculateResultDTO() {
	}

	/**
	 * Returns a result with every field null. Because all setters are private, other classes
	 * cannot fill in this object afterwards.
	 */
	public static QuotaCalculateResultDTO createItself() {
		return new QuotaCalculateResultDTO();
	}

	/**
	 * Returns a new, empty, mutable ArrayList for callers to collect results in; it creates no DTO
	 * itself.
	 */
	public static List<QuotaCalculateResultDTO> batchCreateItself() {
		return new ArrayList<>();
	}

	/**
	 * Fluent builder: each method writes directly into one DTO, made when the Builder is created,
	 * and returns the same Builder so calls can be chained in any order.
	 */
	public static class Builder {
		/**
		 * Created once per Builder and never replaced, so every build call on the same Builder
		 * returns this same object, and Builder calls made after build still change it.
		 */
		private QuotaCalculateResultDTO dto = new QuotaCalculateResultDTO();

		/**
		 * A null argument leaves the field as it was, so material(x) followed by material(null)
		 * keeps x; every Builder method below follows the same rule.
		 */
		public Builder material(DynamicObject material) {
			if (material != null) {
				dto.material = material;
			}
			return this;
		}

		public Builder supplier(DynamicObject supplier) {
			if (supplier != null) {
				dto.supplier = supplier;
			}
			return this;
		}

		public Builder quotaQty(BigDecimal quotaQty) {
			if (quotaQty != null) {
				dto.quotaqty = quotaQty;
			}
			return this;
		}

		public Builder resultUnit(DynamicObject resultUnit) {
			if (resultUnit != null) {
				dto.resultunit = resultUnit;
			}
			return this;
		}

		public Builder auxQty(BigDecimal auxQty) {
			if (auxQty != null) {
				dto.auxqty = auxQty;
			}
			return this;
		}

		public Builder auxUnit(DynamicObject auxUnit) {
			if (auxUnit != null) {
				dto.auxunit = auxUnit;
			}
			return this;
		}

		public Builder quotaSrcBillNo(DynamicObject quotaSrcBillNo) {
			if (quotaSrcBillNo != null) {
				dto.quotasrcbillno = quotaSrcBillNo;
			}
			return this;
		}

		public Builder quotaRate(BigDecimal quotaRate) {
			if (quotaRate != null) {
				dto.quotarate = quotaRate;
			}
			return this;
		}

		public Builder supplyRank(Integer supplyRank) {
			if (supplyRank != null) {
				dto.supplyrank = supplyRank;
			}
			return this;
		}

		public Builder allotQty(BigDecimal allotQty) {
			if (allotQty != null) {
				dto.allotqty = allotQty;
			}
			return this;
		}

		public Builder srcBillId(Long srcBillId) {
			if (srcBillId != null) {
				dto.srcbillid = srcBillId;
			}
			return this;
		}


		public Builder srcBillEntryId(Long srcBillEntryId) {
			if (srcBillEntryId != null) {
				dto.srcbillentryid = srcBillEntryId;
			}
			return this;
		}

		public Builder baseQty(BigDecimal baseQty) {
			if (baseQty != null) {
				dto.baseqty = baseQty;
			}
			return this;
		}

		public Builder maxBillQty(BigDecimal maxBillQty) {
			if (maxBillQty != null) {
				dto.maxbillqty = maxBillQty;
			}
			return this;
		}

		public Builder minBillQty(BigDecimal minBillQty) {
			if (minBillQty != null) {
				dto.minbillqty = minBillQty;
			}
			return this;
		}

		public Builder packageBatchQty(BigDecimal packagebatchqty) {
			if (packagebatchqty != null) {
				dto.packagebatchqty = packagebatchqty;
			}
			return this;
		}


		public Builder baseUnit(DynamicObject baseUnit) {
			if (baseUnit != null) {
				dto.baseunit = baseUnit;
			}
			return this;
		}

		/**
		 * The only path in this class that assigns leadDay on a result.
		 */
		public Builder leadDay(BigDecimal leadDay) {
			if (leadDay != null) {
				dto.leadDay = leadDay;
			}
			return this;
		}


		/**
		 * Returns the held DTO itself rather than a copy; see the note on dto about reusing a
		 * Builder.
		 */
		public QuotaCalculateResultDTO build() {
			return dto;
		}
	}

	/**
	 * 由传入值生成配额计算结果，空值不赋值
	 */
	public static QuotaCalculateResultDTO acceptGenerateResult(DynamicObject material,
															   DynamicObject supplier, BigDecimal quotaqty, DynamicObject resultunit,
															   BigDecimal auxqty, DynamicObject auxunit, DynamicObject quotasrcbillno,
															   BigDecimal quotarate, Integer supplyrank, BigDecimal allotqty,
															   Long srcbillid, Long srcbillentryid, BigDecimal baseqty, BigDecimal maxbillqty, BigDecimal minbillqty, BigDecimal packagebatchqty, DynamicObject baseunit) {
		// Creates a fresh object on each call; null arguments are skipped, which leaves those
		// fields null, as in createItself. The parameter order does not follow the field order
		// (baseunit comes last, after packagebatchqty), so positional callers must follow the
		// signature, and lead days cannot be passed here.
		QuotaCalculateResultDTO dto = new QuotaCalculateResultDTO();

		if (material != null) {
			dto.setMaterial(material);
		}
		if (supplier != null) {
			dto.setSupplier(supplier);
		}
		if (quotaqty != null) {
			dto.setQuotaqty(quotaqty);
		}
		if (resultunit != null) {
			dto.setResultunit(resultunit);
		}
		if (auxqty != null) {
			dto.setAuxqty(auxqty);
		}
		if (auxunit != null) {
			dto.setAuxunit(auxunit);
		}
		if (quotasrcbillno != null) {
			dto.setQuotasrcbillno(quotasrcbillno);
		}
		if (quotarate != null) {
			dto.setQuotarate(quotarate);
		}
		if (supplyrank != null) {
			dto.setSupplyrank(supplyrank);
		}
		if (allotqty != null) {
			dto.setAllotqty(allotqty);
		}
		if (srcbillid != null) {
			dto.setSrcbillid(srcbillid);
		}
		if (srcbillentryid != null) {
			dto.setSrcbillentryid(srcbillentryid);
		}
		if (baseqty != null) {
			dto.setBaseqty(baseqty);
		}
		if (maxbillqty != null) {
			dto.setMaxbillqty(maxbillqty);
		}
		if (minbillqty != null) {
			dto.setMinbillqty(minbillqty);
		}
		if (packagebatchqty != null) {
			dto.setPackagebatchqty(packagebatchqty);
		}
		if (baseunit != null) {
			dto.setBaseunit(baseunit);
		}

		return dto;
	}

	public BigDecimal getQuotaqty() {
		return quotaqty;
	}

	/**
	 * The setters are private, and only acceptGenerateResult calls them, so a result built that
	 * way is read-only to other classes.
	 */
	private void setQuotaqty(BigDecimal quotaqty) {
		this.quotaqty = quotaqty;
	}

	public DynamicObject getResultunit() {
		return resultunit;
	}

	private void setResultunit(DynamicObject resultunit) {
		this.resultunit = resultunit;
	}

	public BigDecimal getAuxqty() {
		return auxqty;
	}

	private void setAuxqty(BigDecimal auxqty) {
		this.auxqty = auxqty;
	}

	public DynamicObject getAuxunit() {
		return auxunit;
	}

	private void setAuxunit(DynamicObject auxunit) {
		this.auxunit = auxunit;
	}

	public DynamicObject getQuotasrcbillno() {
		return quotasrcbillno;
	}

	private void setQuotasrcbillno(DynamicObject quotasrcbillno) {
		this.quotasrcbillno = quotasrcbillno;
	}

	public BigDecimal getQuotarate() {
		return quotarate;
	}

	private void setQuotarate(BigDecimal quotarate) {
		this.quotarate = quotarate;
	}

	public Integer getSupplyrank() {
		return supplyrank;
	}

	private void setSupplyrank(Integer supplyrank) {
		this.supplyrank = supplyrank;
	}



	/**
	 * @return 参与配额分配基准量
	 */
	public BigDecimal getAllotqty() {
		return allotqty;
	}

	private void setAllotqty(BigDecimal allotqty) {
		this.allotqty = allotqty;
	}

	/**
	 * @see QuotaCalculateResultDTO#srcbillid
	 */
	public Long getSrcbillid() {
		return srcbillid;
	}

	/**
	 * @see QuotaCalculateResultDTO#srcbillid
	 */
	private void setSrcbillid(Long srcbillid) {
		this.srcbillid = srcbillid;
	}

	/**
	 * @see QuotaCalculateResultDTO#srcbillentryid
	 */
	public Long getSrcbillentryid() {
		return srcbillentryid;
	}

	/**
	 * @see QuotaCalculateResultDTO#srcbillentryid
	 */
	private void setSrcbillentryid(Long srcbillentryid) {
		this.srcbillentryid = srcbillentryid;
	}

	/**
	 * 配额计算用基准数量
	 */
	public BigDecimal getBaseqty() {
		return baseqty;
	}

	/**
	 * 配额计算用基准数量
	 */
	private void setBaseqty(BigDecimal baseqty) {
		this.baseqty = baseqty;
	}

	public DynamicObject getMaterial() {
		return material;
	}

	private void setMaterial(DynamicObject material) {
		this.material = material;
	}

	public DynamicObject getSupplier() {
		return supplier;
	}

	private void setSupplier(DynamicObject supplier) {
		this.supplier = supplier;
	}

	/**
	 * 最大订货批量
	 */
	public BigDecimal getMaxbillqty() {
		return maxbillqty;
	}

	/**
	 * 最大订货批量
	 */
	private void setMaxbillqty(BigDecimal maxbillqty) {
		this.maxbillqty = maxbillqty;
	}

	/**
	 * 最小订货批量
	 */
	public BigDecimal getMinbillqty() {
		return minbillqty;
	}

	/**
	 * 最小订货批量
	 */
	private void setMinbillqty(BigDecimal minbillqty) {
		this.minbillqty = minbillqty;
	}

	/**
	 * 整包装批量
	 */
	public BigDecimal getPackagebatchqty() {
		return packagebatchqty;
	}

	/**
	 * 整包装批量
	 */
	private void setPackagebatchqty(BigDecimal packagebatchqty) {
		this.packagebatchqty = packagebatchqty;
	}

	/**
	 * 计量单位对应基本单位
	 */
	public DynamicObject getBaseunit() {
		return baseunit;
	}

	/**
	 * 计量单位对应基本单位
	 */
	private void setBaseunit(DynamicObject baseunit) {
		this.baseunit = baseunit;
	}

	/**
	 * Private like the other setters; acceptGenerateResult does not call it, so leadDay reaches a
	 * result only through Builder.leadDay.
	 */
	private void setLeadDay(BigDecimal leadDay) {
		this.leadDay = leadDay;
	}

	public BigDecimal getLeadDay() {
		return leadDay;
	}

	/**
	 * Lists every field in a fixed order, with baseunit placed before maxbillqty rather than in
	 * declaration order. DynamicObject fields print through their own toString, and null fields
	 * print as the text null.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("QuotaCalculateResultDTO [material=");
		builder.append(material);
		builder.append(", supplier=");
		builder.append(supplier);
		builder.append(", quotaqty=");
		builder.append(quotaqty);
		builder.append(", resultunit=");
		builder.append(resultunit);
		builder.append(", auxqty=");
		builder.append(auxqty);
		builder.append(", auxunit=");
		builder.append(auxunit);
		builder.append(", quotasrcbillno=");
		builder.append(quotasrcbillno);
		builder.append(", quotarate=");
		builder.append(quotarate);
		builder.append(", supplyrank=");
		builder.append(supplyrank);
		builder.append(", allotqty=");
		builder.append(allotqty);
		builder.append(", srcbillid=");
		builder.append(srcbillid);
		builder.append(", srcbillentryid=");
		builder.append(srcbillentryid);
		builder.append(", baseqty=");
		builder.append(baseqty);
		builder.append(", baseunit=");
		builder.append(baseunit);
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
