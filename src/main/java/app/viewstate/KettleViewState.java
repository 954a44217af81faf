/*
 * Immutable view state for a kettle: shared fields are read from the wrapped
 * SharedModuleViewState, and the kettle adds current temperature, power, a keep-warm flag and a
 * target temperature. Each with-method copies through copyWithDefaults, whose mask keeps every
 * field whose bit is set and takes the passed argument for the rest. create null-checks the module
 * and shared state before constructing. MIN_TEMPERATURE and MAX_TEMPERATURE are not applied
 * anywhere in this class.
 */
package app.viewstate;

import app.module.PowerModule;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class KettleViewState implements ViewState {

  /**
   * Public bounds of 0 and 100; neither the constructor nor withTargetTemp clamps to them, so a
   * target of 150 is stored as 150.
   */
  public static final int MIN_TEMPERATURE = 0;
  /**
   * Single static instance of the empty nested Companion class.
   */
  public static final Companion Companion = new Companion(null);
  public static final int MAX_TEMPERATURE = 100;

  private final PowerModule module;
  private final SharedModuleViewState sharedState;
  private final int temperature;
  private final boolean powerOn;
  private final boolean keepingTemp;
  private final int targetTemp;

  public KettleViewState(PowerModule module,
                         SharedModuleViewState sharedModuleViewState,
                         int temperature,
                         boolean isPowerOn,
                         boolean isKeepingTemp,
                         int targetTemp) {
    Intrinsics.checkNotNullParameter(module, "module");
    Intrinsics.checkNotNullParameter(sharedModuleViewState, "sharedModuleViewState");
    this.module = module;
    this.sharedState = sharedModuleViewState;
    this.temperature = temperature;
    this.powerOn = isPowerOn;
    this.keepingTemp = isKeepingTemp;
    this.targetTemp = targetTemp;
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
    } else if (!(other instanceof KettleViewState)) {
      return false;
    } else {
      if (this.temperature != ((KettleViewState) other).temperature) {
        return false;
      } else if (this.powerOn != ((KettleViewState) other).powerOn) {
        return false;
      } else if (this.keepingTemp != ((KettleViewState) other).keepingTemp) {
        return false;
      } else return this.targetTemp == ((KettleViewState) other).targetTemp;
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
    // 37-based hash over shared state and the four kettle fields in declaration order; the module
    // is left out.
    int result = 1369 + this.sharedState.hashCode();
    result = 37 * result + Integer.hashCode(this.temperature);
    result = 37 * result + Boolean.hashCode(this.powerOn);
    result = 37 * result + Boolean.hashCode(this.keepingTemp);
    result = 37 * result + Integer.hashCode(this.targetTemp);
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

  public final PowerModule getModule() {
    return this.module;
  }

  public final int getTemperature() {
    return this.temperature;
  }

  public final boolean isPowerOn() {
    return this.powerOn;
  }

  public final boolean isKeepingTemp() {
    return this.keepingTemp;
  }

  public final int getTargetTemp() {
    return this.targetTemp;
  }

  // Each set bit of mask replaces the matching argument with this state's current value.
  public static KettleViewState copyWithDefaults(KettleViewState state,
                                                 PowerModule module,
                                                 SharedModuleViewState sharedModuleViewState,
                                                 int temperature,
                                                 boolean isPowerOn,
                                                 boolean isKeepingTemp,
                                                 int targetTemp,
                                                 int mask,
                                                 Object marker) {
    // Bits 1, 2, 4, 8, 16 and 32 keep module, shared state, temperature, power, keep-warm flag and
    // target, in that order. Arguments for kept fields are ignored, which is why callers pass 0
    // and false.
    if ((mask & 1) != 0) {
      module = state.module;
    }
    if ((mask & 2) != 0) {
      sharedModuleViewState = state.sharedState;
    }
    if ((mask & 4) != 0) {
      temperature = state.temperature;
    }
    if ((mask & 8) != 0) {
      isPowerOn = state.powerOn;
    }
    if ((mask & 16) != 0) {
      isKeepingTemp = state.keepingTemp;
    }
    if ((mask & 32) != 0) {
      targetTemp = state.targetTemp;
    }
    return state.create(module, sharedModuleViewState, temperature, isPowerOn, isKeepingTemp, targetTemp);
  }

  public final KettleViewState withWaiting(boolean waiting) {
    SharedModuleViewState tmpSharedState = this.sharedState;
    // Shared state is rebuilt through its copy helper with the new waiting flag and the current
    // time in milliseconds, under mask 223.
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
    // 61 = 1 + 4 + 8 + 16 + 32, so only the shared state is replaced and the kettle's own powerOn
    // is kept.
    return copyWithDefaults(this, null, tmpSharedState, 0, false, false, 0, 61, null);
  }

  public final KettleViewState withPowerOn(boolean isPowerOn) {
    // 55 = 1 + 2 + 4 + 16 + 32 leaves bit 8 clear, so only the power flag is replaced.
    return copyWithDefaults(this, null, null, 0, isPowerOn, false, 0, 55, null);
  }

  public final KettleViewState withTargetTemp(int targetTemp) {
    // 31 = 1 + 2 + 4 + 8 + 16 leaves bit 32 clear, so only the target is replaced; no method here
    // changes the measured temperature.
    return copyWithDefaults(this, null, null, 0, false, false, targetTemp, 31, null);
  }

  public final KettleViewState withKeepingTemp(boolean isKeepingTemp) {
    // 47 = 1 + 2 + 4 + 8 + 32 leaves bit 16 clear, so only the keep-warm flag is replaced.
    return copyWithDefaults(this, null, null, 0, false, isKeepingTemp, 0, 47, null);
  }

  public final KettleViewState create(PowerModule module,
                                      SharedModuleViewState sharedModuleViewState,
                                      int temperature,
                                      boolean isPowerOn,
                                      boolean isKeepingTemp,
                                      int targetTemp) {
    Intrinsics.checkNotNullParameter(module, "module");
    Intrinsics.checkNotNullParameter(sharedModuleViewState, "sharedModuleViewState");
    return new KettleViewState(module, sharedModuleViewState, temperature, isPowerOn, isKeepingTemp, targetTemp);
  }

  @Override
  public String toString() {
    return "KettleViewState(module=" + this.module + ", sharedModuleViewState=" + this.sharedState + ", temperature=" + this.temperature + ", isPowerOn=" + this.powerOn + ", isKeepingTemp=" + this.keepingTemp + ", targetTemp=" + this.targetTemp + ")";
  }

  public static final class Companion {
    /**
     * The marker argument is ignored; this public form only forwards to the private no-argument
     * constructor.
     */
    public Companion(DefaultConstructorMarker marker) {
      this();
    }

    private Companion() {}
  }
}
