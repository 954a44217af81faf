/*
 * Immutable view state for a gate with power channels. Shared fields are read from the wrapped
 * SharedModuleViewState. The gate adds a second channel's name, description and image name, a
 * per-channel power array and an active-channel count, exposed through MultiChannelViewState.
 * withChannelPowerOn and withWaiting build new instances through copyWithDefaults, whose bit mask
 * marks the fields that keep their current values, before create null-checks and constructs the
 * result.
 */
package app.viewstate;

import app.module.ChannelModule;
import kotlin.collections.CollectionsKt;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import kotlin.jvm.internal.Intrinsics;

public final class GateViewState implements ViewState, MultiChannelViewState {

  private final ChannelModule module;
  private final SharedModuleViewState sharedState;
  private final String secondChannelName;
  private final String secondChannelDescription;
  private final String secondChannelImageName;
  /**
   * Kept and returned as is, with no copy, so callers must not write into it.
   */
  private final boolean[] channelsPowerOnList;
  /**
   * Stored count, not derived from channelsPowerOnList; withChannelPowerOn leaves it unchanged.
   */
  private final int activeChannelsCount;

  /**
   * The three second-channel strings may be null; module, shared state and the power array must
   * not be.
   */
  public GateViewState(ChannelModule module,
                       SharedModuleViewState sharedModuleViewState,
                       String secondChannelName,
                       String secondChannelDescription,
                       String secondChannelImageName,
                       boolean[] channelsPowerList,
                       int activeChannelsCount) {
    Intrinsics.checkNotNullParameter(module, "module");
    Intrinsics.checkNotNullParameter(sharedModuleViewState, "sharedModuleViewState");
    Intrinsics.checkNotNullParameter(channelsPowerList, "channelsPowerOnList");
    this.module = module;
    this.sharedState = sharedModuleViewState;
    this.secondChannelName = secondChannelName;
    this.secondChannelDescription = secondChannelDescription;
    this.secondChannelImageName = secondChannelImageName;
    this.channelsPowerOnList = channelsPowerList;
    this.activeChannelsCount = activeChannelsCount;
  }

  @Override
  public String getName() {
    return this.sharedState.getName();
  }

  public String getRoom() {
    return this.sharedState.getRoom();
  }

  public String getSecondChannelDescription() {
    return this.secondChannelDescription;
  }

  @Override
  public int getActiveChannelsCount() {
    return this.activeChannelsCount;
  }

  @Override
  public boolean[] getChannelsPowerOnList() {
    return this.channelsPowerOnList;
  }

  @Override
  public boolean equals(Object other) {
    if (!this.sharedState.equals(other)) {
      return false;
    } else if (!(other instanceof GateViewState)) {
      return false;
    } else {
      if (!Intrinsics.areEqual(this.getSecondChannelDescription(), ((GateViewState) other).getSecondChannelDescription())) {
        return false;
      } else if (!Intrinsics.areEqual(this.getSecondChannelImageName(), ((GateViewState) other).getSecondChannelImageName())) {
        return false;
      } else if (!Intrinsics.areEqual(this.getSecondChannelName(), ((GateViewState) other).getSecondChannelName())) {
        return false;
      } else if (!Arrays.equals(this.getChannelsPowerOnList(), ((GateViewState) other).getChannelsPowerOnList())) {
        return false;
      } else {
        return this.getActiveChannelsCount() == ((GateViewState) other).getActiveChannelsCount();
      }
    }
  }

  @Override
  public String getIconName() {
    return this.sharedState.getIconName();
  }

  @Override
  public String getTypeName() {
    return this.sharedState.getTypeName();
  }

  @Override
  public boolean isAvailable() {
    return this.sharedState.isAvailable();
  }

  public int hashCode() {
    // Same 37-based scheme as the other view states: null strings add 0, the power array is hashed
    // by content and the module plays no part.
    int result = 1369 + this.sharedState.hashCode();
    String text = this.getSecondChannelDescription();
    result = 37 * result + (text != null ? text.hashCode() : 0);
    text = this.getSecondChannelImageName();
    result = 37 * result + (text != null ? text.hashCode() : 0);
    text = this.getSecondChannelName();
    result = 37 * result + (text != null ? text.hashCode() : 0);
    result = 37 * result + Arrays.hashCode(this.getChannelsPowerOnList());
    result = 37 * result + this.getActiveChannelsCount();
    return result;
  }

  @Override
  public long getLastUpdateTime() {
    return this.sharedState.getLastUpdateTime();
  }

  @Override
  public String getSecondChannelName() {
    return this.secondChannelName;
  }

  @Override
  public boolean isLocked() {
    return this.sharedState.isLocked();
  }

  @Override
  public String getSecondChannelImageName() {
    return this.secondChannelImageName;
  }

  @Override
  public boolean isConnected() {
    return this.sharedState.isConnected();
  }

