/*
 * Stand-in for com.tutk.IOTC.St_SInfo of the TUTK P2P library (IOTC session information). The
 * app only creates one; nothing fills or reads it.
 */
package com.tutk.IOTC;

/**
 * Has no fields in this stub, unlike the library's St_SInfo, which carries session details such as
 * Mode and UID.
 */
public class St_SInfo {
}
