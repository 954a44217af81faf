/*
 * Holds the shape of a material surface: a corner treatment and a corner size for each of the four
 * corners, plus an edge treatment for each side. Models come from the nested Builder, used
 * directly, seeded from an existing model, or filled from theme attributes. In the attribute path,
 * a view's shapeAppearance style and optional overlay are layered, and per-corner attributes fall
 * back to shared ones. withCornerSize and transformCornerSizes go through a builder and return a
 * new model, leaving the receiver's fields as they were. isRoundRect tests whether the shape
 * reduces to a uniform rounded rectangle for given bounds.
 */
package app.shape;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import androidx.annotation.NonNull;

import com.google.android.material.R;
import com.google.android.material.shape.AbsoluteCornerSize;
import com.google.android.material.shape.CornerFamily;
import com.google.android.material.shape.CornerSize;
import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.CutCornerTreatment;
import com.google.android.material.shape.EdgeTreatment;
import com.google.android.material.shape.RelativeCornerSize;
import com.google.android.material.shape.RoundedCornerTreatment;

public class ShapeAppearanceModel {
  /**
   * Per-corner treatments; both the public constructor and Builder default each one to a
   * RoundedCornerTreatment. They are package-private and read through the getters below.
   */
  CornerTreatment topLeftCorner;
  CornerTreatment topRightCorner;
  CornerTreatment bottomRightCorner;
  CornerTreatment bottomLeftCorner;
  /**
   * Sizes paired with the treatments above; a CornerSize resolves to pixels against the bounds it
   * is given, so relative sizes scale with the shape.
   */
  CornerSize topLeftCornerSize;
  CornerSize topRightCornerSize;
  CornerSize bottomRightCornerSize;
  CornerSize bottomLeftCornerSize;
  /**
   * Side treatments; isRoundRect requires plain EdgeTreatment instances on all four.
   */
  EdgeTreatment topEdge;
  EdgeTreatment rightEdge;
  EdgeTreatment bottomEdge;
  EdgeTreatment leftEdge;

  /**
   * A shared relative corner size of 0.5, which scales with the bounds it is resolved against
   * rather than being a fixed pixel value.
   */
  public static final CornerSize HALF_CORNER_SIZE = new RelativeCornerSize(0.5f);

  /**
   * Fresh builder with the defaults: rounded treatments, zero sizes and plain edges.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Reads shape attributes from a style and optional overlay; any corner that sets no size falls
   * back to an absolute size of 0.
   */
  public static Builder builderFromStyle(Context context, int shapeAppearanceResId, int shapeAppearanceOverlayResId) {
    return builderFromStyleWithDefault(context, shapeAppearanceResId, shapeAppearanceOverlayResId, 0);
  }

  /**
   * Wraps the integer default as an AbsoluteCornerSize in pixels before the style lookup.
   */
  @NonNull
  private static Builder builderFromStyleWithDefault(Context context, int shapeAppearanceResId, int shapeAppearanceOverlayResId, int defaultCornerSize) {
    return builderFromStyleAndDefault(context, shapeAppearanceResId, shapeAppearanceOverlayResId, new AbsoluteCornerSize(defaultCornerSize));
  }

