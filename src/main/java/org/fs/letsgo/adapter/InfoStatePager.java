/*
 * Pages through a list of drawable resource ids. Each page is an InfoFragment that gets its id
 * from its argument bundle. Logging is enabled under the class name.
 */
package org.fs.letsgo.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

import org.fs.letsgo.core.BasePagerStateAdapter;
import org.fs.letsgo.fragment.InfoFragment;

public class InfoStatePager extends BasePagerStateAdapter<Integer> {
	public InfoStatePager(FragmentManager fm, List<Integer> dataSet) {
		super(fm, dataSet);
	}

	@Override
	protected boolean isLogEnabled() {
		return true;
	}

	@Override
	protected String getLogTag() {
		return InfoStatePager.class.getSimpleName();
	}

	/**
	 * The id travels under the key 'bundle.info.res.int', so code reading these arguments has to
	 * use the same key.
	 */
	@Override
	public Fragment getItem(int position) {
		InfoFragment infoFragment = new InfoFragment();
		int drawableId = this.dataSet.get(position);
		Bundle args = new Bundle();
		args.putInt("bundle.info.res.int", drawableId);
		infoFragment.setArguments(args);
		return infoFragment;
	}

	@Override
	public int getCount() {
		return this.dataSet.size();
	}
}
