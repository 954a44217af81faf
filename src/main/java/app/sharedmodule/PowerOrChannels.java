/*
 * Carries either a power flag or a list of channel view states, chosen by which constructor runs;
 * the part not set stays false or null.
 */
package app.sharedmodule;

import app.viewstate.ViewState;

import java.util.List;

public class PowerOrChannels {

  private boolean powerOn;
  private List<ViewState> channels;

  public PowerOrChannels(final Boolean powerOn) {
    // Unboxing a null Boolean here throws NullPointerException.
    this.powerOn = powerOn;
  }

  public Boolean getPowerOn() {
    return powerOn;
  }

  public List<ViewState> getChannels() {
    return channels;
  }

  public PowerOrChannels(final List<ViewState> channels) {
    this.channels = channels;
  }
}
