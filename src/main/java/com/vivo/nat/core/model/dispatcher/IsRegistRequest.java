/*
 * Holds two boxed integer ids, rId and sId; because they are Integer rather than int, either may
 * be null when unset.
 */
package com.vivo.nat.core.model.dispatcher;

public class IsRegistRequest {
    private Integer rId;
    private Integer sId;

    public Integer getrId() {
        return rId;
    }

    public Integer getsId() {
        return sId;
    }

    public void setrId(Integer rId) {
        this.rId = rId;
    }

    public void setsId(Integer sId) {
        this.sId = sId;
    }

}
