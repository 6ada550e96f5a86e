/*
 * Two callbacks, one each for bottom and top over-scroll.
 */
package com.dorrerex.prayer.interfaces;

public interface  OnOverScrollListener
{
    public void onOverScrolledBottom();
    public void onOverScrolledTop();
}