  @NonNull
  private static Builder builderFromStyleAndDefault(Context context, int shapeAppearanceResId, int shapeAppearanceOverlayResId, @NonNull CornerSize defaultCornerSize) {
    // The style resource is applied as a theme over the caller's context. When the overlay id is
    // non-zero it wraps that again, so its attributes take precedence over the base style.
    Context context2 = new ContextThemeWrapper(context, shapeAppearanceResId);
    if (shapeAppearanceOverlayResId != 0) {
      context2 = new ContextThemeWrapper(context2, shapeAppearanceOverlayResId);
    }
    // Reading ShapeAppearance from the layered theme yields one TypedArray that already resolves
    // which style supplies each attribute.
    TypedArray a = context2.obtainStyledAttributes(R.styleable.ShapeAppearance);
    // The finally block recycles the array even if a lookup or a builder call throws.
    try {
      // Families cascade: each corner reads its own attribute and falls back to cornerFamily,
      // which itself defaults to 0. Because 0 is not CornerFamily.CUT, unset corners end up
      // rounded.
      int cornerFamily = a.getInt(R.styleable.ShapeAppearance_cornerFamily, 0);
      int cornerFamilyTopLeft = a.getInt(R.styleable.ShapeAppearance_cornerFamilyTopLeft, cornerFamily);
      int cornerFamilyTopRight = a.getInt(R.styleable.ShapeAppearance_cornerFamilyTopRight, cornerFamily);
      int cornerFamilyBottomRight = a.getInt(R.styleable.ShapeAppearance_cornerFamilyBottomRight, cornerFamily);
      int cornerFamilyBottomLeft = a.getInt(R.styleable.ShapeAppearance_cornerFamilyBottomLeft, cornerFamily);
      // Sizes cascade the same way and end at defaultCornerSize. Example: with cornerSize 8dp and
      // only cornerSizeTopLeft 50% set, top left gets a relative 0.5. The other three corners get
      // 8dp in pixels, which is 16 px at density 2.
      CornerSize corner = getCornerSize(a, R.styleable.ShapeAppearance_cornerSize, defaultCornerSize);
      CornerSize cornerTopLeft = getCornerSize(a, R.styleable.ShapeAppearance_cornerSizeTopLeft, corner);
      CornerSize cornerTopRight = getCornerSize(a, R.styleable.ShapeAppearance_cornerSizeTopRight, corner);
      CornerSize cornerBottomRight = getCornerSize(a, R.styleable.ShapeAppearance_cornerSizeBottomRight, corner);
      CornerSize cornerBottomLeft = getCornerSize(a, R.styleable.ShapeAppearance_cornerSizeBottomLeft, corner);
      // Each corner gets a new treatment built from its family, then its size. The size call comes
      // second, so it wins over anything the treatment setter applies.
      return new Builder().setTopLeftCorner(cornerFamilyTopLeft, cornerTopLeft).setTopRightCorner(cornerFamilyTopRight, cornerTopRight).setBottomRightCorner(cornerFamilyBottomRight, cornerBottomRight).setBottomLeftCorner(cornerFamilyBottomLeft, cornerBottomLeft);
    } finally {
      a.recycle();
    }
  }

