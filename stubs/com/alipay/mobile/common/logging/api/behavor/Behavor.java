// Stand-in for the mPaaS behaviour-log record (a page view, click, exposure or slide) with its
// seed id, params and extra params, and the builder the trackers fill.
package com.alipay.mobile.common.logging.api.behavor;

import java.util.HashMap;
import java.util.Map;

public class Behavor {
    private String seedID;
    private String pageId;
    private String behaviourPro;
    private String renderBizType;
    private String param1;
    private String param2;
    private String param3;
    private final Map<String, String> extParams = new HashMap<>();

    public void setSeedID(String seedID) { this.seedID = seedID; }

    public String getSeedID() { return seedID; }

    public void setPageId(String pageId) { this.pageId = pageId; }

    public String getPageId() { return pageId; }

    public void setBehaviourPro(String behaviourPro) { this.behaviourPro = behaviourPro; }

    public String getBehaviourPro() { return behaviourPro; }

    public void setRenderBizType(String renderBizType) { this.renderBizType = renderBizType; }

    public void setParam1(String param1) { this.param1 = param1; }

    public String getParam1() { return param1; }

    public void setParam2(String param2) { this.param2 = param2; }

    public String getParam2() { return param2; }

    public void setParam3(String param3) { this.param3 = param3; }

    public String getParam3() { return param3; }

    public void addExtParam(String key, String value) { extParams.put(key, value); }

    public Map<String, String> getExtParams() { return extParams; }

    @Override
    public String toString() {
        return "Behavor{seedID=" + seedID + ", pageId=" + pageId + ", param1=" + param1
                + ", param2=" + param2 + ", param3=" + param3 + ", extParams=" + extParams + "}";
    }

    public static class Builder {
        private final Behavor behavor = new Behavor();

        /**
         * This Builder has no setters of its own, so the record it logs gets its values only
         * through the Behavor that build() returns. In mPaaS, the Builder has chaining setters
         * that fill the record before click() or slide().
         */
        public Behavor build() { return behavor; }

        /** Logs the record as a click. */
        public void click() { log("clicked"); }

        /** Logs the record as a slide. */
        public void slide() { log("slided"); }

        private void log(String action) {
            com.alipay.mobile.common.logging.api.LoggerFactory.getBehavorLogger().event(action, behavor);
        }
    }
}
