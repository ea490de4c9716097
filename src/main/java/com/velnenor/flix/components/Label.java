package com.velnenor.flix.components;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.text.BoringLayout;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.Spannable;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.lang.reflect.Field;

/**
 * Component used to render text.
 * <p>
 * A simple text in a certain size and color can be shown by just setting the
 * text on the component. The label size is set to fit the text.
 * <p>
 * Non-String texts (for example Spannables) and texts with more than one line
 * are rendered using an android.text.Layout.
 */
public class Label extends Component implements Component.TextComponent {
    protected static final int DEFAULT_TEXT_COLOR = 0xFFFFFFFF;
    protected static final float DEFAULT_TEXT_SIZE_SP = 14;

    protected RectF mShadowPadding;
    protected CharSequence mText;
    protected LinearGradient mLinearGradient;

    protected float mAscent;
    protected float mDescent;
    protected float mTopline;
    protected int mNbrCharsToDraw;

    protected int mMaxWidth;
    protected int mMaxLines;
    protected boolean mEdgeFade;
    protected boolean mLeftEdgeFade;

    protected Layout mTextLayout;
    protected BoringLayout.Metrics mSavedLayoutMetrics;
    protected Layout.Alignment mLayoutAlignment;
    protected float mLayoutLineSpacingMultiply;
    protected float mLayoutLineSpacingAdd;

    private static Field sFieldLineCount;

    /**
     * Max lines value meaning that the number of lines is not limited.
     * @see #setTextMaxLines(int)
     */
    public static final int MAX_LINES_ANY = 0;

    /**
     * Default Label text typeface style.
     */
    public static final int STYLE_NORMAL = 0;

    /**
     * Apply boldness to the Label text typeface.
     */
    public static final int STYLE_BOLD = 1;

    /**
     * Apply italic shear to the Label text typeface.
     */
    public static final int STYLE_ITALIC = 2;

    protected boolean mAutoRefreshLayout;
    protected boolean mLayoutedTextEnabled;



    /**
     * Constructs an empty Label component.
     *
     * @param scene The Scene to which a reference will be kept.
     */
    public Label(Scene scene) {
        this(scene, (CharSequence) null);
    }

    /**
     * Constructs a Label with an initial text.
     *
     * @param scene The Scene to which a reference will be kept.
     * @param text The text to render.
     */
    public Label(Scene scene, CharSequence text) {
        this(scene, text, true);
    }

    /**
     * Constructs a Label with an initial text.
     *
     * @param scene The Scene to which a reference will be kept.
     * @param id Resource ID to use as the initial text.
     */
    public Label(Scene scene, int id) {
        this(scene, id, true);
    }

    /**
     * Constructs an empty Label component, optionally enabling auto refresh.
     *
     * @param scene The Scene to which a reference will be kept.
     * @param autoRefreshLayout The state of the auto refresh property.
     * @see #setAutoRefreshLayout
     */
    public Label(Scene scene, boolean autoRefreshLayout) {
        this(scene, (CharSequence) null, autoRefreshLayout);
    }

    /**
     * Constructs a Label with an initial text, optionally enabling auto refresh.
     *
     * @param scene The Scene to which a reference will be kept.
     * @param text The text to render.
     * @param autoRefreshLayout The state of the auto refresh property.
     * @see #setAutoRefreshLayout
     */
    public Label(Scene scene, CharSequence text, boolean autoRefreshLayout) {
        super(scene);
        init(scene, text, autoRefreshLayout);
    }

    /**
     * Constructs a Label with an initial text, optionally enabling auto refresh.
     *
     * @param scene The Scene to which a reference will be kept.
     * @param id Resource ID to use as the initial text.
     * @param autoRefreshLayout The state of the auto refresh property.
     * @see #setAutoRefreshLayout
     */
    public Label(Scene scene, int id, boolean autoRefreshLayout) {
        super(scene);
        Resources r = scene.getContext().getResources();
        init(scene, r.getString(id), autoRefreshLayout);
    }