  /**
   * Builds from a view's attributes, with an absolute default of 0 for corners that set no size.
   */
  public static Builder builderFromAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    return builderFromAttributesWithDefault(context, attrs, defStyleAttr, defStyleRes, 0);
  }

  /**
   * Same lookup as builderFromAttributes, but the integer default becomes an AbsoluteCornerSize in
   * pixels.
   */
  @NonNull
  public static Builder builderFromAttributesWithDefault(
          Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int defaultCornerSize) {
    return builderFromAttributesAndDefault(context, attrs, defStyleAttr, defStyleRes, new AbsoluteCornerSize(defaultCornerSize));
  }

  @NonNull
  public static Builder builderFromAttributesAndDefault(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, @NonNull CornerSize defaultCornerSize) {
    // This first pass only finds which shape appearance and overlay styles apply. It looks through
    // the view attributes, the default style attribute, the default style resource and the theme.
    // The corner values themselves are read later from those styles.
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaterialShape, defStyleAttr, defStyleRes);
    int shapeAppearanceResId = a.getResourceId(R.styleable.MaterialShape_shapeAppearance, 0);
    int shapeAppearanceOverlayResId = a.getResourceId(R.styleable.MaterialShape_shapeAppearanceOverlay, 0);
    // Both ids are copied out before recycling because the array can't be read afterward. A
    // missing attribute yields 0, which for the overlay means it is skipped.
    a.recycle();
    return builderFromStyleAndDefault(context, shapeAppearanceResId, shapeAppearanceOverlayResId, defaultCornerSize);
  }

  /**
   * Turns one attribute into a CornerSize: a dimension becomes absolute pixels and a fraction
   * becomes relative. Anything else, or nothing, falls back to defaultValue.
   */
  @NonNull
  private static CornerSize getCornerSize(TypedArray a, int index, @NonNull CornerSize defaultValue) {
    // peekValue returns null when the attribute is set in no layer; this is how the cascade passes
    // the default through.
    TypedValue value = a.peekValue(index);
    if (value == null) {
      return defaultValue;
    }

    if (value.type == TypedValue.TYPE_DIMENSION) {
      // complexToDimensionPixelSize converts units with the display metrics and yields whole
      // pixels, so 4dp at density 2.5 gives 10 px.
      return new AbsoluteCornerSize(TypedValue.complexToDimensionPixelSize(value.data, a.getResources().getDisplayMetrics()));
    } else if (value.type == TypedValue.TYPE_FRACTION) {
      // With base and parent base both 1, getFraction yields the bare fraction: 50% and 50%p both
      // become 0.5.
      return new RelativeCornerSize(value.getFraction(1.0f, 1.0f));
    } else {
      // Other types, such as a plain integer, aren't read as a size and keep the inherited
      // default.
      return defaultValue;
    }
  }

  public EdgeTreatment getBottomEdge() {
    return bottomEdge;
  }

  public CornerTreatment getBottomLeftCorner() {
    return bottomLeftCorner;
  }

  public CornerSize getBottomLeftCornerSize() {
    return bottomLeftCornerSize;
  }

  public CornerTreatment getBottomRightCorner() {
    return bottomRightCorner;
  }

  public CornerSize getBottomRightCornerSize() {
    return bottomRightCornerSize;
  }

  public EdgeTreatment getLeftEdge() {
    return leftEdge;
  }

  public EdgeTreatment getRightEdge() {
    return rightEdge;
  }

  public EdgeTreatment getTopEdge() {
    return topEdge;
  }

  public CornerTreatment getTopLeftCorner() {
    return topLeftCorner;
  }

  public CornerSize getTopLeftCornerSize() {
    return topLeftCornerSize;
  }

  public CornerTreatment getTopRightCorner() {
    return topRightCorner;
  }

  public CornerSize getTopRightCornerSize() {
    return topRightCornerSize;
  }

  /**
   * Every edge must be exactly EdgeTreatment, not a subclass, and every corner a
   * RoundedCornerTreatment. Example: rounded corners with absolute sizes 8, 8, 8, 8 give true;
   * replacing one corner with a CutCornerTreatment gives false.
   */
  public boolean isRoundRect(@NonNull RectF bounds) {
    boolean isEdgeSame =
            leftEdge.getClass().equals(EdgeTreatment.class)
                    && rightEdge.getClass().equals(EdgeTreatment.class)
                    && topEdge.getClass().equals(EdgeTreatment.class)
                    && bottomEdge.getClass().equals(EdgeTreatment.class);
    // Sizes are compared by exact float equality after resolving against bounds. An absolute 8 and
    // a relative size that resolves to 8 on these bounds count as equal, so the result can change
    // with the bounds.
    float cornerSize = topLeftCornerSize.getCornerSize(bounds);
    boolean isCornerSizeSame =
            topRightCornerSize.getCornerSize(bounds) == cornerSize
                    && bottomLeftCornerSize.getCornerSize(bounds) == cornerSize
                    && bottomRightCornerSize.getCornerSize(bounds) == cornerSize;
    boolean isCornerTreatmentSame =
            topRightCorner instanceof RoundedCornerTreatment
                    && topLeftCorner instanceof RoundedCornerTreatment
                    && bottomRightCorner instanceof RoundedCornerTreatment
                    && bottomLeftCorner instanceof RoundedCornerTreatment;
    return isEdgeSame && isCornerSizeSame && isCornerTreatmentSame;
  }

  /**
   * The builder shares this model's treatment, size and edge objects by reference.
   */
  public Builder toBuilder() {
    return new Builder(this);
  }

  /**
   * Returns a new model with all four corners at one absolute size in pixels; treatments, edges
   * and the receiver stay unchanged.
   */
  public ShapeAppearanceModel withCornerSize(float cornerSize) {
    return toBuilder().setAllCornerSizes(cornerSize).build();
  }

  public ShapeAppearanceModel withCornerSize(@NonNull CornerSize cornerSize) {
    return toBuilder().setAllCornerSizes(cornerSize).build();
  }

  /**
   * Passes each current corner size through the transform and builds a new model, keeping
   * treatments and edges. The transform runs four times, in the order top left, top right, bottom
   * left, bottom right.
   */
  public ShapeAppearanceModel transformCornerSizes(@NonNull CornerSizeTransform transform) {
    return toBuilder()
            .setTopLeftCornerSize(transform.transform(getTopLeftCornerSize()))
            .setTopRightCornerSize(transform.transform(getTopRightCornerSize()))
            .setBottomLeftCornerSize(transform.transform(getBottomLeftCornerSize()))
            .setBottomRightCornerSize(transform.transform(getBottomRightCornerSize()))
            .build();
  }

  /**
   * Reached only through Builder.build. It copies each builder field, so later setter calls on
   * that builder don't reach this model.
   */
  private ShapeAppearanceModel(Builder builder) {
    topLeftCorner = builder.topLeftCorner;
    topRightCorner = builder.topRightCorner;
    bottomRightCorner = builder.bottomRightCorner;
    bottomLeftCorner = builder.bottomLeftCorner;

    topLeftCornerSize = builder.topLeftCornerSize;
    topRightCornerSize = builder.topRightCornerSize;
    bottomRightCornerSize = builder.bottomRightCornerSize;
    bottomLeftCornerSize = builder.bottomLeftCornerSize;

    topEdge = builder.topEdge;
    rightEdge = builder.rightEdge;
    bottomEdge = builder.bottomEdge;
    leftEdge = builder.leftEdge;
  }

  /**
   * Public default shape: rounded corners of size 0 and plain edges, the same as new
   * Builder().build(), so isRoundRect returns true for any bounds.
   */
  public ShapeAppearanceModel() {
    topLeftCorner = new RoundedCornerTreatment();
    topRightCorner = new RoundedCornerTreatment();
    bottomRightCorner = new RoundedCornerTreatment();
    bottomLeftCorner = new RoundedCornerTreatment();

    topLeftCornerSize = new AbsoluteCornerSize(0f);
    topRightCornerSize = new AbsoluteCornerSize(0f);
    bottomRightCornerSize = new AbsoluteCornerSize(0f);
    bottomLeftCornerSize = new AbsoluteCornerSize(0f);

    topEdge = new EdgeTreatment();
    rightEdge = new EdgeTreatment();
    bottomEdge = new EdgeTreatment();
    leftEdge = new EdgeTreatment();
  }

  /**
   * Maps one corner size to another; transformCornerSizes calls it with each corner's current
   * size.
   */
  public interface CornerSizeTransform {
    CornerSize transform(CornerSize cornerSize);
  }

  /**
   * Mutable builder whose setters replace one field and return this for chaining. build can be
   * called more than once, and each call produces a separate model.
   */
  public static final class Builder {
    private CornerTreatment topLeftCorner;
    private CornerTreatment topRightCorner;
    private CornerTreatment bottomRightCorner;
    private CornerTreatment bottomLeftCorner;
    private CornerSize topLeftCornerSize;
    private CornerSize topRightCornerSize;
    private CornerSize bottomRightCornerSize;
    private CornerSize bottomLeftCornerSize;
    private EdgeTreatment topEdge;
    private EdgeTreatment rightEdge;
    private EdgeTreatment bottomEdge;
    private EdgeTreatment leftEdge;

    /**
     * Same defaults as the public ShapeAppearanceModel constructor.
     */
    public Builder() {
      topLeftCorner = new RoundedCornerTreatment();
      topRightCorner = new RoundedCornerTreatment();
      bottomRightCorner = new RoundedCornerTreatment();
      bottomLeftCorner = new RoundedCornerTreatment();

      topLeftCornerSize = new AbsoluteCornerSize(0f);
      topRightCornerSize = new AbsoluteCornerSize(0f);
      bottomRightCornerSize = new AbsoluteCornerSize(0f);
      bottomLeftCornerSize = new AbsoluteCornerSize(0f);

      topEdge = new EdgeTreatment();
      rightEdge = new EdgeTreatment();
      bottomEdge = new EdgeTreatment();
      leftEdge = new EdgeTreatment();
    }

    /**
     * Starts from another model's values; the objects themselves are shared, not copied.
     */
    public Builder(ShapeAppearanceModel other) {
      topLeftCorner = other.topLeftCorner;
      topRightCorner = other.topRightCorner;
      bottomRightCorner = other.bottomRightCorner;
      bottomLeftCorner = other.bottomLeftCorner;

      topLeftCornerSize = other.topLeftCornerSize;
      topRightCornerSize = other.topRightCornerSize;
      bottomRightCornerSize = other.bottomRightCornerSize;
      bottomLeftCornerSize = other.bottomLeftCornerSize;

      topEdge = other.topEdge;
      rightEdge = other.rightEdge;
      bottomEdge = other.bottomEdge;
      leftEdge = other.leftEdge;
    }

    /**
     * -1 marks a treatment with no size of its own, which leaves the current size alone. Material
     * keeps the sizes of RoundedCornerTreatment and CutCornerTreatment package-private, and the
     * treatments made here by their no-size constructors hold -1.
     */
    private static float getSizeValue(CornerTreatment corner) {
      return -1;
    }

    /**
     * CornerFamily.CUT gives a cut corner, any other family a rounded one.
     */
    private static CornerTreatment createCornerTreatment(int cornerFamily) {
      return cornerFamily == CornerFamily.CUT ? new CutCornerTreatment() : new RoundedCornerTreatment();
    }

    /**
     * Each corner receives its own AbsoluteCornerSize built from the same pixel value.
     */
    public Builder setAllCornerSizes(float cornerSize) {
      return setTopLeftCornerSize(cornerSize)
              .setTopRightCornerSize(cornerSize)
              .setBottomRightCornerSize(cornerSize)
              .setBottomLeftCornerSize(cornerSize);
    }

    /**
     * All four corners end up holding the same CornerSize instance.
     */
    public Builder setAllCornerSizes(@NonNull CornerSize cornerSize) {
      return setTopLeftCornerSize(cornerSize)
              .setTopRightCornerSize(cornerSize)
              .setBottomRightCornerSize(cornerSize)
              .setBottomLeftCornerSize(cornerSize);
    }

    /**
     * Sets the treatment before the size: the treatment setter may adjust the size, and calling
     * the size setter last makes the given size the final one.
     */
    public Builder setTopLeftCorner(int cornerFamily, @NonNull CornerSize cornerSize) {
      return setTopLeftCorner(createCornerTreatment(cornerFamily)).setTopLeftCornerSize(cornerSize);
    }

    /**
     * Replaces only the treatment; the size set earlier on this corner is kept.
     */
    public Builder setTopLeftCorner(CornerTreatment topLeftCorner) {
      this.topLeftCorner = topLeftCorner;
      float cornerSize = getSizeValue(topLeftCorner);
      if (cornerSize != -1) {
        setTopLeftCornerSize(cornerSize);
      }
      return this;
    }

    /**
     * A float is taken as absolute pixels and wrapped in a new AbsoluteCornerSize.
     */
    public Builder setTopLeftCornerSize(float topLeftCornerSize) {
      this.topLeftCornerSize = new AbsoluteCornerSize(topLeftCornerSize);
      return this;
    }

    public Builder setTopLeftCornerSize(@NonNull CornerSize topLeftCornerSize) {
      this.topLeftCornerSize = topLeftCornerSize;
      return this;
    }

    /**
     * Same order as setTopLeftCorner: treatment first, then the given size.
     */
    public Builder setTopRightCorner(int cornerFamily, @NonNull CornerSize cornerSize) {
      return setTopRightCorner(createCornerTreatment(cornerFamily))
              .setTopRightCornerSize(cornerSize);
    }

    public Builder setTopRightCorner(CornerTreatment topRightCorner) {
      this.topRightCorner = topRightCorner;
      float cornerSize = getSizeValue(topRightCorner);
      if (cornerSize != -1) {
        setTopRightCornerSize(cornerSize);
      }
      return this;
    }

    public Builder setTopRightCornerSize(float topRightCornerSize) {
      this.topRightCornerSize = new AbsoluteCornerSize(topRightCornerSize);
      return this;
    }

    public Builder setTopRightCornerSize(@NonNull CornerSize topRightCornerSize) {
      this.topRightCornerSize = topRightCornerSize;
      return this;
    }

    public Builder setBottomLeftCorner(int cornerFamily, @NonNull CornerSize cornerSize) {
      return setBottomLeftCorner(createCornerTreatment(cornerFamily))
              .setBottomLeftCornerSize(cornerSize);
    }

    public Builder setBottomLeftCorner(CornerTreatment bottomLeftCorner) {
      this.bottomLeftCorner = bottomLeftCorner;
      float cornerSize = getSizeValue(bottomLeftCorner);
      if (cornerSize != -1) {
        setBottomLeftCornerSize(cornerSize);
      }
      return this;
    }

    public Builder setBottomLeftCornerSize(float bottomLeftCornerSize) {
      this.bottomLeftCornerSize = new AbsoluteCornerSize(bottomLeftCornerSize);
      return this;
    }

    public Builder setBottomLeftCornerSize(@NonNull CornerSize bottomLeftCornerSize) {
      this.bottomLeftCornerSize = bottomLeftCornerSize;
      return this;
    }

    public Builder setBottomRightCorner(int cornerFamily, @NonNull CornerSize cornerSize) {
      return setBottomRightCorner(createCornerTreatment(cornerFamily))
              .setBottomRightCornerSize(cornerSize);
    }

    public Builder setBottomRightCorner(CornerTreatment bottomRightCorner) {
      this.bottomRightCorner = bottomRightCorner;
      float cornerSize = getSizeValue(bottomRightCorner);
      if (cornerSize != -1) {
        setBottomRightCornerSize(cornerSize);
      }
      return this;
    }

    public Builder setBottomRightCornerSize(float bottomRightCornerSize) {
      this.bottomRightCornerSize = new AbsoluteCornerSize(bottomRightCornerSize);
      return this;
    }

    public Builder setBottomRightCornerSize(@NonNull CornerSize bottomRightCornerSize) {
      this.bottomRightCornerSize = bottomRightCornerSize;
      return this;
    }

    /**
     * Copies the builder's current fields into a new model.
     */
    public ShapeAppearanceModel build() {
      return new ShapeAppearanceModel(this);
    }
  }
}
