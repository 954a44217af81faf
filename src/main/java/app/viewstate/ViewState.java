/*
 * Common read-only view of a module's state: name, room, icon, type, status text, last update
 * time, and availability, lock and connection flags.
 */
package app.viewstate;

public interface ViewState {

  long getLastUpdateTime();

  String getName();

  String getRoom();

  String getIconName();

  String getTypeName();

  boolean isAvailable();

  boolean isLocked();

  boolean isConnected();

  String getStatusText();
}
