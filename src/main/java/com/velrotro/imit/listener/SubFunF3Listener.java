package com.velrotro.imit.listener;

/** Told by RecordManager, on every frame, whether the RCD F3 setting changed. */
public interface SubFunF3Listener {
	void setsubFunF3Change(boolean subChange);
}
