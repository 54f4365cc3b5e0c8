/*
 * Process-wide singleton that SecurityCodec asks, before each encode or decode, whether the SDK is
 * ready; readiness needs both a non-null securityConfig and the inited flag set.
 */
package com.vivo.security;

import com.vivo.security.log.LibLogger;

 public class MobileAgentManager {
  private static volatile MobileAgentManager instance;
  private SecurityConfig securityConfig = null;
  private boolean inited = false;

  private MobileAgentManager() {
  }

  /**
   * Double-checked locking; the volatile field lets threads that skip the lock see a fully
   * constructed instance.
   */
  static MobileAgentManager getInstance() {
    if (instance == null) {
      synchronized (MobileAgentManager.class) {
        if (instance == null) {
          instance = new MobileAgentManager();
        }
      }
    }
    return instance;
  }

  boolean checkInited() {
    if (this.securityConfig == null) {
      LibLogger.logWarn("MobileAgentManager", "checkInited SecuritySDK is not inited!");
      return false;
    }

    if (!this.inited) {
      LibLogger.logWarn("MobileAgentManager", "checkInited SecuritySDK init failed!");
      return false;
    }
    return true;
  }

}
