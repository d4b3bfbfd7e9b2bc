/*
 * A mutable bean used both ways in quota calculation. Callers fill in the source apply row, the
 * assignment, a unit snapshot, the times, the org, the base unit and the service snapshot.
 * QuotaCalculImpHelper fills in the result, which is the adjusted base quantity and the term
 * limits and lead days that produced it. Nothing is copied or checked on set or get.
 */
package kd.scmc.pm.business.service.quotamodel.pojo;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scmc.pm.business.service.quotamodel.pojo.msparameter.QuotamsInDetailDTO;

/**
 * 配额计算参数: the input of a quota calculation and the result of QuotaCalculImpHelper
 */
public class QuotaCalculateDTO {

	/**
	 * 采购申请单分录 (a flat query row)
	 */
	private DynamicObject purApplyEntry;

	/**
	 * 配额分配 (quota scheme and material)
	 */
	private DynamicObject quotaAssign;

	/**
	 * 单位快照, keyed by Long unit id
	 */
	private Map<Object, DynamicObject> units;

	/**
	 * 分配时间
	 */
	private Date bizTime;

	/**
	 * 微服务配额快照
	 */
	private QuotamsInDetailDTO quotaMSTemplate;

	/**
	 * 执行日期
	 */
	private LocalDate quotaTime;

	/**
	 * 采购组织
	 */
	private Long orgId;

	/**
	 * 基本单位
	 */
	private DynamicObject baseUnit;

	/**
	 * 配额基本数量
	 */
	private BigDecimal quotaBaseQty;

	/**
	 * 最大订货量 (base unit)
	 */
	private BigDecimal maxbillqty;

	/**
	 * 最小订货量 (base unit)
	 */
	private BigDecimal minbillqty;

	/**
	 * 最小包装量 (base unit)
	 */
	private BigDecimal packagebatchqty;

	/**
	 * 提前期（天）
	 */
	private BigDecimal leadDay;

	public DynamicObject getPurApplyEntry() {
		return purApplyEntry;
	}

	public void setPurApplyEntry(DynamicObject purApplyEntry) {
		this.purApplyEntry = purApplyEntry;
	}

	public DynamicObject getQuotaAssign() {
		return quotaAssign;
	}

	public void setQuotaAssign(DynamicObject quotaAssign) {
		this.quotaAssign = quotaAssign;
	}

	/**
	 * Returns the map as set, without copying; it is keyed by the Long unit id.
	 */
	public Map<Object, DynamicObject> getUnits() {
		return units;
	}

	public void setUnits(Map<Object, DynamicObject> units) {
		this.units = units;
	}

	/**
	 * bizTime is a Date used to pick the terms in force; quotaTime is a separate LocalDate for the
	 * execution day.
	 */
	public Date getBizTime() {
		return bizTime;
	}

	public void setBizTime(Date bizTime) {
		this.bizTime = bizTime;
	}

	public QuotamsInDetailDTO getQuotaMSTemplate() {
		return quotaMSTemplate;
	}

	public void setQuotaMSTemplate(QuotamsInDetailDTO quotaMSTemplate) {
		this.quotaMSTemplate = quotaMSTemplate;
	}

	public LocalDate getQuotaTime() {
		return quotaTime;
	}

	public void setQuotaTime(LocalDate quotaTime) {
		this.quotaTime = quotaTime;
	}

	public Long getOrgId() {
		return orgId;
	}

	public void setOrgId(Long orgId) {
		this.orgId = orgId;
	}

	public DynamicObject getBaseUnit() {
		return baseUnit;
	}

	public void setBaseUnit(DynamicObject baseUnit) {
		this.baseUnit = baseUnit;
	}

	/**
	 * QuotaCalculImpHelper sets this already scaled to the base unit's precision; it is null until
	 * a calculation has run.
	 */
	public BigDecimal getQuotaBaseQty() {
		return quotaBaseQty;
	}

	public void setQuotaBaseQty(BigDecimal quotaBaseQty) {
		this.quotaBaseQty = quotaBaseQty;
	}

	/**
	 * Null when no terms row matched or the terms left the value unset; the same holds for
	 * minbillqty and packagebatchqty.
	 */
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
	 * Copied from the terms row's leadday and null without a row.
	 */
	public BigDecimal getLeadDay() {
		return leadDay;
	}

	public void setLeadDay(BigDecimal leadDay) {
		this.leadDay = leadDay;
	}
}
