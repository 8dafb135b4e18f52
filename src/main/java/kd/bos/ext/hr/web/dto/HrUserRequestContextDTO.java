/*
 * Carries a request's HR user context as two plain strings, the HR session id and the current
 * client type. It offers an empty constructor, a two-field constructor, getters and setters, and
 * neither field is checked, so either may be null.
 */
package kd.bos.ext.hr.web.dto;

import java.io.Serializable;

/**
 * HR user part of the request context: the HR session id and the current client type.
 */
public class HrUserRequestContextDTO implements Serializable {

    /**
     * A fixed serial id lets serialized instances deserialize while this value stays unchanged.
     */
    private static final long serialVersionUID = -2466618418474503617L;

    /** HR会话id */
    private String globalSessionId;

    /** 当前客户端类型 */
    private String currentClientType;

    public HrUserRequestContextDTO() {
    }

    public HrUserRequestContextDTO(String globalSessionId, String currentClientType) {
        this.globalSessionId = globalSessionId;
        this.currentClientType = currentClientType;
    }

    public String getGlobalSessionId() {
        return globalSessionId;
    }

    public void setGlobalSessionId(String globalSessionId) {
        this.globalSessionId = globalSessionId;
    }

    public String getCurrentClientType() {
        return currentClientType;
    }

    public void setCurrentClientType(String currentClientType) {
        this.currentClientType = currentClientType;
    }
}
