package app.settings;

/**
 * Immutable: every field is final and is set once in a constructor.
 */
public class HighlightConfig {
  private final int delay;
  private final int level;
  private final int channel;
  private final HighlightMode mode;
  private final byte flags;

  public enum HighlightMode {DEFAULT, HIGHLIGHT_COLOR, HIGHLIGHT_OFF}

  /**
   * Leaves mode at DEFAULT; use the five-argument constructor to choose another mode.
   */
  public HighlightConfig(final int delay, final int level, final int channel, final byte flags) {
    this.delay = delay;
    this.level = level;
    this.channel = channel;
    this.flags = flags;
    this.mode = HighlightMode.DEFAULT;
  }

  public HighlightConfig(final int delay,
                         final int level,
                         final int channel,
                         final HighlightMode mode,
                         final byte flags) {
    this.delay = delay;
    this.level = level;
    this.channel = channel;
    this.flags = flags;
    this.mode = mode;
  }

  public int getDelay() {
    return delay;
  }

  public int getLevel() {
    return level;
  }

  public int getChannel() {
    return channel;
  }

  public HighlightMode getMode() {
    return mode;
  }

  public byte getFlags() {
    return flags;
  }
}
