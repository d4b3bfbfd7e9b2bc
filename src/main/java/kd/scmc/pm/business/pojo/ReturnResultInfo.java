/*
 * Carries the outcome of a batch operation as set by the caller: an overall success flag, lists of
 * succeeded and failed items, and a summary and a detail message. The list getters hand out fresh
 * copies, or null, while the setters keep the given lists by reference.
 */
package kd.scmc.pm.business.pojo;

import java.util.ArrayList;
import java.util.List;

import kd.sdk.annotation.SdkDeprecated;

/**
 * 返回结果POJO
 * 
 */
@SdkDeprecated
public class ReturnResultInfo {

	/**
	 * 是否全部成功
	 */
	private boolean success = false;
	
	
	/**
	 * 成功列表
	 */
	private List<Object> successList = null;
	
	/**
	 * 错误列表
	 */
	private List<Object> failList = null;
	
	
	/**
	 * 错误信息
	 */
	private String message = "";
	
	
	/**
	 * 明细错误信息
	 */
	private String detailMessage = "";
	
	
	@SdkDeprecated
	public List<Object> getSuccessList() {
		// Returns null, not an empty list, when no list was set; otherwise it returns a new list
		// with the same elements, so adding to the result leaves the stored list unchanged.
		List<Object> copy = null;
		if (successList != null) {
			copy = new ArrayList<>(successList.size());
			for (Object successId : successList) {
				copy.add(successId);
			}
		}
		return copy;
	}
	
	@SdkDeprecated
	public void setSuccessList(List<Object> successList) {
		this.successList = successList;
	}
	
	
	public List<Object> getFailList() {
		List<Object> copy = null;
		if (failList != null) {
			copy = new ArrayList<>(failList.size());
			for (Object failId : failList) {
				copy.add(failId);
			}
		}
		return copy;
	}
	
	
	public void setFailList(List<Object> failList) {
		this.failList = failList;
	}
	
	
	@SdkDeprecated
	public boolean isSuccess() {
		return success;
	}
	
	
	@SdkDeprecated
	public void setSuccess(boolean success) {
		this.success = success;
	}
	
	
	@SdkDeprecated
	public String getMessage() {
		return message;
	}
	
	
	@SdkDeprecated
	public void setMessage(String message) {
		this.message = message;
	}
	
	
	public String getDetailMessage() {
		return detailMessage;
	}
	
	
	@SdkDeprecated
	public void setDetailMessage(String detailMessage) {
		this.detailMessage = detailMessage;
	}
	
	
	@Override
    public String toString() {
		// Appends the five fields back to back with no separators; for example, success with null
		// lists and messages "a" and "b" prints as truenullnullab.
		StringBuilder str = new StringBuilder();
        str = str.append(success);
        str.append(successList);
        str.append(failList);
        str.append(message);
        str.append(detailMessage);
        return str.toString();
    }

}
