/*
 * Callback that receives a latitude and longitude pair on click.
 */
package com.dorrerex.prayer.interfaces;

public interface OnMarkerIndexClickListener
{
    void onClick(double latitude, double longitude);
}
