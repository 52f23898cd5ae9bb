/*
 * Gives fragments one bus, fetched lazily from BusProvider and kept, log output gated by the
 * subclass's isLogEnabled, and helpers that check the fragment is still attached and turn an
 * exception's stack trace into text.
 */
package org.fs.letsgo.core;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.fs.letsgo.util.BusProvider;

/**
 * Fragment base that runs initialize() in onCreate and keeps the bus registered only while started.
 */
public abstract class BaseFragment extends Fragment {

    private ApplicationBus bus;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate and before onCreateView, so subclasses must not touch views
        // here.
        initialize();
    }

    public void onStart(){
        super.onStart();
        // Paired with the unregister in onStop, so events arrive only between start and stop.
        getBus().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        getBus().unregister(this);
    }

    protected void log(String message) {
        log(Log.DEBUG, message);
    }

    protected void log(int priority, String message) {
        if (isLogEnabled()){
            Log.println(priority, getLogTag(), message);
        }
    }

    protected abstract boolean isLogEnabled();
    protected abstract String getLogTag();
    protected abstract void initialize();

    public ApplicationBus getBus() {
        if (bus == null) {
            bus = BusProvider.getInstance();
        }
        return bus;
    }

    protected boolean isFragmentReady() {
        // A finishing activity counts as not ready, so delayed callbacks can skip their work.
        return isAdded() && getActivity() != null && !getActivity().isFinishing();
    }

    protected String getStackTrace(Exception e) {
        // Gives the full printed trace, causes included, as a string.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        return sw.toString();
    }
}
