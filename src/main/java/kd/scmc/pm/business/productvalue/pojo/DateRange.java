/*
 * Serializable pair of start and end LocalDateTime values, set only through the two-argument
 * constructor and read through getters.
 */
package kd.scmc.pm.business.productvalue.pojo;

import java.io.Serializable;
import java.time.LocalDateTime;

public class DateRange implements Serializable {
	private static final long serialVersionUID = 7881584929440648760L;

	public LocalDateTime getEndDate() {
		return endDate;
	}

	public LocalDateTime getStartDate() {
		return startDate;
	}

	private LocalDateTime startDate;
	private LocalDateTime endDate;

	public DateRange(LocalDateTime startDate, LocalDateTime endDate) {
		this.startDate = startDate;
		this.endDate = endDate;
	}

	/**
	 * Leaves both bounds null; nothing in this class sets them afterwards.
	 */
	public DateRange() {
	};
}
