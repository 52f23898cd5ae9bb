package org.fs.android.push.backbone;

/**
 * Base for the push library's non-UI helpers; the log members come from the letsgo BaseObject.
 */
public abstract class BaseObject extends org.fs.letsgo.core.BaseObject {
}
