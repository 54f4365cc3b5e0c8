/*
 * Process-wide volatile statics holding the registration response and the ping task. Other classes
 * read them directly and they stay null until assigned.
 */
package com.vivo.nat.client.util;

import com.vivo.nat.client.heartbeat.PingTask;
import com.vivo.nat.core.model.dispatcher.RegistResponse;

public class ClientContext
{

    public volatile static RegistResponse registResponse;
    public volatile static PingTask pingTask;


}
