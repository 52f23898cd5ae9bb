/*
 * Declares an empty class with no fields or methods; only its type distinguishes it.
 */
package org.fs.letsgo.event;

public class LoadMessageEvent {
}
