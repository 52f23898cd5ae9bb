/*
 * Empty event with no data, posted on the bus after the settings screen's profile fetch ends.
 */
package org.fs.letsgo.event;

public class LoadProfileEvent {
}
