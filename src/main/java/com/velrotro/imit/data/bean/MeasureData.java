/*
 * A plain holder that MeasureDataDaoManager fills from, or writes to, one measure_data row, field
 * for field; it has no logic of its own.
 */
package com.velrotro.imit.data.bean;

/**
 * One recorded reading: its name ("Data" + number), function, parameters, result and time,
 * stored under the record it was saved with.
 */
public class MeasureData {

	/**
	 * Row id, zero until MeasureDataDaoManager.insert sets it from the database.
	 */
	private int id;
	/**
	 * The _id of the owning record_data row; MeasureDataDaoManager.save overwrites it with the
	 * record being saved.
	 */
	private int recordId;
	/**
	 * Rows whose name is null are removed by MeasureDataDaoManager.deleteByNameIsNull.
	 */
	private String data_Name;
	private String function;
	private String parameters;
	private String result;
	private String dateTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getRecordId() {
		return recordId;
	}

	public void setRecordId(int recordId) {
		this.recordId = recordId;
	}

	public String getData_Name() {
		return data_Name;
	}

	public void setData_Name(String data_Name) {
		this.data_Name = data_Name;
	}

	public String getFunction() {
		return function;
	}

	public void setFunction(String function) {
		this.function = function;
	}

	public String getParameters() {
		return parameters;
	}

	public void setParameters(String parameters) {
		this.parameters = parameters;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}
}
