package com.velrotro.library.console.bean;

/**
 * A report on data sent through the console, passed to DataReceiverListener.dataSendReport.
 */
public class XSendMessage {
}
