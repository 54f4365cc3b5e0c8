/*
 * Creates messages for the eight STUN message kinds. Kinds without an address come from shared
 * static instances created once, while kinds carrying an AddressInfo get a new StunMessage on each
 * call.
 */
package com.vivo.nat.core.model.stun;

public class StunMsgBuilder {
    /**
     * One instance per address-less type, shared by every caller of the matching build method, so
     * a setter called on a returned message changes what later callers receive.
     */
    private static final StunMessage MESSAGE_MAPPED_ADDRES_REQ = new StunMessage(StunMsgType.MAPPED_ADDRES_REQ);
    private static final StunMessage MESSAGE_CHANGE_ADDRESS_RES = new StunMessage(StunMsgType.CHANGE_ADDRESS_RES);
    private static final StunMessage MESSAGE_CHANGE_IP_REQ = new StunMessage(StunMsgType.CHANGE_IP_REQ);
    private static final StunMessage MESSAGE_CHANGE_PORT_REQ = new StunMessage(StunMsgType.CHANGE_PORT_REQ);
    private static final StunMessage MESSAGE_CHANGE_PORT_RES = new StunMessage(StunMsgType.CHANGE_PORT_RES);

    /**
     * Private so the class is used only through its static methods.
     */
    private StunMsgBuilder() {
    }

    public static StunMessage buildChangeAddressRequest(AddressInfo addressInfo) {
        return new StunMessage(StunMsgType.CHANGE_ADDRESS_REQ, addressInfo);
    }

    public static StunMessage buildChangeAddressResponse() {
        return MESSAGE_CHANGE_ADDRESS_RES;
    }

    public static StunMessage buildChangeIpRequest() {
        return MESSAGE_CHANGE_IP_REQ;
    }
    public static StunMessage buildChangeIpResponse(AddressInfo addressInfo) {
        return new StunMessage(StunMsgType.CHANGE_IP_RES,addressInfo);
    }

    public static StunMessage buildChangePortRequest() {
        return MESSAGE_CHANGE_PORT_REQ;
    }

    public static StunMessage buildChangePortResponse() {
        return MESSAGE_CHANGE_PORT_RES;
    }

    public static StunMessage buildMappAddressRequest() {
        return MESSAGE_MAPPED_ADDRES_REQ;
    }

    public static StunMessage buildMappAddressResponse(AddressInfo addressInfo) {
        return new StunMessage(StunMsgType.MAPPED_ADDRES_RES,addressInfo);
    }
}
