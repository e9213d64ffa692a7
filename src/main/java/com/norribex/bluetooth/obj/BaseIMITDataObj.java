package com.norribex.bluetooth.obj;

/** Base of the decoded meter data objects; it holds nothing. */
public class BaseIMITDataObj {
}
