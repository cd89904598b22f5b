/*
 * Mutable holder whose socket field activeTestThread replaces in place on reconnect.
 */
package com.ut.smgp.api.structure;

import java.net.Socket;

/**
 * socket结构
 */
public class socketStruct {
  public Socket socket;
  public int seq;
  public int status;
}
