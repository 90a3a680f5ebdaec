/*
 * Abstract ShareListener with no added members, so a subclass must still implement both callbacks.
 */
package com.mobile.btyouxi.interfaces;

public abstract class ShareRedPacket implements ShareListener{
}
