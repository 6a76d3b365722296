// Stands in for FlycoTabLayout (com.flyco.tablayout.listener.CustomTabEntity): one tab's title.
package com.flyco.tablayout.listener;

public interface CustomTabEntity {
    String getTabTitle();
}
