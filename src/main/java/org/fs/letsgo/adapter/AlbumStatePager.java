/*
 * Supplies a fragment pager with one AlbumItemFragment per Photo. Each page is built from the list
 * passed in, and the list's size sets the page count.
 */
package org.fs.letsgo.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

import org.fs.letsgo.core.BasePagerStateAdapter;
import org.fs.letsgo.fragment.AlbumItemFragment;
import org.fs.letsgo.model.Photo;

public class AlbumStatePager extends BasePagerStateAdapter<Photo> {
	
	private List<Photo> dataSet = null;
	
	public AlbumStatePager(FragmentManager fm, List<Photo> dataSet) {
		super(fm, dataSet);
		this.dataSet = dataSet;
	}

	@Override
	protected boolean isLogEnabled() {
		return false;
	}

	@Override
	protected String getLogTag() {
		return null;
	}

	/**
	 * Creates a new fragment on every call and hands it the photo at that index, so the position
	 * must lie within the list.
	 */
	@Override
	public Fragment getItem(int position) {
		AlbumItemFragment albumItemFragment = new AlbumItemFragment();
		Photo photo = this.dataSet.get(position);
		albumItemFragment.setPhoto(photo);
		return albumItemFragment;
	}

	@Override
	public int getCount() {
		return this.dataSet.size();
	}
}
