/*
 * Base for non-UI helpers, providing logging that prints only when the subclass enables it, under
 * the subclass's tag.
 */
package org.fs.letsgo.core;

import android.util.Log;

public abstract class BaseObject {

    public BaseObject(){
    }

    protected void log(String message) {
        log(Log.DEBUG, message);
    }

    protected void log(int priority, String message){
        if (isLogEnabled()){
            Log.println(priority, getLogTag(), message);
        }
    }

    protected abstract boolean isLogEnabled();
    protected abstract String getLogTag();
}
