package com.velrotro.library.console.bean;

/**
 * One decoded frame from the meter, as the console hands it to its data receiver.
 */
public class XReceiveMessage {

	private Object obj;

	public XReceiveMessage(Object obj) {
		this.obj = obj;
	}

	public Object getObj() {
		return obj;
	}
}
