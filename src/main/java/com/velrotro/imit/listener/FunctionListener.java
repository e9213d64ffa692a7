package com.velrotro.imit.listener;

/** Told by RecordManager, on every frame, whether the meter's function changed. */
public interface FunctionListener {
	void functionChange(Boolean funChange);
}
