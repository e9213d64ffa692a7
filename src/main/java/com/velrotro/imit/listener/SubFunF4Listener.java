package com.velrotro.imit.listener;

/** Told by RecordManager, on every frame, whether the RCD F4 setting changed. */
public interface SubFunF4Listener {
	void setsubFunF4Change(boolean subChange);
}
