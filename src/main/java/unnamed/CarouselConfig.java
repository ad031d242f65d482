/*
 * Holds a mutable set of display settings tied to one jxl Sheet: flags, sizes, scales, indices,
 * two TextBuilder values and three jxl Range handles built on that sheet. Every field is public
 * and most have a plain getter and setter, so callers may write fields directly and bypass the few
 * setters that do more, such as the inset clamps and the dirty flag updates. A second constructor
 * copies another instance onto a different sheet and rebuilds the handle ranges there. The handles
 * stay null until a handle setter runs, or until the copy constructor finds them set on the
 * source.
 */
package unnamed;

import jxl.common.Assert;
import jxl.format.PaperSize;
import jxl.format.PageOrientation;
import jxl.format.PageOrder;
import jxl.biff.SheetRangeImpl;
import jxl.Sheet;
import jxl.Range;

public final class CarouselConfig {

	/**
	 * Of the DEFAULT_ constants, the constructor reads only the three enum-typed ones; it assigns
	 * literals for the numeric fields, so editing a numeric DEFAULT_ constant does not change a
	 * new instance's starting values.
	 */
	public static final PageOrientation DEFAULT_SHAPE_TYPE = PageOrientation.PORTRAIT;

	public static final PageOrder DEFAULT_COLOR_MODE = PageOrder.RIGHT_THEN_DOWN;

	public static final PaperSize DEFAULT_LAYOUT_MODE = PaperSize.A4;

	public static final int DEFAULT_ITEM_SIZE = 100;

	public static final int DEFAULT_MAX_SIZE = 60;

	public static final int DEFAULT_PADDING = 100;

	public static final int DEFAULT_GRID_COLUMNS = 8;

	public static final double DEFAULT_MAX_SCALE_RATIO = 0.75;

	public static final double DEFAULT_DAMPING = 0.5;

	public static final double DEFAULT_FRICTION = 0.5;

	public static final double DEFAULT_SCALE = 1.0;

	public static final int DEFAULT_DURATION_MS = 300;

	public static final int MAX_ALPHA = 255;

	public int labelId;

	public String label;

	public boolean interactive;

	public boolean pressed;

	public boolean hovered;

	public boolean locked;

	public boolean snapEnabled;

	public boolean clipEnabled;

	public boolean autoHide;

	public boolean pendingReset;

	public PageOrientation shapeType;

	public PageOrder colorMode;

	public PaperSize layoutMode;

	public double scaleStart;

	public double scaleCurrent;

	public int itemSize;

	public int maxSize;

	public int minSize;

	public int spacing;

	public double scaleMax;

	public double scaleMin;

	public int startIndex;

	public int gridColumns;

	public int gridRows;

	public boolean looping;

	public TextBuilder enterAnimation;

	public TextBuilder exitAnimation;

	public int lastIndex;

	public int itemCount;

	public boolean enabled;

	/**
	 * The three handles are jxl ranges on canvasHost. Each setter replaces the range with a new
	 * one, and the getters return null until that happens.
	 */
	public Range centerHandle;

	public Range startHandle;

	public Range endHandle;

	public Range getCenterHandle() {
		return centerHandle;
	}

	/**
	 * Sends left and top to setEndHandle and right and bottom to setCenterHandle. For example,
	 * setHandles(2, 3, 5, 7) gives an end handle over columns 0 to 255 and rows 2 to 3, and a
	 * center handle over columns 5 to 7 and rows 0 to 65535.
	 */
	public void setHandles(int left, int top, int right, int bottom) {
		setEndHandle(left, top);
		setCenterHandle(right, bottom);
	}

	/**
	 * Builds a new SheetRangeImpl on each call, replacing the earlier end handle rather than
	 * updating it.
	 */
	public void setEndHandle(int right, int bottom) {
		// The column span is fixed at 0 to 255, and the two arguments become the first and last
		// row.
		this.endHandle = new SheetRangeImpl(canvasHost, 0, right, 255, bottom);
	}

