package com.velrotro.imit.listener;

/** Told whether one of the meter's flags changed. */
public interface FlagListener {
	void flagChange(Boolean flagChange);
}
