package com.velrotro.library.console.bean;

/**
 * A report on the console's connection, passed to DataReceiverListener.connectionReport.
 */
public class XConnectionMessage {
}