	public void setCenterHandle(int left, int top) {
		// The row span is fixed at 0 to 0xFFFF (65535), and the two arguments become the first and
		// last column.
		this.centerHandle = new SheetRangeImpl(canvasHost, left, 0, top, 0xFFFF);
	}

	public void setStartHandle(int x, int y, int w, int h) {
		// Unlike the other two handle setters, this one takes all four corners from the caller, as
		// first column, first row, last column and last row.
		this.startHandle = new SheetRangeImpl(canvasHost, x, y, w, h);
	}

	/**
	 * Sets starting values from literals and creates none of the three handles, so their getters
	 * return null until set. Fields not assigned here, such as labelId, label, interactive,
	 * hovered, selectedIndex, pageIndex, lastIndex and itemCount, keep Java's zero, false or null.
	 */
	public CarouselConfig(Sheet canvasHost) {
		this.canvasHost = canvasHost;
		this.shapeType = DEFAULT_SHAPE_TYPE;
		this.colorMode = DEFAULT_COLOR_MODE;
		this.layoutMode = DEFAULT_LAYOUT_MODE;
		this.clipEnabled = false;
		this.autoHide = false;
		this.pendingReset = false;
		this.offsetX = 0.5;
		this.offsetY = 0.5;
		this.minSize = 300;
		this.maxSize = 300;
		this.scaleMin = 0.75;
		this.scaleMax = 0.75;
		this.scaleStart = 1.0;
		this.scaleCurrent = 1.0;
		this.dirty = false;
		this.looping = true;
		this.flipX = false;
		this.flipY = false;
		this.locked = false;
		this.snapEnabled = true;
		this.gridColumns = 8;
		this.gridRows = 255;
		this.itemSize = 100;
		this.spacing = 60;
		this.padding = 100;
		this.leftInset = 0;
		this.topInset = 0;
		this.startIndex = 1;
		// Each instance starts with its own pair of TextBuilder objects rather than shared ones.
		this.enterAnimation = new TextBuilder();
		this.exitAnimation = new TextBuilder();
		this.enabled = true;
		this.pressed = true;
	}

	/**
	 * Copies other onto the given canvasHost rather than other's. other must not be null, and
	 * Assert.verify is given that condition before any field is read.
	 */
	public CarouselConfig(CarouselConfig other, Sheet canvasHost) {
		Assert.verify(other != null);
		this.canvasHost = canvasHost;
		this.shapeType = other.shapeType;
		this.colorMode = other.colorMode;
		this.layoutMode = other.layoutMode;
		this.clipEnabled = other.clipEnabled;
		this.autoHide = other.autoHide;
		// pendingReset is never carried over, so a copy starts with no reset pending even if other
		// has one.
		this.pendingReset = false;
		this.offsetX = other.offsetX;
		this.offsetY = other.offsetY;
		this.selectedIndex = other.selectedIndex;
		this.itemCount = other.itemCount;
		this.pageIndex = other.pageIndex;
		this.lastIndex = other.lastIndex;
		this.minSize = other.minSize;
		this.maxSize = other.maxSize;
		this.scaleMin = other.scaleMin;
		this.scaleMax = other.scaleMax;
		this.scaleStart = other.scaleStart;
		this.scaleCurrent = other.scaleCurrent;
		this.dirty = other.dirty;
		this.label = other.label;
		this.labelId = other.labelId;
		this.gridColumns = other.gridColumns;
		this.gridRows = other.gridRows;
		this.itemSize = other.itemSize;
		this.spacing = other.spacing;
		this.padding = other.padding;
		this.looping = other.looping;
		this.snapEnabled = other.snapEnabled;
		this.locked = other.locked;
		this.leftInset = other.leftInset;
		this.topInset = other.topInset;
		this.interactive = other.interactive;
		this.hovered = other.hovered;
		this.startIndex = other.startIndex;
		// The copy uses the TextBuilder copy constructor, whereas setEnterAnimation and
		// setExitAnimation store the reference they are given.
		this.enterAnimation = new TextBuilder(other.enterAnimation);
		this.exitAnimation = new TextBuilder(other.exitAnimation);
		this.enabled = other.enabled;
		this.pressed = other.pressed;
		// Each handle is rebuilt from other's corner cells onto the new canvasHost, so the copy's
		// ranges refer to the new sheet. A null handle on other stays null here.
		if (other.startHandle != null) {
			this.startHandle =
					new SheetRangeImpl(
							canvasHost,
							other.getStartHandle().getTopLeft().getColumn(),
							other.getStartHandle().getTopLeft().getRow(),
							other.getStartHandle().getBottomRight().getColumn(),
							other.getStartHandle().getBottomRight().getRow());
		}
		if (other.endHandle != null) {
			this.endHandle =
					new SheetRangeImpl(
							canvasHost,
							other.getEndHandle().getTopLeft().getColumn(),
							other.getEndHandle().getTopLeft().getRow(),
							other.getEndHandle().getBottomRight().getColumn(),
							other.getEndHandle().getBottomRight().getRow());
		}
		if (other.centerHandle != null) {
			this.centerHandle =
					new SheetRangeImpl(
							canvasHost,
							other.getCenterHandle().getTopLeft().getColumn(),
							other.getCenterHandle().getTopLeft().getRow(),
							other.getCenterHandle().getBottomRight().getColumn(),
							other.getCenterHandle().getBottomRight().getRow());
		}
	}

