package com.mobile.btyouxi.bean;

/**
 * EventBus event: the network changed.
 */
public class ConnectivityChange {
}
