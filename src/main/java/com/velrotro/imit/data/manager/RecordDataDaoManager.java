/*
 * Maps RecordData to and from record_data rows through the shared database from MeasureDataDao.
 * Each call fetches the database anew and does its work in one statement, without a transaction.
 * MeasureDataDaoManager stores a record's readings separately, under the id that insert returns.
 */
package com.velrotro.imit.data.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velrotro.imit.data.bean.RecordData;
import com.velrotro.imit.data.dao.MeasureDataDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores and lists the saved records (table record_data).
 */
public class RecordDataDaoManager {

	/**
	 * Eager singleton with no state of its own; every method goes to the shared database.
	 */
	private static RecordDataDaoManager manager = new RecordDataDaoManager();

	private RecordDataDaoManager() {
	}

	public static RecordDataDaoManager getInstance() {
		return manager;
	}

	/**
	 * Stores the record; its new id is set on it and returned.
	 */
	public int insert(RecordData record) {
		// Copied column by column; _id is left out so that SQLite assigns it.
		ContentValues values = new ContentValues();
		values.put(MeasureDataDao.COL_RECORD_NAME, record.getRecordName());
		values.put(MeasureDataDao.COL_COMPANY, record.getCompany());
		values.put(MeasureDataDao.COL_ADDRESS, record.getAddress());
		values.put(MeasureDataDao.COL_OPERATOR, record.getOperator());
		values.put(MeasureDataDao.COL_DATE, record.getDate());
		values.put(MeasureDataDao.COL_START_TIME, record.getStartTime());
		values.put(MeasureDataDao.COL_SERIAL, record.getSerial());
		values.put(MeasureDataDao.COL_SAMPLES, record.getSamples());
		// SQLiteDatabase.insert returns -1 on failure, so the record then gets id -1; the cast to
		// int assumes ids stay within int range.
		int id = (int) MeasureDataDao.getInstance().getDatabase().insert(MeasureDataDao.TABLE_RECORD, null, values);
		record.setId(id);
		return id;
	}

	/**
	 * All records, the last saved first.
	 */
	public List<RecordData> getRecordDatas() {
		List<RecordData> list = new ArrayList<RecordData>();
		SQLiteDatabase db = MeasureDataDao.getInstance().getDatabase();
		// Ordered by _id DESC, and since _id only grows, the newest record comes first, e.g. ids
		// 3, 2, 1.
		Cursor c = db.query(MeasureDataDao.TABLE_RECORD, null, null, null, null, null, MeasureDataDao.COL_ID + " DESC");
		while (c.moveToNext()) {
			RecordData record = new RecordData();
			// With a null projection every column is present, so each getColumnIndex finds its
			// column.
			record.setId(c.getInt(c.getColumnIndex(MeasureDataDao.COL_ID)));
			record.setRecordName(c.getString(c.getColumnIndex(MeasureDataDao.COL_RECORD_NAME)));
			record.setCompany(c.getString(c.getColumnIndex(MeasureDataDao.COL_COMPANY)));
			record.setAddress(c.getString(c.getColumnIndex(MeasureDataDao.COL_ADDRESS)));
			record.setOperator(c.getString(c.getColumnIndex(MeasureDataDao.COL_OPERATOR)));
			record.setDate(c.getString(c.getColumnIndex(MeasureDataDao.COL_DATE)));
			record.setStartTime(c.getString(c.getColumnIndex(MeasureDataDao.COL_START_TIME)));
			record.setSerial(c.getString(c.getColumnIndex(MeasureDataDao.COL_SERIAL)));
			record.setSamples(c.getInt(c.getColumnIndex(MeasureDataDao.COL_SAMPLES)));
			list.add(record);
		}
		c.close();
		return list;
	}

	/**
	 * Deletes the records that have no name.
	 */
	public void deleteByNameIsNull() {
		// Removes record rows only; readings stored under those ids stay in measure_data unless
		// they are deleted separately.
		MeasureDataDao.getInstance().getDatabase().delete(MeasureDataDao.TABLE_RECORD,
				MeasureDataDao.COL_RECORD_NAME + " IS NULL", null);
	}
}
