/*
 * Holds the fields of a registration request, uniqueId, imei, otherSessionId and sign, as plain
 * nullable strings with getters and setters.
 */
package com.vivo.nat.core.model.dispatcher;

public class RegistRequest {

    private String uniqueId;
    private String imei;
    private String otherSessionId;
    private String sign;

    public RegistRequest() {
    }

    /**
     * Sets only otherSessionId; uniqueId, imei and sign stay null until they are set.
     */
    public RegistRequest(String otherSessionId) {
        this.otherSessionId = otherSessionId;
    }

    /** 获取imei */
    public String getImei() {
        return imei;
    }
    /** 获取otherSessionId */
    public String getOtherSessionId() {
        return otherSessionId;
    }

    public String getSign() {
        return sign;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }
    public void setOtherSessionId(String otherSessionId) {
        this.otherSessionId = otherSessionId;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

}