    /**
     * Initializes the Label to default settings.
     *
     * @param scene scene
     * @param text Initial text
     * @param autoRefreshLayout The state of the auto refresh property.
     */
    private void init(Scene scene, CharSequence text, boolean autoRefreshLayout) {
        // The paint must exist before the template settings are copied into it.
        prepareForDrawing();

        Label defaultTemplate = getDefaultTemplate(scene);
        if (defaultTemplate != null) {
            mPaint.setTypeface(defaultTemplate.mPaint.getTypeface());
            mPaint.setTextSize(defaultTemplate.mPaint.getTextSize());
            mPaint.setColor(defaultTemplate.mPaint.getColor());
            mPaint.setSubpixelText(defaultTemplate.mPaint.isSubpixelText());
            mPaint.setTextScaleX(defaultTemplate.mPaint.getTextScaleX());
        }

        Typeface typeface = getDefaultTypeface(scene);
        if (typeface != null) {
            mPaint.setTypeface(typeface);
        }

        // Auto refresh is still off here, so these setters only store values. The default size and
        // colour override those copied from the template.
        setText(text);
        setTextSizeSp(DEFAULT_TEXT_SIZE_SP);
        setTextColor(DEFAULT_TEXT_COLOR);

        setTextMaxLines(1);

        setTextEdgeFade(true);

        setLayoutAlignment(Layout.Alignment.ALIGN_NORMAL);
        setLayoutLineSpacing(1, 0);

        // A single refresh after all the defaults are set, instead of one per setter.
        if (autoRefreshLayout) {
            setAutoRefreshLayout(true);
        }
    }

    /**
     * Optional auto refresh of label rendering settings depending on text and
     * text properties. The alternative to auto refresh is to call
     * {@link #refreshLayout()} prior to the rendering update.
     * 
     * @param enabled True to use auto refresh
     */
    public void setAutoRefreshLayout(boolean enabled) {
        // Refreshes only on the off-to-on transition, so changes made while auto refresh was off
        // are applied at once.
        if (enabled && !mAutoRefreshLayout) {
            refreshLayout();
        }
        mAutoRefreshLayout = enabled;
    }

    /**
     * Sets the text to render.
     *
     * @param text The text to render.
     */
    public void setText(CharSequence text) {
        // Null and empty text are stored as "", so mText is never null after construction. Equal
        // text is ignored and does not trigger a refresh.
        if (text != null && text.length() != 0) {
            if (!text.equals(mText)) {
                mText = text;
                // Only turns layouted mode on; setting a String later does not turn it back off.
                if (!(text instanceof String)) {
                    setLayoutedTextEnabled(true);
                }

                autoRefreshLayout();
            }
        } else {
            mText = "";
            mTextLayout = null;
            mSavedLayoutMetrics = null;

            autoRefreshLayout();
        }
    }

    /**
     * Sets the text to render.
     *
     * @param object The text object to render.
     */
    public void setText(Object object) {
        // Null objects become the empty text.
        setText(object == null ? null : object.toString());
    }

    /**
     * Sets the text to render, from a resource identifier.
     *
     * @param resources The resources object.
     * @param id The resource identifier of the string.
     */
    public void setText(Resources resources, int id) {
        setText(resources.getString(id));
    }

    /**
     * Gets the text to render.
     *
     * @return The text to render.
     */
    @Override
    public CharSequence getText() {
        return mText;
    }

    /**
     * Sets the text size in pixels.
     *
     * @param size Text size in pixels.
     */
    public void setTextSize(float size) {
        if (size != mPaint.getTextSize()) {
            mPaint.setTextSize(size);
            autoRefreshLayout();
        }
    }

