package com.norribex.bluetooth.obj;

/**
 * None comes first, so ordinal 0 means no measurement mode.
 */
public enum DataObjMode {
    None,
    EARTH,/*Earth*/
    INSULATION,/*Insulation*/
    LOW_OHM,/*Low Ohm*/
    VOLTAGE,/*Voltage*/
    LOOP_PFC,/*Loop Impedance&PFC*/
    RCD,/*RCD*/
    RCD_AUTO,/*RCD AUTO*/
}
