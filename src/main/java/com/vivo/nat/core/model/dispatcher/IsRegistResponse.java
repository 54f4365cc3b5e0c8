/*
 * Wraps a single Boolean isReg flag, which stays null until setReg is called.
 */
package com.vivo.nat.core.model.dispatcher;

public class IsRegistResponse {
    private Boolean isReg;

    public Boolean getReg() {
        return isReg;
    }

    public void setReg(Boolean isReg) {
        this.isReg = isReg;
    }

}