	/**
	 * May return null when no start handle has been set, which is why the copy constructor checks
	 * the field before calling this.
	 */
	public Range getStartHandle() {
		return startHandle;
	}

	public Range getEndHandle() {
		return endHandle;
	}

	/**
	 * 设置待重置标记
	 */
	public void markPendingReset() {
		setPendingReset(true);
	}

	public double offsetX;

	public double offsetY;

	public int selectedIndex;

	public int pageIndex;

	public boolean dirty;

	public int leftInset;

	public int topInset;

	public int padding;

	/**
	 * The sheet that handle ranges are built on. Replacing this field does not move existing
	 * handles; it only affects ranges made afterwards.
	 */
	public Sheet canvasHost;

	public void setOffsetX(double offsetX) {
		this.offsetX = offsetX;
	}

	public void setOffsetY(double offsetY) {
		this.offsetY = offsetY;
	}

	public void setLabelId(int labelId) {
		this.labelId = labelId;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setInteractive(boolean interactive) {
		this.interactive = interactive;
	}

	public void setPressed(boolean pressed) {
		this.pressed = pressed;
	}

	public void setHovered(boolean hovered) {
		this.hovered = hovered;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public void setSnapEnabled(boolean snapEnabled) {
		this.snapEnabled = snapEnabled;
	}

	public void setClipEnabled(boolean clipEnabled) {
		this.clipEnabled = clipEnabled;
	}

	public void setAutoHide(boolean autoHide) {
		this.autoHide = autoHide;
	}

	public void setPendingReset(boolean pendingReset) {
		this.pendingReset = pendingReset;
	}

	public void setShapeType(PageOrientation shapeType) {
		this.shapeType = shapeType;
	}

	public void setColorMode(PageOrder colorMode) {
		this.colorMode = colorMode;
	}

	public void setLayoutMode(PaperSize layoutMode) {
		this.layoutMode = layoutMode;
	}

	public void setItemSize(int itemSize) {
		this.itemSize = itemSize;
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	public void setMinSize(int minSize) {
		this.minSize = minSize;
	}

	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}

	public void setPadding(int padding) {
		this.padding = padding;
	}

	public void setScaleMax(double scaleMax) {
		this.scaleMax = scaleMax;
	}

	public void setScaleMin(double scaleMin) {
		this.scaleMin = scaleMin;
	}

	public void setGridColumns(int gridColumns) {
		this.gridColumns = gridColumns;
	}

	public void setGridRows(int gridRows) {
		this.gridRows = gridRows;
	}

	public void setLooping(boolean looping) {
		this.looping = looping;
	}

	/**
	 * Stores the given TextBuilder itself, so later changes the caller makes to it show through
	 * here.
	 */
	public void setEnterAnimation(TextBuilder enterAnimation) {
		this.enterAnimation = enterAnimation;
	}

	public void setExitAnimation(TextBuilder exitAnimation) {
		this.exitAnimation = exitAnimation;
	}

	/**
	 * Negative insets are clamped to zero, so setLeftInset(-5) stores 0. Direct writes to the
	 * field skip this clamp.
	 */
	public void setLeftInset(int leftInset) {
		this.leftInset = Math.max(leftInset, 0);
	}

	public void setTopInset(int topInset) {
		this.topInset = Math.max(topInset, 0);
	}

	/**
	 * Changing the page index marks the config dirty, and so does setLastIndex, while
	 * setSelectedIndex clears the flag. Calling setPageIndex and then setSelectedIndex therefore
	 * leaves dirty false.
	 */
	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
		this.dirty = true;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
		this.dirty = false;
	}

	public void setLastIndex(int lastIndex) {
		this.lastIndex = lastIndex;
		this.dirty = true;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public void setScaleStart(double scaleStart) {
		this.scaleStart = scaleStart;
	}

	public void setScaleCurrent(double scaleCurrent) {
		this.scaleCurrent = scaleCurrent;
	}

	public PageOrientation getShapeType() {
		return shapeType;
	}

	public PageOrder getColorMode() {
		return colorMode;
	}

	public PaperSize getLayoutMode() {
		return layoutMode;
	}

	/**
	 * 默认缩放
	 */
	public double getDefaultScale() {
		// Returns the constant, not scaleStart or scaleCurrent, so it does not track either field.
		return DEFAULT_SCALE;
	}

	/**
	 * 默认最大缩放
	 */
	public double getDefaultMaxScale() {
		// Returns DEFAULT_MAX_SCALE_RATIO whatever scaleMax holds.
		return DEFAULT_MAX_SCALE_RATIO;
	}

	public double getOffsetX() {
		return offsetX;
	}

	public double getOffsetY() {
		return offsetY;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public boolean isDirty() {
		return dirty;
	}

	public int getLeftInset() {
		return leftInset;
	}

	public int getTopInset() {
		return topInset;
	}

	public int getPadding() {
		return padding;
	}

	public int getLabelId() {
		return labelId;
	}

	public String getLabel() {
		return label;
	}

	public boolean isInteractive() {
		return interactive;
	}

	public boolean isPressed() {
		return pressed;
	}

	public boolean isHovered() {
		return hovered;
	}

	public boolean isLocked() {
		return locked;
	}

	public boolean isSnapEnabled() {
		return snapEnabled;
	}

	public boolean isClipEnabled() {
		return clipEnabled;
	}

	public boolean isAutoHide() {
		return autoHide;
	}

	public boolean isPendingReset() {
		return pendingReset;
	}

	public int getItemSize() {
		return itemSize;
	}

	public int getMaxSize() {
		return maxSize;
	}

	public int getMinSize() {
		return minSize;
	}

	public int getSpacing() {
		return spacing;
	}

	public double getScaleMax() {
		return scaleMax;
	}

	public double getScaleMin() {
		return scaleMin;
	}

	public int getGridColumns() {
		return gridColumns;
	}

	public int getGridRows() {
		return gridRows;
	}

	public boolean isLooping() {
		return looping;
	}

	public TextBuilder getEnterAnimation() {
		return enterAnimation;
	}

	public TextBuilder getExitAnimation() {
		return exitAnimation;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public int getLastIndex() {
		return lastIndex;
	}

	public double getScaleStart() {
		return scaleStart;
	}

	public double getScaleCurrent() {
		return scaleCurrent;
	}

	public int getItemCount() {
		return itemCount;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isFlipX() {
		return flipX;
	}

	public boolean isFlipY() {
		return flipY;
	}

	public void setFlipX(boolean flipX) {
		this.flipX = flipX;
	}

	public void setFlipY(boolean flipY) {
		this.flipY = flipY;
	}

	/**
	 * flipX and flipY start false and are not among the fields the copy constructor copies, so a
	 * copy has both false.
	 */
	public boolean flipX;

	public boolean flipY;

}
