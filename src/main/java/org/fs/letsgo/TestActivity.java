/*
 * Builds its content in code: a ListView made here becomes the whole screen and is filled with
 * numbered sample strings through TestAdapter, while the initialize hook is left empty.
 */
package org.fs.letsgo;

import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.fs.letsgo.adapter.TestAdapter;
import org.fs.letsgo.core.BaseActivity;

/**
 * Developer screen from the menu's "test" entry: a list of sample rows through TestAdapter.
 */
public class TestActivity extends BaseActivity {

	private static final int ROW_COUNT = 20;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView listView = new ListView(this);
		setContentView(listView);
		List<String> rows = new ArrayList<String>();
		// The loop runs from 1 to ROW_COUNT inclusive, which gives the labels "Test row 1" through
		// "Test row 20".
		for (int i = 1; i <= ROW_COUNT; i++) {
			rows.add("Test row " + i);
		}
		listView.setAdapter(new TestAdapter(this, rows));
	}

	@Override
	protected void initialize() {

	}

	@Override
	protected String getLogTag() {
		return TestActivity.class.getSimpleName();
	}

	@Override
	protected boolean isLogEnalbled() {
		return true;
	}
}
