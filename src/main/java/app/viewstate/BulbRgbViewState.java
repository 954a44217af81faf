/*
 * Immutable view state for an RGB bulb: name, room, availability and the other shared fields are
 * read from the wrapped SharedModuleViewState, and the bulb adds its HSL color and power flag.
 * withWaiting, withColor and withPowerOn never mutate. Each calls copyWithDefaults with a bit mask
 * naming the fields that keep their current value. The final set goes to create, which null-checks
 * the references and builds a new instance.
 */
package app.viewstate;

import app.module.ColorModule;
import java.util.Arrays;
import kotlin.jvm.internal.Intrinsics;

public final class BulbRgbViewState implements ViewState {

  private final ColorModule module;

  private final SharedModuleViewState sharedState;
  /**
   * The array is stored and returned without copying, so writing into it changes this state and
   * its hash code.
   */
  private final double[] outputColorHsl;
  private final boolean powerOn;

  public BulbRgbViewState(final ColorModule module,
                          final SharedModuleViewState sharedModuleViewState,
                          final double[] outputColorHsl,
                          final boolean isPowerOn) {
    Intrinsics.checkNotNullParameter(module, "module");
    Intrinsics.checkNotNullParameter(sharedModuleViewState, "sharedModuleViewState");
    Intrinsics.checkNotNullParameter(outputColorHsl, "outputColorHsl");
    this.module = module;
    this.sharedState = sharedModuleViewState;
    this.outputColorHsl = outputColorHsl;
    this.powerOn = isPowerOn;
  }

  @Override
  public String getName() {
    return this.sharedState.getName();
  }

  @Override
  public String getRoom() {
    return this.sharedState.getRoom();
  }

  public final boolean isPowerOn() {
    return this.powerOn;
  }

  @Override
  public boolean equals(Object other) {
    if (!this.sharedState.equals(other)) {
      return false;
    } else if (!(other instanceof BulbRgbViewState)) {
      return false;
    } else {
      if (this.powerOn != ((BulbRgbViewState) other).powerOn) {
        return false;
      } else if (!Arrays.equals(this.outputColorHsl, ((BulbRgbViewState) other).outputColorHsl)) {
        return false;
      }
      return true;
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

  @Override
  public int hashCode() {
    // 1369 is 37*37; the array is hashed by content, so two states with equal HSL values and equal
    // shared state and power give equal codes.
    int result = 1369 + this.sharedState.hashCode();
    result = 37 * result + Boolean.hashCode(this.powerOn);
    result = 37 * result + Arrays.hashCode(this.outputColorHsl);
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

  public final ColorModule getModule() {
    return this.module;
  }

  public final double[] getOutputColorHsl() {
    return this.outputColorHsl;
  }

  // Each set bit of mask replaces the matching argument with this state's current value.
  public static BulbRgbViewState copyWithDefaults(BulbRgbViewState state,
                                                  ColorModule module,
                                                  SharedModuleViewState sharedModuleViewState,
                                                  double[] outputColorHsl,
                                                  boolean isPowerOn,
                                                  int mask,
                                                  Object marker) {
    // Bits 1, 2, 4 and 8 map to module, shared state, color and power. Values passed for kept
    // fields are ignored, so callers pass null or false there. A reference left unmasked and
    // passed as null fails the null check in create.
    if ((mask & 1) != 0) {
      module = state.module;
    }
    if ((mask & 2) != 0) {
      sharedModuleViewState = state.sharedState;
    }
    if ((mask & 4) != 0) {
      outputColorHsl = state.outputColorHsl;
    }
    if ((mask & 8) != 0) {
      isPowerOn = state.powerOn;
    }
    return state.create(module, sharedModuleViewState, outputColorHsl, isPowerOn);
  }

  public final BulbRgbViewState withWaiting(boolean waiting) {
    SharedModuleViewState tmpSharedState = this.sharedState;
    // The shared state is rebuilt through its own copy helper with the new waiting flag and the
    // current time in milliseconds. Among its low nine bits, 223 leaves clear only 32 and 256, the
    // sixth and ninth arguments in the one-bit-per-argument order used by copyWithDefaults.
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
    // 13 = 1 + 4 + 8, so module, color and this bulb's own powerOn are kept and only the shared
    // state is replaced.
    return copyWithDefaults(this, null, tmpSharedState, null, false, 13, null);
  }

  public final BulbRgbViewState withColor(double[] color) {
    Intrinsics.checkNotNullParameter(color, "color");
    // 11 = 1 + 2 + 8 keeps module, shared state and power, so only the color is replaced.
    return copyWithDefaults(this, null, null, color, false, 11, null);
  }

  public final BulbRgbViewState withPowerOn(boolean isPowerOn) {
    // 7 = 1 + 2 + 4 keeps everything but the power flag.
    return copyWithDefaults(this, null, null, null, isPowerOn, 7, null);
  }

  public final BulbRgbViewState create(ColorModule module,
                                       SharedModuleViewState sharedModuleViewState,
                                       double[] outputColorHsl,
                                       boolean isPowerOn) {
    Intrinsics.checkNotNullParameter(module, "module");
    Intrinsics.checkNotNullParameter(sharedModuleViewState, "sharedModuleViewState");
    Intrinsics.checkNotNullParameter(outputColorHsl, "outputColorHsl");
    return new BulbRgbViewState(module, sharedModuleViewState, outputColorHsl, isPowerOn);
  }

  @Override
  public String toString() {
    // Arrays.toString prints the HSL values instead of the array identity.
    return "BulbRgbViewState(module=" + this.module + ", sharedModuleViewState=" + this.sharedState + ", outputColorHsl=" + Arrays.toString(this.outputColorHsl) + ", isPowerOn=" + this.powerOn + ")";
  }
}