    /**
     * Sets the text size in dp.
     *
     * @param size Text size in dp.
     */
    public void setTextSizeDp(float size) {
        // Without a scene context, the value is used as pixels unchanged.
        if (mScene != null && mScene.getContext() != null) {
            DisplayMetrics metrics = mScene.getContext().getResources().getDisplayMetrics();
            setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, metrics));
        } else {
            setTextSize(size);
        }
    }

    /**
     * Sets the text size in sp.
     *
     * @param size Text size in sp.
     */
    public void setTextSizeSp(float size) {
        if (mScene != null && mScene.getContext() != null) {
            DisplayMetrics metrics = mScene.getContext().getResources().getDisplayMetrics();
            setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, metrics));
        } else {
            setTextSize(size);
        }
    }

    /**
     * Sets the text size from a dimension resource.
     *
     * @param id The resource identifier of the dimension.
     */
    public void setTextSizeDimen(int id) {
        Resources resources = mScene.getContext().getResources();
        setTextSize(resources.getDimension(id));
    }

    /**
     * Gets the text size in pixels.
     *
     * @return Text size pixels
     */
    public float getTextSize() {
        return mPaint.getTextSize();
    }

    /**
     * Sets the text color in ARGB.
     *
     * @param color Text color (0xAARRGGBB)
     */
    public void setTextColor(int color) {
        // Changes only the paint and triggers no layout refresh.
        mPaint.setColor(color);
    }

    /**
     * Gets the text color.
     *
     * @return Text color (0xAARRGGBB)
     */
    public int getTextColor() {
        return mPaint.getColor();
    }

    /**
     * Sets the maximum allowed width of the text rendering, also being used
     * as the position to fade the text when it is truncated. Default is 0,
     * which means no limitation is set.
     *
     * @param width Width of the maximum width field
     */
    public void setTextMaxWidth(float width) {
        // Rounded up so the limit is never narrower than asked; 120.2 becomes 121.
        int n = (int) Math.ceil(width);
        if (n != mMaxWidth) {
            mMaxWidth = n;
            autoRefreshLayout();
        }
    }

    /**
     * Gets the maximum allowed width of the text rendering, also being used
     * as the position to fade the text when it is truncated.
     *
     * @return Width of the maximum width field
     */
    public int getTextMaxWidth() {
        return mMaxWidth;
    }

    /**
     * Sets the maximum allowed lines for text. Default is 1. Any other value
     * enables layouted text; {@link #MAX_LINES_ANY} means no limit. See also
     * {@link #setTextMaxWidth}.
     *
     * @param numLines Number of lines to display in the Label
     */
    public void setTextMaxLines(int numLines) {
        if (numLines != mMaxLines) {
            mMaxLines = numLines;
            // Any value other than 1, including MAX_LINES_ANY, turns layouted mode on. Going back
            // to 1 leaves it on.
            if (numLines != 1) {
                setLayoutedTextEnabled(true);
            }

            autoRefreshLayout();
        }
    }

    /**
     * Get the maximum allowed lines. See {@link #setTextMaxLines(int)}.
     *
     * @return Number of lines to display in the Label
     */
    public int getTextMaxLines() {
        return mMaxLines;
    }

    /**
     * Sets the typeface and style for this label.
     * Styles that the resulting typeface does not provide by itself are
     * emulated using fake bold text and text skew.
     *
     * @param typeface The base typeface, can be null to use the default one
     * @param style Style to be set for paint
     * @see android.graphics.Paint#setTypeface
     * @see #setTextTypeface(Typeface)
     * @see #setTextSubpixelRendering(boolean)
     * @see #setTextWidthScaling
     */
    public void setTextTypeface(Typeface typeface, int style) {
        boolean applyBold = (style & Typeface.BOLD) != 0;
        boolean applyItalic = (style & Typeface.ITALIC) != 0;
        Typeface typefaceFinal;

        if (typeface != null) {
            typefaceFinal = Typeface.create(typeface, style);
            // If no typeface was created, its style counts as 0, so both bold and italic are
            // emulated.
            int typefaceFinalStyle = (typefaceFinal != null) ? typefaceFinal.getStyle() : 0;
            // Fake bold and skew are applied only for styles the created typeface does not already
            // provide.
            applyBold &= (typefaceFinalStyle & Typeface.BOLD) == 0;
            applyItalic &= (typefaceFinalStyle & Typeface.ITALIC) == 0;
        } else {
            // With no base typeface, the requested flags are emulated as asked, on top of the
            // default typeface.
            typefaceFinal = Typeface.defaultFromStyle(style);
        }

        mPaint.setFakeBoldText(applyBold);
        // A negative skew slants the glyph tops to the right.
        mPaint.setTextSkewX(applyItalic ? -0.25f : 0);
        setTextTypeface(typefaceFinal);
    }

    /**
     * Sets the Typeface for this label.
     *
     * @param typeface Font typeface to be used for paint, can be null
     * @see android.graphics.Paint#setTypeface
     * @see #setTextSubpixelRendering(boolean)
     * @see #setTextWidthScaling
     */
    public void setTextTypeface(Typeface typeface) {
        mPaint.setTypeface(typeface);
        autoRefreshLayout();
    }

    /**
     * Gets the typeface used for text rendering.
     * 
     * @return The active Typeface for this label, can be null
     * @see #setTextTypeface(Typeface)
     * @see android.graphics.Paint#getTypeface
     */
    public Typeface getTextTypeface() {
        return mPaint.getTypeface();
    }

    /**
     * Sets the text paint to sub-pixel mode.
     *
     * @param subpixel True to enable sub-pixel rendering
     * @see android.graphics.Paint#setSubpixelText(boolean)
     * @see #setTextTypeface(Typeface)
     * @see #setTextWidthScaling
     */
    public void setTextSubpixelRendering(boolean subpixel) {
        mPaint.setSubpixelText(subpixel);
    }

    /**
     * Gets if rendering of text is done using sub-pixel mode.
     *
     * @return True if sub-pixel rendering is enabled
     * @see #setTextSubpixelRendering(boolean)
     */
    public boolean isTextSubpixelRendering() {
        return mPaint.isSubpixelText();
    }

    /**
     * Sets the text width scaling for the Label, a value greater than 1
     * will make the font larger in the x axis and smaller when below 1.
     *
     * @param scaleX Horizontal scale to apply to default width, x=1 means no change
     * @see android.graphics.Paint#setTextScaleX(float)
     * @see #setTextTypeface(Typeface)
     * @see #setTextSubpixelRendering(boolean)
     */
    public void setTextWidthScaling(float scaleX) {
        mPaint.setTextScaleX(scaleX);
        autoRefreshLayout();
    }

    /**
     * Sets whether to use a layout or not. When set to true, the text will be
     * rendered using an android.text.Layout, which is needed for features
     * such as multiple lines and Spannable texts. This mode is also enabled
     * when a non-String object is used as text, or when max lines is set to
     * something other than 1.
     *
     * @param layouted True to use text layout
     * @see #setTextMaxLines(int)
     * @see #setText(CharSequence)
     */
    public void setLayoutedTextEnabled(boolean layouted) {
        // Disabling drops the layout and saved metrics. Enabling builds nothing until the next
        // refresh.
        mLayoutedTextEnabled = layouted;
        if (!layouted) {
            mTextLayout = null;
            mSavedLayoutMetrics = null;
        }
    }

    /**
     * Sets the Layout.Alignment that will be used to align the lines of text
     * within. ALIGN_NORMAL will normally be a different visual alignment for
     * left aligned and right aligned languages like Arabic and Hebrew. Default
     * value is ALIGN_NORMAL.
     *
     * @param alignment Alignment to use for this text layout
     */
    public void setLayoutAlignment(Layout.Alignment alignment) {
        mLayoutAlignment = alignment;
        autoRefreshLayout();
    }

    /**
     * Set the line spacing properties for text layout, this will only affect
     * text rendered using android.text.Layout. Line spacing is by default
     * (1, 0) which means the spacing multiplication is 1 and the added
     * spacing offset is 0 (zero).
     *
     * @param multiply Amount to multiply ascent + descent with, 1 is default
     * @param add Amount to add to ascent + descent, 0 is default
     */
    public void setLayoutLineSpacing(float multiply, float add) {
        mLayoutLineSpacingMultiply = multiply;
        mLayoutLineSpacingAdd = add;
        autoRefreshLayout();
    }

    /**
     * Sets the shadow layer, clear the layer using a zero radius. The offsets
     * can be used to define the "direction" of the shadow, positive values
     * will move the shadow down right, negative offsets up left.
     *
     * @param radius The blur radius for the shadow, larger values are blurrier
     * @param offsetX The horizontal offset for the shadow
     * @param offsetY The vertical offset for the shadow
     * @param alpha The alpha transparency from 0.0 to 1.0
     */
    public void setTextShadow(float radius, float offsetX, float offsetY, float alpha) {
        setTextShadow(radius, offsetX, offsetY, alpha, 0x000000);
    }

    /**
     * Sets the shadow layer, clear the layer using a zero radius. The offsets
     * can be used to define the "direction" of the shadow, positive values
     * will move the shadow down right, negative offsets up left.
     *
     * @param radius The blur radius for the shadow, larger values are blurrier
     * @param offsetX The horizontal offset for the shadow
     * @param offsetY The vertical offset for the shadow
     * @param alpha The alpha transparency from 0.0 to 1.0
     * @param rgb Color of the shadow, the alpha part is ignored
     */
    public void setTextShadow(float radius, float offsetX, float offsetY,
        float alpha, int rgb) {
        // Alpha goes from 0..1 to 0..255 in the top byte, so 0.5 gives 128. The alpha bits of rgb
        // are masked off.
        int a = Math.round(alpha * 255);
        mPaint.setShadowLayer(radius, offsetX, offsetY, (a << 24) | (rgb & 0xFFFFFF));
        if (mShadowPadding == null) {
            mShadowPadding = new RectF();
        }
        float shadowX = radius * 0.5f;
        float shadowY = radius * 0.5f;
        // The padding on each side is half the radius, shifted by the offset and never below zero.
        // With radius 4, offsetX 1 and offsetY 3, left is 1, top is 0, right is 3 and bottom is 5.
        float w1 = shadowX - offsetX > 0 ? shadowX - offsetX : 0;
        float w2 = shadowY - offsetY > 0 ? shadowY - offsetY : 0;
        float w3 = shadowX + offsetX > 0 ? shadowX + offsetX : 0;
        float w4 = shadowY + offsetY > 0 ? shadowY + offsetY : 0;
        mShadowPadding.set(w1, w2, w3, w4);
        autoRefreshLayout();
    }

    /**
     * Turns on/off linear gradient to fade out the right edge of the text.
     *
     * @param enable True to fade text right edge
     */
    public void setTextEdgeFade(boolean enable) {
        setTextEdgeFade(enable, false);
    }

    /**
     * Turns on/off linear gradient to fade out the text edge when the text
     * is truncated by the maximum width. Enabled by default.
     *
     * @param enable True to fade text
     * @param leftEdge True to fade left side instead of right
     */
    public void setTextEdgeFade(boolean enable, boolean leftEdge) {
        mEdgeFade = enable;
        mLeftEdgeFade = leftEdge;
        autoRefreshLayout();
    }

    /**
     * Gets the text width scaling.
     *
     * @return The horizontal scaling
     * @see #setTextWidthScaling
     */
    public float getTextWidthScaling() {
        return mPaint.getTextScaleX();
    }

    /**
     * Gets the baseline in pixels. The baseline is the line at which most
     * characters are standing on.
     *
     * @return The baseline from top in pixels
     */
    public float getBaselinePixels() {
        // Taken from the font ascent alone; shadow padding is not included.
        return -mPaint.ascent();
    }

    /**
     * Gets the baseline pivot point as a scale between the top (0) and bottom (1)
     * of the labels vertical measures. Value is the baseline in pixels divided by
     * the label height.
     * 
     * @return The baseline from top scale value
     */
    public float getBaselinePivot() {
        // A label with zero height gives an infinite or NaN pivot.
        return getBaselinePixels() / getHeight();
    }

    /**
     * Gets the descent in pixels, the distance the font extends below the
     * baseline.
     * 
     * @return The descent from the baseline in pixels
     */
    public float getDescentPixels() {
        return mPaint.descent();
    }

    /**
     * Gets the center line of the text layout, half way between the top line
     * and the baseline.
     *
     * @see #getBaselinePixels
     * @see #getToplinePixels
     */
    public float getCenterlinePixels() {
        return (getToplinePixels() + getBaselinePixels()) * 0.5f;
    }

    /**
     * Gets the center line pivot, as a scalar from 0 (top) to 1 (bottom) of
     * the label height.
     *
     * @see #getCenterlinePixels
     * @see #getToplinePixels
     */
    public float getCenterlinePivot() {
        return getCenterlinePixels() / getHeight();
    }

    /**
     * Gets the top line in pixels, the distance between the top of accented
     * capital letters and the top of plain capital letters.
     */
    public float getToplinePixels() {
        // -1 marks the cached topline as stale. refreshLayout resets it because any paint change
        // can move the glyph bounds.
        if (mTopline == -1) {
            Rect tall = new Rect();
            String word = "\u00C5\u00C4\u1EF2\u00DD\u1EF8\u0134";
            mPaint.getTextBounds(word, 0, word.length(), tall);
            Rect small = new Rect();
            word = "AYJ";
            mPaint.getTextBounds(word, 0, word.length(), small);
            // Bounds tops are negative, measured upward from the baseline. For example, a tall top
            // of -30 and a plain top of -22 give a topline of 8 pixels.
            mTopline = small.top - tall.top;
        }

        return mTopline;
    }

    /**
     * Gets the top line as pivot, the value is the topline in pixels divided
     * by the label height.
     *
     * @see #getToplinePixels
     */
    public float getToplinePivot() {
        return getToplinePixels() / getHeight();
    }

    /**
     * Triggers a refresh of the layout if auto refresh is enabled.
     */
    protected void autoRefreshLayout() {
        if (mAutoRefreshLayout) {
            refreshLayout();
        }
    }

    /**
     * Refresh the text layout. Use this method to trigger the rendering to
     * be updated.
     */
    public void refreshLayout() {
        // Invalidates the cached topline before either refresh path runs.
        mTopline = -1.0f;
        if (mLayoutedTextEnabled) {
            refreshLayoutedText();
        } else {
            refreshSimpleText();
        }
    }

    /**
     * Refreshes size, truncation and edge fade for simple one line text.
     */
    protected void refreshSimpleText() {
        mAscent = -mPaint.ascent();
        mDescent = mPaint.descent();
        // -1 means the whole text is drawn. A non-negative value is the character count that fits
        // in mMaxWidth.
        mNbrCharsToDraw = -1;

        float width = mMaxWidth;
        if (mMaxWidth > 0) {
            // The simple path expects a String. Any non-String text switches layouted mode on when
            // it is set.
            int c = mPaint.breakText((String) mText, true, mMaxWidth, null);
            if (c < mText.length()) {
                mNbrCharsToDraw = c;

                if (mEdgeFade) {
                    // Both ends use the current text colour. Masking with 0xFFFFFF clears only the
                    // alpha, so 0xFFFFFFFF fades to 0x00FFFFFF. A later setTextColor leaves the
                    // gradient with the old colour until the next refresh.
                    int transparent = getTextColor();
                    int solid = getTextColor();
                    if (mLeftEdgeFade) {
                        mLinearGradient = new LinearGradient(0, 0,
                            getTextSize(), 0, transparent & 0xFFFFFF, solid,
                            Shader.TileMode.CLAMP);
                    } else {
                        // The fade covers the last text-size worth of pixels before the maximum
                        // width. For example, with a width of 200 and a size of 28, the text goes
                        // from solid at 172 to clear at 200.
                        mLinearGradient = new LinearGradient(mMaxWidth - getTextSize(), 0,
                            mMaxWidth, 0, solid, transparent & 0xFFFFFF, Shader.TileMode.CLAMP);
                    }
                }
            }
        }

        // No truncation, so the label takes the measured text width and drops any old gradient.
        if (mNbrCharsToDraw == -1) {
            width = mPaint.measureText((String) mText);
            mLinearGradient = null;
        }

        // Shadow padding grows the height on both sides. Top padding also moves the baseline down,
        // since drawText uses mAscent as y.
        if (mShadowPadding != null) {
            mAscent += mShadowPadding.top;
            mDescent += mShadowPadding.bottom;
            width += mShadowPadding.left + mShadowPadding.right;
        }

        setSize(width, mAscent + mDescent);
    }

    /**
     * Refreshes the android.text.Layout used to render the text. This method
     * supports text blocks with maximum lines and Spannable objects.
     */
    protected void refreshLayoutedText() {
        boolean editTruncated = false;
        // Rounded up to whole pixels so the widest line is not wrapped by a fraction of a pixel.
        int desiredWidth = (int) Math.ceil(Layout.getDesiredWidth(mText, (TextPaint) mPaint));

        int maxWidth;

        // One-line layouts get the full desired width so they never wrap; overflow is shown with
        // the edge fade instead. Multi-line layouts wrap at mMaxWidth when it is set.
        if (mMaxLines == 1) {
            maxWidth = desiredWidth;
        } else if (mMaxWidth <= 0) {
            maxWidth = desiredWidth;
        } else {
            maxWidth = mMaxWidth;
        }

        // Empty text still takes the font height but has zero width.
        if (mText.length() == 0) {
            float width = 0f;
            float metrics = mPaint.descent() - mPaint.ascent();
            setSize(width, metrics);

        } else if (mText instanceof Spannable) {
            mTextLayout = new DynamicLayout(mText, (TextPaint) mPaint, maxWidth,
                mLayoutAlignment, mLayoutLineSpacingMultiply, mLayoutLineSpacingAdd, false) {
                @Override
                public int getLineCount() {
                    // Reads mMaxLines on every call, so a later setTextMaxLines takes effect
                    // without rebuilding. Whenever mMaxLines is positive, the line count is capped
                    // at that value.
                    return Label.this.mMaxLines > 0
                        ? Math.min(Label.this.mMaxLines, super.getLineCount())
                        : super.getLineCount();
                }
            };

            float w = desiredWidth;
            if ((mMaxWidth > 0) && (desiredWidth > mMaxWidth)) {
                w = mMaxWidth;
                editTruncated = true;
            }

            setSize(w, mTextLayout.getHeight());

        } else {
            // The saved metrics object is reused by isBoring. Zeroing it first means no values
            // from the previous text carry over.
            if (mSavedLayoutMetrics != null) {
                mSavedLayoutMetrics.top = 0;
                mSavedLayoutMetrics.ascent = 0;
                mSavedLayoutMetrics.descent = 0;
                mSavedLayoutMetrics.bottom = 0;
            }

            BoringLayout.Metrics metrics = BoringLayout.isBoring(mText, (TextPaint) mPaint,
                mSavedLayoutMetrics);
            // A StaticLayout is only used when more than one line is allowed and the text is
            // either not boring or wider than the maximum width. Single-line text always takes the
            // BoringLayout branch.
            if (mMaxLines != 1 && (metrics == null || metrics.width > mMaxWidth)) {
                mTextLayout = new StaticLayout(mText, (TextPaint) mPaint, maxWidth,
                    mLayoutAlignment, mLayoutLineSpacingMultiply, mLayoutLineSpacingAdd, false);
                // MAX_LINES_ANY (0) and negative values leave the line count uncapped.
                if (mMaxLines > MAX_LINES_ANY) {
                    setStaticLayoutMaxLines((StaticLayout) mTextLayout, mMaxLines);
                }
                setSize(mTextLayout.getWidth(), mTextLayout.getHeight());

            } else {
                // Keeps the object isBoring filled in so the next refresh can reuse it. Null
                // clears it when the text is not boring.
                mSavedLayoutMetrics = metrics;
                if (metrics == null) {
                    // Fallback metrics for single-line text that is not boring. Ceil on the
                    // negative ascent rounds toward zero, so -11.3 gives -11.
                    metrics = new BoringLayout.Metrics();
                    metrics.width = desiredWidth;
                    metrics.ascent = (int) Math.ceil(mPaint.ascent());
                    metrics.descent = (int) Math.ceil(mPaint.descent());
                }

                // replaceOrMake reuses the existing BoringLayout instead of allocating a new one
                // on every refresh.
                if (mTextLayout instanceof BoringLayout) {
                    mTextLayout = ((BoringLayout) mTextLayout).replaceOrMake(mText,
                        (TextPaint) mPaint, maxWidth, mLayoutAlignment, mLayoutLineSpacingMultiply,
                        mLayoutLineSpacingAdd, metrics, false);
                } else {
                    mTextLayout = BoringLayout.make(mText, (TextPaint) mPaint, maxWidth,
                        mLayoutAlignment, mLayoutLineSpacingMultiply, mLayoutLineSpacingAdd,
                        metrics, false);
                }

                if ((mMaxWidth > 0) && (metrics.width > mMaxWidth)) {
                    editTruncated = true;
                }

                setSize(editTruncated ? mMaxWidth : metrics.width, mTextLayout.getHeight());
            }
        }

        // onDraw only applies this gradient when the layout is a BoringLayout.
        if (mEdgeFade && editTruncated) {
            int transparent = getTextColor();
            int solid = getTextColor();
            if (mLeftEdgeFade) {
                mLinearGradient = new LinearGradient(0, 0, getTextSize(),
                    0, transparent & 0xFFFFFF, solid, Shader.TileMode.CLAMP);
            } else {
                mLinearGradient = new LinearGradient(mMaxWidth - getTextSize(), 0,
                    mMaxWidth, 0, solid, transparent & 0xFFFFFF, Shader.TileMode.CLAMP);
            }
            if (mText.length() == 0) {
                mTextLayout = null;
            }
        } else {
            mLinearGradient = null;
        }

    }

    /**
     * Limits the number of lines of a StaticLayout by setting its private line
     * count field through reflection.
     *
     * @param layout The layout to set the max lines
     * @param maxLines The desired max lines
     */
    private static void setStaticLayoutMaxLines(StaticLayout layout, int maxLines) {
        // The reflected field is looked up once and cached for all labels. If lookup or setting
        // fails, the layout keeps its full line count.
        if (sFieldLineCount == null) {
            try {
                sFieldLineCount = StaticLayout.class.getDeclaredField("mLineCount");
                sFieldLineCount.setAccessible(true);
            } catch (NoSuchFieldException e) {
                // No fallback
            }
        }
        if (sFieldLineCount != null) {
            try {
                // Takes the smaller of the two, so the line count never grows past what the layout
                // actually built.
                sFieldLineCount.setInt(layout, Math.min(layout.getLineCount(), maxLines));
            } catch (IllegalArgumentException e) {
                // No fallback
            } catch (IllegalAccessException e) {
                // No fallback
            }
        }
    }

    @Override
    public void prepareForDrawing() {
        if (mPaint == null) {
            // Anti-aliasing and bitmap filtering are only requested from Honeycomb on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                setPaint(new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            } else {
                setPaint(new TextPaint());
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // mText is never null once the constructor has run, so this check is enough.
        if (mText.length() == 0) {
            return;
        }

        if (mTextLayout != null) {
            // The layout takes care of font metrics and drawing everything.
            if (mEdgeFade && (mTextLayout instanceof BoringLayout)) {
                Shader ts = mPaint.getShader();
                mPaint.setShader(mLinearGradient);
                mTextLayout.draw(canvas);
                mPaint.setShader(ts);
            } else {
                mTextLayout.draw(canvas);
            }

        } else if (mNbrCharsToDraw < 0) {
            // Full text to render.
            canvas.drawText((String) mText, 0, mAscent, mPaint);

        } else if (mNbrCharsToDraw > 0) {
            if (mEdgeFade) {
                Shader ts = mPaint.getShader();
                mPaint.setShader(mLinearGradient);
                // Draws one character more than breakText fitted, so the partly fitting character
                // fades out under the gradient rather than being cut off. Because c is below the
                // text length, c + 1 never passes the end.
                canvas.drawText(mText, 0, mNbrCharsToDraw + 1, 0, mAscent, mPaint);
                mPaint.setShader(ts);
            } else {
                canvas.drawText(mText, 0, mNbrCharsToDraw, 0, mAscent, mPaint);
            }
        }
    }

    @Override
    public void mirrorLayout() {
        super.mirrorLayout();
        // Mirroring turns the fade off and resets the fade side to the right edge.
        setTextEdgeFade(false);
    }

    @Override
    public String toShortString() {
        return super.toShortString() + ": " + mText;
    }

    /**
     * Sets the default typeface used when creating labels in the scene.
     *
     * @param scene the scene.
     * @param defaultTypeface the typeface.
     */
    public static void setDefaultTypeface(Scene scene, Typeface defaultTypeface) {
        // The setter and getter must use the same key string.
        scene.setProperty("flix.components.Label#DefaultTypeFace", defaultTypeface);
    }

    /**
     * Gets the default typeface used when creating labels in the scene.
     *
     * @param scene the scene.
     */
    public static Typeface getDefaultTypeface(Scene scene) {
        return scene.getProperty("flix.components.Label#DefaultTypeFace", Typeface.class);
    }

    /**
     * Sets the label whose paint settings are copied when creating labels in the scene.
     */
    public static void setDefaultTemplate(Scene scene, Label l) {
        // The template's typeface, size, colour, subpixel mode and width scaling are copied when a
        // label is constructed; size and colour are then reset to the defaults.
        scene.setProperty("flix.components.Label#DefaultTemplate", l);
    }

    /**
     * Gets the default template label of the scene, or null if none is set.
     */
    public static Label getDefaultTemplate(Scene scene) {
        return scene.getProperty("flix.components.Label#DefaultTemplate", Label.class);
    }

}
