/*
 * Serializable record of one login-related operation, holding a user name, operation type,
 * operation detail type and client type, all as strings. It can be built empty and filled through
 * setters, or filled at once through the four-argument constructor.
 */
package kd.bos.ext.hr.web.dto;

import java.io.Serializable;

public class LoginOpDTO implements Serializable {

    private static final long serialVersionUID = -4051745931322061518L;
    /** 用户名 */
    private String userName;
    /** 操作类型 */
    private String opType;
    /** 操作详情类型 */
    private String opDetailType;
    /** 客户端类型*/
    private String clientType;

    /**
     * Leaves all four fields null until the setters are called.
     */
    public LoginOpDTO() {
    }

    /**
     * The order is userName, opType, opDetailType, clientType; since all four are Strings, swapped
     * arguments still compile.
     */
    public LoginOpDTO(String userName, String opType, String opDetailType, String clientType) {
        this.userName = userName;
        this.opType = opType;
        this.opDetailType = opDetailType;
        this.clientType = clientType;
    }

    public String getOpType() {
        return opType;
    }

    public void setOpType(String opType) {
        this.opType = opType;
    }

    public String getOpDetailType() {
        return opDetailType;
    }

    public void setOpDetailType(String opDetailType) {
        this.opDetailType = opDetailType;
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String toString() {
        return "LoginOpDTO{" +
                "userName='" + userName + '\'' +
                ", opType='" + opType + '\'' +
                ", opDetailType='" + opDetailType + '\'' +
                ", clientType='" + clientType + '\'' +
                '}';
    }
}
