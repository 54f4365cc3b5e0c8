/*
 * Subclasses turn a body string into an object, which callers cast to the type they expect.
 */
package com.vivo.libs.net;

/**
 * Turns the body of an answer into an object.
 */
public abstract class ParserFactory {
    public abstract Object parseData(String data);
}
