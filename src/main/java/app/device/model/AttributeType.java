/*
 * Names the configurable device attributes; unlike the neighbouring enums it carries no byte
 * codes.
 */
package app.device.model;

public enum AttributeType {
    DEFAULT_STATE,
    LIGHT_SOURCE,
    LIGHT_SWITCH,
    GATE_TYPE,
    POWER_SWITCH_FIRST_CHANNEL,
    POWER_SWITCH_SECOND_CHANNEL,
    HIGHLIGHT,
    ACTIVE_CHANNELS,
    DEFAULT_STATE_SECOND_CHANNEL
}
