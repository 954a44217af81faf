/*
 * Immutable holder of three resource ids, a HighlightMode and a byte of flags, read back through
 * getters; nothing here interprets the ids or the flag bits.
 */
package app.settings;

public class HighlightConfig {
  private final int iconRes;
  private final int messageRes;
  private final int titleRes;
  private final HighlightMode mode;
  private final byte flags;

  public enum HighlightMode {DEFAULT, HIGHLIGHT_COLOR, HIGHLIGHT_OFF}

  /**
   * Shorthand constructor that fixes the mode to DEFAULT.
   */
  public HighlightConfig(final int iconRes, final int messageRes, final int titleRes, final byte flags) {
    this.iconRes = iconRes;
    this.messageRes = messageRes;
    this.titleRes = titleRes;
    this.flags = flags;
    this.mode = HighlightMode.DEFAULT;
  }

  /**
   * Stores mode exactly as passed, with no null check, so getMode can return null.
   */
  public HighlightConfig(final int iconRes,
                         final int messageRes,
                         final int titleRes,
                         final HighlightMode mode,
                         final byte flags) {
    this.iconRes = iconRes;
    this.messageRes = messageRes;
    this.titleRes = titleRes;
    this.flags = flags;
    this.mode = mode;
  }

  public int getIconRes() {
    return iconRes;
  }

  public int getMessageRes() {
    return messageRes;
  }

  public int getTitleRes() {
    return titleRes;
  }

  public HighlightMode getMode() {
    return mode;
  }

  public byte getFlags() {
    return flags;
  }
}
