package org.fs.android.push.model;

/**
 * Makes the letsgo JSON getters reachable by their simple name from this package.
 */
public class JsonUtility extends org.fs.letsgo.util.JsonUtility {
}
