/*
 * Checks the storage rules of the record and reading managers and the save screen's check on the
 * record name, under Robolectric. The first two tests store records and readings through the two
 * singleton managers, then read them back by record id or as the full record list. The third
 * builds the save screen with extras and a static reading list, clicks save with a blank name, and
 * checks the toast, that the screen stays open and that no record is stored.
 */
package com.velrotro.imit.data.manager;

import android.content.Intent;
import android.widget.EditText;

import com.velrotro.imit.activity.main.MeterMainActivity;
import com.velrotro.imit.activity.main.SaveRecordActivity;
import com.velrotro.imit.data.bean.MeasureData;
import com.velrotro.imit.data.bean.RecordData;
import com.velrotro.imitble.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The storage rules of records and their readings, and the save screen's refusal of an empty name. */
@RunWith(RobolectricTestRunner.class)
public class RecordDaoRulesTest {

	private final RecordDataDaoManager records = RecordDataDaoManager.getInstance();
	private final MeasureDataDaoManager measures = MeasureDataDaoManager.getInstance();

	@Test
	public void readingsStayWithTheirRecordInStoredOrder() {
		// insert returns the new record's id, which is then the key that save, insert and
		// getMeasureDatas use to tie readings to this record.
		int a = records.insert(record("Board A", 3));
		int b = records.insert(record("Board B", 1));
		measures.save(a, rows("Data1", "Data2"));
		measures.save(b, rows("Data1"));
		// Data3 is added on its own after the batch save; its record id must be set by hand, and
		// the test expects it to be read back after Data1 and Data2.
		MeasureData late = rows("Data3").get(0);
		late.setRecordId(a);
		measures.insert(late);

		assertEquals(Arrays.asList("Data1", "Data2", "Data3"), names(measures.getMeasureDatas(a)));
		assertEquals(Arrays.asList("Data1"), names(measures.getMeasureDatas(b)));
		// With two records the later-inserted Board B is expected first, and record A keeps its id
		// and its sample count of 3.
		List<RecordData> all = records.getRecordDatas();
		assertEquals(2, all.size());
		assertEquals("Board B", all.get(0).getRecordName());
		assertEquals(a, all.get(1).getId());
		assertEquals(3, all.get(1).getSamples());
	}

	@Test
	public void namelessRecordsAndReadingsArePurged() {
		int kept = records.insert(record("Kept", 1));
		// A record with a null name and zero samples, which the purge below is expected to remove.
		records.insert(record(null, 0));
		// The second reading gets a null name, so the purge below is expected to drop it and keep
		// Data1.
		List<MeasureData> list = rows("Data1", null);
		measures.save(kept, list);

		measures.deleteByNameIsNull();
		records.deleteByNameIsNull();

		assertEquals(Arrays.asList("Data1"), names(measures.getMeasureDatas(kept)));
		List<RecordData> all = records.getRecordDatas();
		assertEquals(1, all.size());
		assertEquals("Kept", all.get(0).getRecordName());
	}

	@Test
	public void emptyRecordNameIsRefused() {
		// The static list is filled before the activity is built, to match the two readings named
		// in the extras.
		MeterMainActivity.measureDatasList = rows("Data1", "Data2");
		Intent intent = new Intent().putExtra("measure_size", "2").putExtra("start_time", "2024-05-06 10:00:00")
				.putExtra("size", 2);
		SaveRecordActivity save = Robolectric.buildActivity(SaveRecordActivity.class, intent).setup().get();
		((EditText) save.findViewById(R.id.save_record_name)).setText("   ");
		((EditText) save.findViewById(R.id.save_company)).setText("ACME");
		// The name field holds only spaces; the test expects it to count as empty even though the
		// company field is filled.
		save.findViewById(R.id.save_record_btn).performClick();

		assertEquals(save.getString(R.string.record_name_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(save.isFinishing());
		// Refusing the name must also skip storage, so the record list stays empty.
		assertTrue(records.getRecordDatas().isEmpty());
	}

	/**
	 * Sets only the name and sample count; a null name is passed through unchanged.
	 */
	private static RecordData record(String name, int samples) {
		RecordData r = new RecordData();
		r.setRecordName(name);
		r.setSamples(samples);
		return r;
	}

	/**
	 * Every reading gets the function EARTH and its name as given, null included; no names give an
	 * empty list.
	 */
	private static List<MeasureData> rows(String... names) {
		List<MeasureData> list = new ArrayList<MeasureData>();
		for (String name : names) {
			MeasureData m = new MeasureData();
			m.setData_Name(name);
			m.setFunction("EARTH");
			list.add(m);
		}
		return list;
	}

	/**
	 * Keeps list order, so the assertEquals calls above check order as well as content.
	 */
	private static List<String> names(List<MeasureData> list) {
		List<String> names = new ArrayList<String>();
		for (MeasureData m : list) {
			names.add(m.getData_Name());
		}
		return names;
	}
}
