/*
 * Marks a request type as a DataEmitter, adding no members of its own.
 */
package com.net.async.request;

import com.net.async.DataEmitter;

public interface Request extends DataEmitter {
}
