/*
 * Each constant bundles what one settings screen reads through its getters: title and subtitle
 * resource ids, the channel number, the channel-active flag and the rows to choose from. Each
 * row's flags byte is taken from a device-model enum's getValue(). Rows built by config() carry no
 * message. The two array factories are called anew for each constant that uses them, so no two
 * constants share a row array.
 */
package app.settings;

import app.device.model.ButtonSwitchType;
import app.device.model.GateType;
import app.device.model.LightKind;
import app.device.model.PowerState;
import app.device.model.SourceKind;
import app.device.model.SwitchType;

import io.dradetia.seed.R;

/**
 * One settings screen: its title (formatted with the channel number when there is one), an
 * optional subtitle, and the rows to choose from. In a HighlightConfig row, iconRes is the icon
 * drawable, messageRes the message string (-1 for none) and titleRes the title string; flags is
 * the value written to the device. Only the second channel's switch settings carry the "channel
 * active" switch (ACTIVE_CHANNELS).
 */
public enum ModuleState {
    /**
     * Device-wide, so titleArg is null and the title gets no channel number, yet channelIndex is
     * still 1.
     */
    DEFAULT_STATE(R.string.module_state_default_state, null, R.string.module_state_default_state_subtitle, 1, false,
            defaultStateConfigs()),
    /**
     * Subtitle -1 means no subtitle. The four rows map one to one onto the GateType values, all
     * with the same icon.
     */
    GATE_TYPE(R.string.module_state_gate_type, null, -1, 1, false,
            config(R.drawable.ic_config_gate_type, R.string.config_gate_one_button, GateType.GATE_ONE_BUTTON.getValue()),
            config(R.drawable.ic_config_gate_type, R.string.config_gate_two_buttons, GateType.GATE_TWO_BUTTONS.getValue()),
            config(R.drawable.ic_config_gate_type, R.string.config_gate_with_wicket, GateType.GATE_WITH_WICKET.getValue()),
            config(R.drawable.ic_config_gate_type, R.string.config_two_gates, GateType.TWO_GATES.getValue())),
    LIGHT_SWITCH(R.string.module_state_light_switch, null, -1, 1, false,
            config(R.drawable.ic_config_switch, R.string.config_no_switch, SwitchType.NO_SWITCH.getValue()),
            config(R.drawable.ic_config_switch, R.string.config_classic_single, SwitchType.CLASSIC_SINGLE.getValue()),
            config(R.drawable.ic_config_switch, R.string.config_bell_single, SwitchType.BELL_SINGLE.getValue()),
            config(R.drawable.ic_config_switch, R.string.config_bell_double, SwitchType.BELL_DOUBLE.getValue())),
    LIGHT_SOURCE(R.string.module_state_light_source, null, -1, 1, false,
            config(R.drawable.ic_config_light_source, R.string.config_light_halo, LightKind.HALO.getValue()),
            config(R.drawable.ic_config_light_source, R.string.config_light_led, LightKind.LED.getValue()),
            config(R.drawable.ic_config_light_source, R.string.config_light_neon, LightKind.NEON.getValue()),
            config(R.drawable.ic_config_light_source, R.string.config_light_other, LightKind.OTHER.getValue())),
    /**
     * These rows use the five-argument constructor, which also carries a HighlightMode, and the
     * "off" row gets its own icon. The row order is energy, colour, off.
     */
    HIGHLIGHT(R.string.module_state_highlight, null, R.string.module_state_highlight_subtitle, 1, false,
            new HighlightConfig(R.drawable.ic_config_highlight, -1, R.string.config_highlight_energy,
                    HighlightConfig.HighlightMode.DEFAULT, SourceKind.ENERGY.getValue()),
            new HighlightConfig(R.drawable.ic_config_highlight, -1, R.string.config_highlight_color,
                    HighlightConfig.HighlightMode.HIGHLIGHT_COLOR, SourceKind.COLOR.getValue()),
            new HighlightConfig(R.drawable.ic_config_highlight_off, -1, R.string.config_highlight_off,
                    HighlightConfig.HighlightMode.HIGHLIGHT_OFF, SourceKind.EMPTY.getValue())),
    /**
     * Both power-switch screens share one title resource. titleArg 1 or 2 fills in the number, and
     * the second channel also sets channelIndex 2 and active true.
     */
    POWER_SWITCH_FIRST_CHANNEL(R.string.module_state_power_switch, 1, -1, 1, false,
            powerSwitchConfigs()),
    POWER_SWITCH_SECOND_CHANNEL(R.string.module_state_power_switch, 2, -1, 2, true,
            powerSwitchConfigs()),
    /**
     * Same rows as DEFAULT_STATE, but the title resource takes the channel number through
     * titleArg.
     */
    DEFAULT_STATE_FIRST_CHANNEL(R.string.module_state_default_state_channel, 1, R.string.module_state_default_state_subtitle, 1, false,
            defaultStateConfigs()),
    DEFAULT_STATE_SECOND_CHANNEL(R.string.module_state_default_state_channel, 2, R.string.module_state_default_state_subtitle, 2, false,
            defaultStateConfigs());

