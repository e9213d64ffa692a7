package com.velrotro.library.console.listener;

import com.velrotro.library.console.bean.XConnectionMessage;
import com.velrotro.library.console.bean.XReceiveMessage;
import com.velrotro.library.console.bean.XSendMessage;

/**
 * Receives what the console's reading session reports: each decoded frame, and the connection
 * and send reports.
 */
public interface DataReceiverListener {

	public void connectionReport(XConnectionMessage connectionMessage);

	public void dataReceive(XReceiveMessage receiveMessage);

	public void dataSendReport(XSendMessage sendMessage);
}
