/*
 * Adds to ViewState the per-channel power flags, an active-channel count and a second channel's
 * name, description and image name.
 */
package app.viewstate;

public interface MultiChannelViewState extends ViewState {

  int getActiveChannelsCount();

  boolean[] getChannelsPowerOnList();

  String getSecondChannelName();

  String getSecondChannelDescription();

  String getSecondChannelImageName();
}
