package com.velrotro.imit.data.listener;

/** Slot in RecordManager for a listener of the measurement list; nothing calls a member of it. */
public interface ImitListViewUpdateListener {
}
