/*
 * Serializable pair of a module attribute type and its state; Java serialization also needs both
 * field values to be serializable at runtime.
 */
package app.settings;

import app.device.model.AttributeType;
import java.io.Serializable;

public class ModuleBinding implements Serializable {

  private AttributeType module;
  private ModuleState state;

  public ModuleBinding(final AttributeType module, final ModuleState state) {
    this.module = module;
    this.state = state;
  }

  public AttributeType getModule() {
    return module;
  }

  public ModuleState getState() {
    return state;
  }
}
