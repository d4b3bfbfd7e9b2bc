/*
 * Holds a project's id, number and name together with its WBS list, or an error message when the
 * lookup failed. The two-argument constructor builds that failure form from just the project
 * number and the message.
 */
package kd.scmc.pm.business.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * 项目及WBS查询结果
 */
public class PmWBSParam {

    private Long projectId;

    private String projectNumber;

    private String projectName;

    // 查询失败信息
    private String errorMsg;

    // WBS列表, never null
    private List<PmWBS> pmWBSList = new ArrayList<>();

    public PmWBSParam() {
    }

    /**
     * The failure form leaves projectId null and the WBS list empty.
     */
    public PmWBSParam(String projectNumber, String errorMsg) {
        this.projectNumber = projectNumber;
        this.errorMsg = errorMsg;
    }

    public Long getProjectId() {
        return projectId;
    }

    public void setProjectId(Long projectId) {
        this.projectId = projectId;
    }

    public String getProjectNumber() {
        return projectNumber;
    }

    public void setProjectNumber(String projectNumber) {
        this.projectNumber = projectNumber;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    /**
     * Returns the live list, so callers who add to it change this object.
     */
    public List<PmWBS> getPmWBSList() {
        return pmWBSList;
    }

    public void setPmWBSList(List<PmWBS> pmWBSList) {
        this.pmWBSList = pmWBSList;
    }

    /**
     * WBS
     */
    public static class PmWBS {

        private Long wbsId;

        private String wbsNumber;

        private String wbsName;

        public Long getWbsId() {
            return wbsId;
        }

        public void setWbsId(Long wbsId) {
            this.wbsId = wbsId;
        }

        public void setWbsNumber(String wbsNumber) {
            this.wbsNumber = wbsNumber;
        }

        public void setWbsName(String wbsName) {
            this.wbsName = wbsName;
        }
    }
}
