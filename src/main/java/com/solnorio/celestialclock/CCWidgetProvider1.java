/*
 * Widget provider that takes all its behavior from CCWidgetProviderBase.
 */
package com.solnorio.celestialclock;

public class CCWidgetProvider1 extends CCWidgetProviderBase 
{
}