    private final int titleRes;
    /**
     * A boxed Integer so that null can stand for "no channel in the title".
     */
    private final Integer titleArg;
    private final int subtitleRes;
    private final int channelIndex;
    private final boolean active;
    /**
     * Filled by the varargs constructor parameter in declaration order. getConfigs hands out this
     * same array, not a copy.
     */
    private final HighlightConfig[] configs;

    ModuleState(int titleRes, Integer titleArg, int subtitleRes, int channelIndex, boolean active, HighlightConfig... configs) {
        this.titleRes = titleRes;
        this.titleArg = titleArg;
        this.subtitleRes = subtitleRes;
        this.channelIndex = channelIndex;
        this.active = active;
        this.configs = configs;
    }

    /**
     * Message -1 means the row shows no message.
     */
    private static HighlightConfig config(int icon, int title, byte flags) {
        return new HighlightConfig(icon, -1, title, flags);
    }

    /**
     * Three rows: off, on and last state. Only the last-state row carries a message string.
     */
    private static HighlightConfig[] defaultStateConfigs() {
        return new HighlightConfig[] {
                config(R.drawable.ic_config_off, R.string.config_state_off, PowerState.OFF.getValue()),
                config(R.drawable.ic_config_on, R.string.config_state_on, PowerState.ON.getValue()),
                new HighlightConfig(R.drawable.ic_config_last, R.string.config_state_last_message,
                        R.string.config_state_last, PowerState.LATEST.getValue())
        };
    }

    /**
     * The order here is none, bell, classic, which differs from LIGHT_SWITCH's none, classic,
     * bell. The values come from ButtonSwitchType, not SwitchType.
     */
    private static HighlightConfig[] powerSwitchConfigs() {
        return new HighlightConfig[] {
                config(R.drawable.ic_config_switch, R.string.config_no_switch, ButtonSwitchType.NO_SWITCH.getValue()),
                config(R.drawable.ic_config_switch, R.string.config_bell_single, ButtonSwitchType.BELL_SINGLE.getValue()),
                config(R.drawable.ic_config_switch, R.string.config_classic_single, ButtonSwitchType.CLASSIC_SINGLE.getValue())
        };
    }

    public int getTitleRes() {
        return titleRes;
    }

    /**
     * The channel number formatted into the title, or null for a device-wide setting.
     */
    public Object getTitleArg() {
        return titleArg;
    }

    /**
     * -1 when the screen has no subtitle.
     */
    public int getSubtitleRes() {
        return subtitleRes;
    }

    /**
     * One-based channel this setting belongs to.
     */
    public int getChannelIndex() {
        return channelIndex;
    }

    /**
     * True when the screen also reads and writes whether the channel is active.
     */
    public boolean isActive() {
        return active;
    }

    /**
     * Returns the same flag as isActive, so it is true only for POWER_SWITCH_SECOND_CHANNEL.
     */
    public boolean isConnectionVisible() {
        return active;
    }

    public HighlightConfig[] getConfigs() {
        return configs;
    }
}
