/*
 * Immutable view state for a plug: shared fields are read from the wrapped SharedModuleViewState,
 * and the plug adds a single power flag. withWaiting and withPowerOn go through copyWithDefaults,
 * where each set mask bit keeps the current field. create null-checks the module and shared state
 * before building the copy.
 */
package app.viewstate;

import app.module.SpectrumModule;
import kotlin.jvm.internal.Intrinsics;

public final class PlugViewState implements ViewState {

  private final SpectrumModule module;
  private final SharedModuleViewState sharedState;
  private final boolean powerOn;

  public PlugViewState(SpectrumModule module,
                       SharedModuleViewState sharedModuleViewState,
                       boolean powerOn) {
    Intrinsics.checkNotNullParameter(module, "module");
    Intrinsics.checkNotNullParameter(sharedModuleViewState, "sharedModuleViewState");
    this.module = module;
    this.sharedState = sharedModuleViewState;
    this.powerOn = powerOn;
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
    } else if (!(other instanceof PlugViewState)) {
      return false;
    } else {
      return this.powerOn == ((PlugViewState) other).powerOn;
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
    // 1369 is 37*37; only shared state and power feed the hash, not the module.
    int result = 1369 + this.sharedState.hashCode();
    result = 37 * result + Boolean.hashCode(this.powerOn);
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

  public final SpectrumModule getModule() {
    return this.module;
  }

  public final boolean isPowerOn() {
    return this.powerOn;
  }

  // Each set bit of mask replaces the matching argument with this state's current value.
  public static PlugViewState copyWithDefaults(PlugViewState state,
                                               SpectrumModule module,
                                               SharedModuleViewState sharedModuleViewState,
                                               boolean isPowerOn,
                                               int mask,
                                               Object marker) {
    // Bits 1, 2 and 4 keep module, shared state and power; values passed for kept fields are
    // ignored.
    if ((mask & 1) != 0) {
      module = state.module;
    }
    if ((mask & 2) != 0) {
      sharedModuleViewState = state.sharedState;
    }
    if ((mask & 4) != 0) {
      isPowerOn = state.powerOn;
    }
    return state.create(module, sharedModuleViewState, isPowerOn);
  }

  public final PlugViewState withWaiting(boolean waiting) {
    SharedModuleViewState tmpSharedState = this.sharedState;
    // Shared state is rebuilt with the new waiting flag and the current time in milliseconds,
    // under mask 223.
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
    // 5 = 1 + 4, so only the shared state is replaced and the plug's own powerOn is kept.
    return copyWithDefaults(this, null, tmpSharedState, false, 5, null);
  }

  public final PlugViewState withPowerOn(boolean isPowerOn) {
    // 3 = 1 + 2 leaves bit 4 clear, so only the power flag is replaced.
    return copyWithDefaults(this, null, null, isPowerOn, 3, null);
  }

  public final PlugViewState create(SpectrumModule module,
                                    SharedModuleViewState sharedModuleViewState,
                                    boolean isPowerOn) {
    Intrinsics.checkNotNullParameter(module, "module");
    Intrinsics.checkNotNullParameter(sharedModuleViewState, "sharedModuleViewState");
    // A null module or shared state fails these checks before any instance is built.
    return new PlugViewState(module, sharedModuleViewState, isPowerOn);
  }

  @Override
  public String toString() {
    return "PlugViewState(module=" + this.module + ", sharedModuleViewState=" + this.sharedState + ", isPowerOn=" + this.powerOn + ")";
  }
}
