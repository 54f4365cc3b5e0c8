/*
 * Shared abstract parent for this package's parsers; adds nothing to ParserFactory.
 */
package com.vivo.doctors.network;

import com.vivo.libs.net.ParserFactory;

public abstract class BaseParser extends ParserFactory {
}
