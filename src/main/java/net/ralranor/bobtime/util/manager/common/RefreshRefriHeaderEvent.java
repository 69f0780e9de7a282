/*
 * Event type with no fields; an instance carries meaning only through its class.
 */
package net.ralranor.bobtime.util.manager.common;

public class RefreshRefriHeaderEvent {
    public RefreshRefriHeaderEvent() {
    }
}
