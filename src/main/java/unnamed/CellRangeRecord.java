/*
 * Decodes and re-encodes a rectangular range reference given by two corner cells. Relative corners
 * are resolved against the base cell passed to the constructor. parse fills the corner fields, and
 * getBytes, appendDescription and the getters then read them.
 */
package unnamed;

import jxl.biff.CellReferenceHelper;
import jxl.Cell;

public class CellRangeRecord extends BaseRecord implements Record {

    public Cell base;
    public int firstX;
    public int firstY;
    public int lastX;
    public int lastY;

    public boolean firstXRelative;
    public boolean firstYRelative;
    public boolean lastXRelative;
    public boolean lastYRelative;

    public CellRangeRecord(Cell baseRcd) {
        base = baseRcd;
    }

    @Override
    public int parse(byte[] data, int startIndex) {

        // Java evaluates arguments left to right, so each pair reads two consecutive bytes in
        // order, and startIndex ends 8 past where it began.
        firstY = ByteUtils.getShort(data[startIndex++], data[startIndex++]);
        lastY = ByteUtils.getShort(data[startIndex++], data[startIndex++]);

        int c = ByteUtils.getInt(data[startIndex++], data[startIndex++]);
        // The low 8 bits hold the column, 0x4000 marks the column as relative and 0x8000 marks the
        // row as relative. Example: 0xC003 with base column 2 gives firstX 3 + 2 = 5, and the row
        // is offset by the base row too.
        firstX = c & 0xff;
        firstXRelative = (c & 0x4000) != 0;
        firstYRelative = (c & 0x8000) != 0;

        if (firstXRelative) {
            firstX += base.getColumn();
        }
        if (firstYRelative) {
            firstY += base.getRow();
        }

        c = ByteUtils.getInt(data[startIndex++], data[startIndex++]);
        lastX = c & 0xff;
        lastXRelative = (c & 0x4000) != 0;
        lastYRelative = (c & 0x8000) != 0;

        if (lastXRelative) {
            lastX += base.getColumn();
        }

        if (lastYRelative) {
            lastY += base.getRow();
        }

        // Always reports 8 bytes consumed: two row shorts and two column words.
        return 8;
    }

    @Override
    public byte[] getBytes() {
        int n = 0;
        // One token-code byte followed by four 2-byte fields, 9 bytes in total.
        byte[] bytes = new byte[9];

        bytes[n++] = TokenType.AREA.getCode();

        ByteUtils.writeShort(firstY, bytes, n);
        n += 2;

        ByteUtils.writeShort(lastY, bytes, n);
        n += 2;

        ByteUtils.writeShort(firstX, bytes, n);
        n += 2;

        ByteUtils.writeShort(lastX, bytes, n);
        n += 2;

        return bytes;
    }

    @Override
    public void appendDescription(StringBuffer buffer) {
        // Produces text of the form first:last from the resolved corner coordinates.
        CellReferenceHelper.getCellReference(this.firstX, this.firstY, buffer);
        buffer.append(':');
        CellReferenceHelper.getCellReference(this.lastX, this.lastY, buffer);
    }

    @Override
    public void reset() {
    }

    public int getFirstX() {
        return this.firstX;
    }

    public int getFirstY() {
        return this.firstY;
    }

    public int getLastX() {
        return this.lastX;
    }

    public int getLastY() {
        return this.lastY;
    }
}
