/*
 * Declares the single id accessor that notification data objects must provide.
 */
package com.pc.child.interfaces;

public interface NotificationData {
    public int getId();
}
