/*
 * Serializable holder pairing a source org id and a target id with a measure and a total measure;
 * it has only getters and setters, and every field starts null.
 */
package kd.scmc.pm.business.productvalue.pojo;

import java.io.Serializable;
import java.math.BigDecimal;

public class OrgMetricValue implements Serializable {
	private static final long serialVersionUID = -1124388342311152473L;

	private Long sourceOrgId;
	private Long targetId;
	private BigDecimal measure;
	private BigDecimal totalMeasure;

	public Long getSourceOrgId() {
		return sourceOrgId;
	}

	public void setSourceOrgId(Long sourceOrgId) {
		this.sourceOrgId = sourceOrgId;
	}

	public Long getTargetId() {
		return targetId;
	}

	public void setTargetId(Long targetId) {
		this.targetId = targetId;
	}

	public BigDecimal getMeasure() {
		return measure;
	}

	public void setMeasure(BigDecimal measure) {
		this.measure = measure;
	}

	public BigDecimal getTotalMeasure() {
		return totalMeasure;
	}

	public void setTotalMeasure(BigDecimal totalMeasure) {
		this.totalMeasure = totalMeasure;
	}
}
