/*
 * Stand-in for the service package's update callback interface, which the wrapper implements with
 * a proxy; it has the callback of the library's T2OReaderCallBack.
 */
package com.telpo.tps550.api.idcard;

public interface T2OReaderCallBack extends com.common.apiutil.idcard.T2OReaderCallBack {
}
