/*
 * Declares no fields or methods, so an instance carries nothing but its type.
 */
package com.mobile.btyouxi.bean;

public class QuestLogin {
}
