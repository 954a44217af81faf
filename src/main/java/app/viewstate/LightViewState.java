/*
 * Immutable view state for a dimmable light: shared fields are read from the wrapped
 * SharedModuleViewState, and the light adds a power flag and an integer lightness. withWaiting,
 * withLightness and withPowerOn rebuild through copyWithDefaults, where each set mask bit keeps
 * the current field. create null-checks the module and shared state before constructing.
 */
package app.viewstate;

import app.module.DimmerModule;
import kotlin.jvm.internal.Intrinsics;

public final class LightViewState implements ViewState {

  private final DimmerModule module;
  private final SharedModuleViewState sharedState;
  private final boolean powerOn;
  /**
   * Stored as given; no range is enforced here, so withLightness(250) keeps 250.
   */
  private final int lightness;

  public LightViewState(DimmerModule module,
                        SharedModuleViewState sharedModuleViewState,
                        boolean powerOn,
                        int lightness) {
    Intrinsics.checkNotNullParameter(module, "module");
    Intrinsics.checkNotNullParameter(sharedModuleViewState, "sharedModuleViewState");
    this.module = module;
    this.sharedState = sharedModuleViewState;
    this.powerOn = powerOn;
    this.lightness = lightness;
  }

  @Override
  public String getName() {
    return this.sharedState.getName();
  }

  @Override
  public String getRoom() {
    return this.sharedState.getRoom();
  }

  @Override
  public boolean equals(Object other) {
    if (!this.sharedState.equals(other)) {
      return false;
    } else if (!(other instanceof LightViewState)) {
      return false;
    } else {
      if (this.powerOn != ((LightViewState) other).powerOn) {
        return false;
      } else return this.lightness == ((LightViewState) other).lightness;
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
    // 1369 is 37*37; only shared state, power and lightness feed the hash, not the module.
    int result = 1369 + this.sharedState.hashCode();
    result = 37 * result + Boolean.hashCode(this.powerOn);
    result = 37 * result + Integer.hashCode(this.lightness);
    return result;
  }

  @Override
  public long getLastUpdateTime() {
    return this.sharedState.getLastUpdateTime();
  }

  @Override
  public boolean isLocked() {
    return this.sharedState.isLocked();
  }

  @Override
  public boolean isConnected() {
    return this.sharedState.isConnected();
  }

  @Override
  public String getStatusText() {
    return this.sharedState.getStatusText();
  }

  public final DimmerModule getModule() {
    return this.module;
  }

  public final boolean isPowerOn() {
    return this.powerOn;
  }

  public final int getLightness() {
    return this.lightness;
  }

  // Each set bit of mask replaces the matching argument with this state's current value.
  public static LightViewState copyWithDefaults(LightViewState state,
                                                DimmerModule module,
                                                SharedModuleViewState sharedModuleViewState,
                                                boolean isPowerOn,
                                                int lightness,
                                                int mask,
                                                Object marker) {
    // Bits 1, 2, 4 and 8 keep module, shared state, power and lightness; arguments for kept fields
    // are ignored.
    if ((mask & 1) != 0) {
      module = state.module;
    }
    if ((mask & 2) != 0) {
      sharedModuleViewState = state.sharedState;
    }
    if ((mask & 4) != 0) {
      isPowerOn = state.powerOn;
    }
    if ((mask & 8) != 0) {
      lightness = state.lightness;
    }
    return state.create(module, sharedModuleViewState, isPowerOn, lightness);
  }

  public final LightViewState withWaiting(boolean waiting) {
    SharedModuleViewState tmpSharedState = this.sharedState;
    // Shared state is rebuilt with the new waiting flag and the current time in milliseconds,
    // under mask 223 as in the other view states.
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
    // 13 = 1 + 4 + 8 leaves bit 2 clear, so only the shared state changes and power and lightness
    // are kept.
    return copyWithDefaults(this, null, tmpSharedState, false, 0, 13, null);
  }

  public final LightViewState withLightness(int lightnessPercentage) {
    // 7 = 1 + 2 + 4 leaves bit 8 clear, so only the lightness is replaced. The power flag keeps
    // its value, so dimming does not turn the light on.
    return copyWithDefaults(this, null, null, false, lightnessPercentage, 7, null);
  }

  public final LightViewState withPowerOn(boolean isPowerOn) {
    // 11 = 1 + 2 + 8 leaves bit 4 clear, so only the power flag is replaced and the last lightness
    // survives a power toggle.
    return copyWithDefaults(this, null, null, isPowerOn, 0, 11, null);
  }

  public final LightViewState create(DimmerModule module,
                                     SharedModuleViewState sharedModuleViewState,
                                     boolean isPowerOn,
                                     int lightness) {
    Intrinsics.checkNotNullParameter(module, "module");
    Intrinsics.checkNotNullParameter(sharedModuleViewState, "sharedModuleViewState");
    return new LightViewState(module, sharedModuleViewState, isPowerOn, lightness);
  }

  @Override
  public String toString() {
    return "LightViewState(module=" + this.module + ", sharedModuleViewState=" + this.sharedState + ", isPowerOn=" + this.powerOn + ", lightness=" + this.lightness + ")";
  }
}
