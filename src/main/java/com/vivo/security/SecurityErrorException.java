/*
 * Checked exception carrying an integer error code beside the optional message.
 */
package com.vivo.security;

import java.io.PrintStream;
import java.io.PrintWriter;

public class SecurityErrorException
  extends Exception
{
  private int errorCode;
  
  public SecurityErrorException(int errorCode)
  {
    this.errorCode = errorCode;
  }
  
  public SecurityErrorException(String message, int errorCode)
  {
    super(message);
    this.errorCode = errorCode;
  }
  
  public int getErrorCode()
  {
    return this.errorCode;
  }
  
  /**
   * Both printStackTrace overrides write an ErrorCode = N line before the usual trace, for example
   * ErrorCode = 503 when SecurityCodec finds the SDK not ready.
   */
  public void printStackTrace(PrintStream stream)
  {
    stream.println("ErrorCode = " + getErrorCode());
    super.printStackTrace(stream);
  }
  
  public void printStackTrace(PrintWriter writer)
  {
    writer.println("ErrorCode = " + getErrorCode());
    super.printStackTrace(writer);
  }
}