  @Override
  public String getStatusText() {
    return this.sharedState.getStatusText();
  }

  public ChannelModule getModule() {
    return this.module;
  }

  // Each set bit of mask replaces the matching argument with this state's current value.
  public static GateViewState copyWithDefaults(GateViewState state,
                                               ChannelModule module,
                                               SharedModuleViewState sharedModuleViewState,
                                               String secondChannelName,
                                               String secondChannelDescription,
                                               String secondChannelImageName,
                                               boolean[] channelsPowerOnList,
                                               int activeChannelsCount,
                                               int mask,
                                               Object marker) {
    // Bits 1, 2, 4, 8, 16, 32 and 64 keep module, shared state, second name, description, image
    // name, power array and active count, in that order. Arguments for kept fields are ignored,
    // which is why callers pass null and 0 for them.
    if ((mask & 1) != 0) {
      module = state.getModule();
    }
    if ((mask & 2) != 0) {
      sharedModuleViewState = state.sharedState;
    }
    if ((mask & 4) != 0) {
      secondChannelName = state.getSecondChannelName();
    }
    if ((mask & 8) != 0) {
      secondChannelDescription = state.getSecondChannelDescription();
    }
    if ((mask & 16) != 0) {
      secondChannelImageName = state.getSecondChannelImageName();
    }
    if ((mask & 32) != 0) {
      channelsPowerOnList = state.getChannelsPowerOnList();
    }
    if ((mask & 64) != 0) {
      activeChannelsCount = state.getActiveChannelsCount();
    }

    return state.create(module, sharedModuleViewState, secondChannelName, secondChannelDescription, secondChannelImageName, channelsPowerOnList, activeChannelsCount);
  }

  /**
   * Channels are numbered from 0; an index outside the array changes nothing and throws nothing.
   */
  public final GateViewState withChannelPowerOn(int channelNumber, boolean channelPowerOn) {
    boolean[] channels = this.getChannelsPowerOnList();
    // Fills a fresh collection rather than writing into the current array, so this state stays
    // unchanged; for example [true, false, true] with channel 1 set on gives [true, true, true].
    Collection<Boolean> updatedChannels = new ArrayList<>(channels.length);
    int index = 0;
    for (boolean channelOn : channels) {
      int nextIndex = index + 1;
      if (index == channelNumber) {
        channelOn = channelPowerOn;
      }
      updatedChannels.add(channelOn);
      index = nextIndex;
    }
    // 95 = 1 + 2 + 4 + 8 + 16 + 64 leaves bit 32 clear, so only the power array is replaced and
    // the active count stays as stored.
    return copyWithDefaults(this, null, null, null, null, null, CollectionsKt.toBooleanArray(updatedChannels), 0, 95, null);
  }

  public final GateViewState withWaiting(boolean waiting) {
    SharedModuleViewState tmpSharedState = this.sharedState;
    // Same shared-state rebuild as in the other view states: new waiting flag and the current time
    // in milliseconds under mask 223.
    tmpSharedState = SharedModuleViewState.copy$default(
      tmpSharedState,
      null,
      null,
      null,
      null,
      null,
      waiting,
      false,
      false,
      System.currentTimeMillis(),
      223,
      null
    );
    // 125 = 1 + 4 + 8 + 16 + 32 + 64 leaves bit 2 clear, so only the shared state is replaced.
    return copyWithDefaults(this, null, tmpSharedState, null, null, null, null, 0, 125, null);
  }

  public final GateViewState create(ChannelModule module,
                                    SharedModuleViewState sharedModuleViewState,
                                    String secondChannelName,
                                    String secondChannelDescription,
                                    String secondChannelImageName,
                                    boolean[] channelsPowerOnList,
                                    int activeChannelsCount) {
    Intrinsics.checkNotNullParameter(module, "module");
    Intrinsics.checkNotNullParameter(sharedModuleViewState, "sharedModuleViewState");
    // Only the array is checked among the channel data; null second-channel strings pass through.
    Intrinsics.checkNotNullParameter(channelsPowerOnList, "channelsPowerOnList");
    return new GateViewState(module, sharedModuleViewState, secondChannelName, secondChannelDescription, secondChannelImageName, channelsPowerOnList, activeChannelsCount);
  }

  @Override
  public String toString() {
    // Power flags are printed by content through Arrays.toString.
    return "GateViewState(module=" + this.getModule() + ", sharedModuleViewState=" + this.sharedState + ", secondChannelName=" + this.getSecondChannelName() + ", secondChannelDescription=" + this.getSecondChannelDescription() + ", secondChannelImageName=" + this.getSecondChannelImageName() + ", channelsPowerOnList=" + Arrays.toString(this.getChannelsPowerOnList()) + ", activeChannelsCount=" + this.getActiveChannelsCount() + ")";
  }
}
