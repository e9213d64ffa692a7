/*
 * A plain holder that RecordDataDaoManager writes to and reads from one record_data row; it is
 * Serializable so that RightFragment can pass the whole record as an Intent extra.
 */
package com.velrotro.imit.data.bean;

import java.io.Serializable;

/**
 * A saved recording: the names typed on the save screen, its date and start time and the number
 * of readings (samples) stored under it.
 */
public class RecordData implements Serializable {

	/**
	 * Fixed version tag for Java serialization; changing it makes records serialized under the old
	 * value fail to read back.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Row id, zero until RecordDataDaoManager.insert sets it; RightFragment passes it on as the
	 * record_Id extra.
	 */
	private int id;
	/**
	 * A record whose name is null is removed by RecordDataDaoManager.deleteByNameIsNull.
	 */
	private String recordName;
	private String company;
	private String address;
	private String operator;
	/**
	 * RightFragment shows this date and startTime joined by one space.
	 */
	private String date;
	private String startTime;
	private String serial;
	/**
	 * Stored and read back as given; RecordDataDaoManager does not count the readings to set it.
	 */
	private int samples;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getRecordName() {
		return recordName;
	}

	public void setRecordName(String recordName) {
		this.recordName = recordName;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public int getSamples() {
		return samples;
	}

	public void setSamples(int samples) {
		this.samples = samples;
	}
}
