package com.vivo.base.flags;

/**
 * Posted when the NAT ping fails; subscribers of PlaceholderBase receive it.
 */
public class PingFailedEvent extends PlaceholderBase {
}
