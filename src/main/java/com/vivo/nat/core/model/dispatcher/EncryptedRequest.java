/*
 * Holds two string values, dt and ki, exposed only through plain getters and setters that check
 * nothing.
 */
package com.vivo.nat.core.model.dispatcher;

public class EncryptedRequest {
    private String dt;
    private String ki;

    public String getDt() {
        return dt;
    }

    public String getKi() {
        return ki;
    }

    public void setDt(String dt) {
        this.dt = dt;
    }

    public void setKi(String ki) {
        this.ki = ki;
    }

}
