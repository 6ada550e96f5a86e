/*
 * Single no-argument callback telling the implementer to refresh its UI.
 */
package com.dorrerex.prayer.interfaces;

public interface RefreshUIListener
{
    public void refreshUI();
}
