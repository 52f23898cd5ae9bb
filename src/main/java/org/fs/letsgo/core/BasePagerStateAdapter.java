/*
 * Fragment pager adapter base that holds a data list for subclasses and logs only when the
 * subclass enables it.
 */
package org.fs.letsgo.core;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import java.util.List;

public abstract class BasePagerStateAdapter<T> extends FragmentPagerAdapter
{
    protected List<T> dataSet = null;

    /**
     * Private, so every instance is created through the public constructor and receives a data
     * set.
     */
    private BasePagerStateAdapter(final FragmentManager fm)
    {
        super(fm);
    }

    public BasePagerStateAdapter(final FragmentManager fm, final List<T> dataSet)
    {
        this(fm);
        setDataSet(dataSet);
    }

    protected void setDataSet(final List<T> dataSet)
    {
        // Keeps the caller's list reference rather than a copy, and does not ask the pager to
        // refresh.
        this.dataSet = dataSet;
    }

    protected List<T> getDataSet()
    {
        return dataSet;
    }

    protected void log(String message)
    {
        log(Log.DEBUG, message);
    }

    protected void log(int priority, String message)
    {
        if (isLogEnabled())
        {
            Log.println(priority, getLogTag(), message);
        }
    }

    protected abstract boolean isLogEnabled();
    protected abstract String getLogTag();
}
