/*
 * Implemented by NetConnectTask, which stores all three values so they can be read later.
 */
package com.vivo.libs.net;

/**
 * Result of a NetConnectClient request: connStatus is 300 with the body as content, or one of the
 * error codes 201-207; httpCode is the status of a non-200 answer (205), else 0.
 */
public interface NetConnectResponse {
    void response(NetConnectClient client, int connStatus, int httpCode, String content);
}
