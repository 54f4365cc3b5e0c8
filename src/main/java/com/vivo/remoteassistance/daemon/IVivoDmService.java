/*
 * Binder interface type that the shell daemon client class implements; it declares no methods of
 * its own.
 */
package com.vivo.remoteassistance.daemon;

import android.os.IInterface;

public interface IVivoDmService extends IInterface {

}
