package com.velrotro.imit.data.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velrotro.imit.data.bean.MeasureData;
import com.velrotro.imit.data.dao.MeasureDataDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores and lists the recorded readings (table measure_data), each under its record's id.
 */
public class MeasureDataDaoManager {

	private static MeasureDataDaoManager manager = new MeasureDataDaoManager();

	private MeasureDataDaoManager() {
	}

	public static MeasureDataDaoManager getInstance() {
		return manager;
	}

	/**
	 * Stores the reading under its recordId; its new id is set on it and returned.
	 */
	public int insert(MeasureData data) {
		ContentValues values = new ContentValues();
		values.put(MeasureDataDao.COL_RECORD_ID, data.getRecordId());
		values.put(MeasureDataDao.COL_DATA_NAME, data.getData_Name());
		values.put(MeasureDataDao.COL_FUNCTION, data.getFunction());
		values.put(MeasureDataDao.COL_PARAMETERS, data.getParameters());
		values.put(MeasureDataDao.COL_RESULT, data.getResult());
		values.put(MeasureDataDao.COL_DATE_TIME, data.getDateTime());
		int id = (int) MeasureDataDao.getInstance().getDatabase().insert(MeasureDataDao.TABLE_MEASURE, null, values);
		data.setId(id);
		return id;
	}

	/**
	 * Stores the readings under the record, in list order, in one transaction.
	 */
	public void save(int recordId, List<MeasureData> datas) {
		SQLiteDatabase db = MeasureDataDao.getInstance().getDatabase();
		db.beginTransaction();
		try {
			for (MeasureData data : datas) {
				data.setRecordId(recordId);
				insert(data);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The readings of one record, in the order they were stored.
	 */
	public List<MeasureData> getMeasureDatas(int recordId) {
		List<MeasureData> list = new ArrayList<MeasureData>();
		SQLiteDatabase db = MeasureDataDao.getInstance().getDatabase();
		Cursor c = db.query(MeasureDataDao.TABLE_MEASURE, null, MeasureDataDao.COL_RECORD_ID + " = ?",
				new String[] { String.valueOf(recordId) }, null, null, MeasureDataDao.COL_ID + " ASC");
		while (c.moveToNext()) {
			MeasureData data = new MeasureData();
			data.setId(c.getInt(c.getColumnIndex(MeasureDataDao.COL_ID)));
			data.setRecordId(c.getInt(c.getColumnIndex(MeasureDataDao.COL_RECORD_ID)));
			data.setData_Name(c.getString(c.getColumnIndex(MeasureDataDao.COL_DATA_NAME)));
			data.setFunction(c.getString(c.getColumnIndex(MeasureDataDao.COL_FUNCTION)));
			data.setParameters(c.getString(c.getColumnIndex(MeasureDataDao.COL_PARAMETERS)));
			data.setResult(c.getString(c.getColumnIndex(MeasureDataDao.COL_RESULT)));
			data.setDateTime(c.getString(c.getColumnIndex(MeasureDataDao.COL_DATE_TIME)));
			list.add(data);
		}
		c.close();
		return list;
	}

	/**
	 * Deletes the readings that have no name.
	 */
	public void deleteByNameIsNull() {
		MeasureDataDao.getInstance().getDatabase().delete(MeasureDataDao.TABLE_MEASURE,
				MeasureDataDao.COL_DATA_NAME + " IS NULL", null);
	}
}
