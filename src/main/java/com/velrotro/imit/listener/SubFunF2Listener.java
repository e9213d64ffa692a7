package com.velrotro.imit.listener;

/** Told by RecordManager, on every frame, whether the RCD F2 setting changed. */
public interface SubFunF2Listener {
	void setsubFunF2Change(boolean subChange);
}
