package com.velrotro.imit.listener;

/** Told by RecordManager, on every frame, whether the RCD sub-function (F1 key) changed. */
public interface SubFunListener {
	void setsubFunF1Change(boolean subChange);
}
