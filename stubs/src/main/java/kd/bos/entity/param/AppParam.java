// Stands in for the host platform's application-parameter key so the module runs here.
package kd.bos.entity.param;

public class AppParam {

    private Long actBookId;
    private String appId;
    private String viewType;

    public void setActBookId(Long actBookId) {
        this.actBookId = actBookId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getViewType() {
        return viewType;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }
}
