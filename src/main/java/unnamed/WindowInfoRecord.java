package unnamed;

import jxl.format.PaperSize;
import jxl.format.PageOrientation;
import jxl.format.PageOrder;
import jxl.common.Logger;
import jxl.biff.WritableRecordData;
import jxl.biff.Type;
import jxl.biff.DoubleHelper;

/**
 * A record of 34 bytes: eight 2 byte values, two doubles at offsets 16 and 24
 * and a final 2 byte value at offset 32
 */
public class WindowInfoRecord extends WritableRecordData {
    /**
     * The logger
     */
    public Logger log = Logger.getLogger(WindowInfoRecord.class);
    public PageOrientation options;
    public PageOrder mode;
    public double scaleX;
    public double scaleY;
    public int hPos;
    public int vPos;
    public int width;
    public int height;
    public int firstTab;
    public int selectedTab;
    public int flags2;

    public int tabRatio;
    /**
     * The binary data
     */
    public byte[] data;
    /**
     * Cleared to set the 0x4 option bit
     */
    public boolean visible;


    /**
     * Constructs this object from the given configuration
     *
     * @param t the configuration
     */
    public WindowInfoRecord(CarouselConfig t) {
        // Several fields are filled from config getters with different names. Writing order in
        // getData, not field names, fixes each value's slot.
        super(Type.SETUP);
        options = t.getShapeType();
        mode = t.getColorMode();
        scaleX = t.getOffsetX();
        scaleY = t.getOffsetY();
        hPos = t.getLayoutMode().getValue();
        firstTab = t.getMinSize();
        selectedTab = t.getMaxSize();
        height = t.getPageIndex();
        tabRatio = t.getLastIndex();
        width = t.getItemCount();
        vPos = t.getSelectedIndex();
        flags2 = t.getStartIndex();
        // Starts visible so option bit 0x4 stays clear unless a caller sets visible to false.
        visible = true;
    }

    /**
     * Sets the scale property
     *
     * @param x the horizontal value
     * @param y the vertical value
     */
    public void setScale(double x, double y) {
        scaleX = x;
        scaleY = y;
    }

    /**
     * Sets the color mode
     *
     * @param m the mode
     */
    public void setMode(PageOrder m) {
        mode = m;
    }

    /**
     * Sets the shape type
     *
     * @param g the shape type
     */
    public void setOptions(PageOrientation g) {
        options = g;
    }

    /**
     * Sets the horizontal position from the layout mode
     *
     * @param layoutMode the layout mode
     */
    public void setIndex(PaperSize layoutMode) {
        // Only hPos changes here; the bytes reflect it on the next getData call.
        hPos = layoutMode.getValue();
    }

    /**
     * Writes the contents to a new byte array
     *
     * @return the formatted data
     */
    @Override
    public byte[] getData() {
        int spec = 0;
        // Each call allocates a new 34 byte array and replaces the data field.
        data = new byte[34];
        ByteUtils.writeShort(hPos, data, 0);
        ByteUtils.writeShort(vPos, data, 2);
        ByteUtils.writeShort(width, data, 4);
        ByteUtils.writeShort(height, data, 6);
        ByteUtils.writeShort(tabRatio, data, 8);

        // Bits 0x1 and 0x2 depend only on mode and shape, and both may be set together.
        if (mode == PageOrder.RIGHT_THEN_DOWN) {
            spec |= 0x1;
        }

        if (options == PageOrientation.PORTRAIT) {
            spec |= 0x2;
        }

        int opts = spec;

        // A nonzero width adds 0x80. For example DEFAULT mode, GRID shape, width 5 and visible
        // gives 0x1|0x2|0x80 = 0x83.
        if (width  != 0) {
            opts |= 0x80;
        }

        if (!visible) {
            opts |= 0x4;
        }

        ByteUtils.writeShort(opts, data, 10);

        ByteUtils.writeShort(firstTab, data, 12);

        ByteUtils.writeShort(selectedTab, data, 14);
        // The two doubles fill bytes 16 to 31, leaving 32 and 33 for flags2, which ends the 34
        // bytes.
        DoubleHelper.getIEEEBytes(scaleX, data, 16);

        DoubleHelper.getIEEEBytes(scaleY, data, 24);

        ByteUtils.writeShort(flags2, data, 32);

        return data;
    }

}
