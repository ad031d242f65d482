/*
 * Wraps a jxl record whose body is a header range plus a list of 8-byte row/column ranges, and
 * keeps those ranges in step as rows and columns are inserted or removed. Until an edit actually
 * moves a range, getData hands back the bytes as read. The first edit parses header and entries;
 * each SlotEntry shifts itself and marks itself dirty, which sets the table's dirty flag, and
 * getData then re-encodes every value, copying only the first 4 bytes through unchanged.
 */
package unnamed;

import jxl.read.biff.Record;
import jxl.common.Logger;
import jxl.biff.WritableRecordData;

public class SlotTable extends WritableRecordData {

    public static Logger LOG = Logger.getLogger(SlotTable.class);

    public static class SlotEntry {
        public int colStart, colEnd;
        public int rowStart, rowEnd;
        public boolean dirty = false;

        /**
         * Bounds are compared with <=, so both ends count as inside. For rows 3..7: inserting at 5
         * gives 3..8, inserting at 2 gives 4..8, inserting at 9 leaves it alone. Nothing here
         * clears dirty once it is set.
         */
        public void insertRow(int row) {
            if (row > this.rowEnd)
                return;
            if (row <= this.rowStart) {
                this.rowStart++;
                this.dirty = true;
            }
            if (row <= this.rowEnd) {
                this.rowEnd++;
                this.dirty = true;
            }
        }

        public void insertColumn(int col) {
            if (col > this.colEnd)
                return;
            if (col <= this.colStart) {
                this.colStart++;
                this.dirty = true;
            }
            if (col <= this.colEnd) {
                this.colEnd++;
                this.dirty = true;
            }
        }

        /**
         * For rows 3..7: removing 5 gives 3..6, removing 1 gives 2..6, and removing 3 keeps the
         * start at 3 and gives 3..6.
         */
        public void removeRow(int row) {
            if (row > this.rowEnd)
                return;
            if (row < this.rowStart) {
                this.rowStart--;
                this.dirty = true;
            }
            if (row <= this.rowEnd) {
                this.rowEnd--;
                this.dirty = true;
            }
        }

        public void removeColumn(int col) {
            if (col > this.colEnd)
                return;
            if (col < this.colStart) {
                this.colStart--;
                this.dirty = true;
            }
            if (col <= this.colEnd) {
                this.colEnd--;
                this.dirty = true;
            }
        }
    }

    public byte[] rawBytes;
    public boolean parsed = false;
    /**
     * Set by the first edit that moves any range and never cleared here, so every later getData
     * call rebuilds the bytes.
     */
    public boolean dirty = false;
    public int entryCount;
    public SlotEntry header;
    public SlotEntry[] entries;

    public SlotTable(Record channel) {
        super(channel);

        // Starts from the record's bytes. The fields are parsed only on the first edit.
        this.rawBytes = getRecord().getData();
    }

    @Override
    public byte[] getData() {
        if (!this.dirty)
            return this.rawBytes;
        // The output is 4 copied bytes, then colStart, colEnd, rowStart and rowEnd of the header,
        // the entry count and 8 bytes per entry, all as uint16. Three entries give 14+24=38 bytes.
        byte[] dat = new byte[14 + this.entries.length * 8];
        System.arraycopy(this.rawBytes, 0, dat, 0, 4);
        ByteUtils.writeUint16(this.header.colStart, dat, 4);
        ByteUtils.writeUint16(this.header.colEnd, dat, 6);
        ByteUtils.writeUint16(this.header.rowStart, dat, 8);
        ByteUtils.writeUint16(this.header.rowEnd, dat, 10);
        ByteUtils.writeUint16(this.entryCount, dat, 12);
        int pos = 14;
        for (int i = 0; i < this.entries.length; i++) {
            ByteUtils.writeUint16(this.entries[i].colStart, dat, pos);
            ByteUtils.writeUint16(this.entries[i].colEnd, dat, pos + 2);
            ByteUtils.writeUint16(this.entries[i].rowStart, dat, pos + 4);
            ByteUtils.writeUint16(this.entries[i].rowEnd, dat, pos + 6);
            pos += 8;
        }
        return dat;
    }

    /**
     * Reads the same layout getData writes, so rawBytes must hold at least 14 + 8·count bytes, or
     * indexing throws. Calling it again rebuilds the entries from rawBytes and drops any shifts
     * applied since.
     */
    public final void parse() {
        this.header = new SlotEntry();
        byte[] data = this.rawBytes;
        this.header.colStart = ByteUtils.readUint16(data[4], data[5]);
        this.header.colEnd = ByteUtils.readUint16(data[6], data[7]);
        this.header.rowStart = ByteUtils.readUint16(data[8], data[9]);
        this.header.rowEnd = ByteUtils.readUint16(data[10], data[11]);
        this.entryCount = ByteUtils.readUint16(data[12], data[13]);
        this.entries = new SlotEntry[this.entryCount];
        int pos = 14;
        for (int i = 0; i < this.entryCount; i++) {
            this.entries[i] = new SlotEntry();
            this.entries[i].colStart = ByteUtils.readUint16(data[pos], data[pos + 1]);
            this.entries[i].colEnd = ByteUtils.readUint16(data[pos + 2], data[pos + 3]);
            this.entries[i].rowStart = ByteUtils.readUint16(data[pos + 4], data[pos + 5]);
            this.entries[i].rowEnd = ByteUtils.readUint16(data[pos + 6], data[pos + 7]);
            pos += 8;
        }
        this.parsed = true;
    }

    /**
     * Each of the four edit methods parses on first use, applies the change to the header and to
     * every entry, and raises the table flag if any of them changed.
     */
    public void insertRow(int row) {
        if (!this.parsed)
            parse();
        this.header.insertRow(row);
        if (this.header.dirty)
            this.dirty = true;
        for (int i = 0; i < this.entries.length; i++) {
            this.entries[i].insertRow(row);
            if (this.entries[i].dirty)
                this.dirty = true;
        }
    }

    public void insertColumn(int col) {
        if (!this.parsed)
            parse();
        this.header.insertColumn(col);
        if (this.header.dirty)
            this.dirty = true;
        for (int i = 0; i < this.entries.length; i++) {
            this.entries[i].insertColumn(col);
            if (this.entries[i].dirty)
                this.dirty = true;
        }
    }

    public void removeRow(int row) {
        if (!this.parsed)
            parse();
        this.header.removeRow(row);
        if (this.header.dirty)
            this.dirty = true;
        for (int i = 0; i < this.entries.length; i++) {
            this.entries[i].removeRow(row);
            if (this.entries[i].dirty)
                this.dirty = true;
        }
    }

    public void removeColumn(int col) {
        if (!this.parsed)
            parse();
        this.header.removeColumn(col);
        if (this.header.dirty)
            this.dirty = true;
        for (int i = 0; i < this.entries.length; i++) {
            this.entries[i].removeColumn(col);
            if (this.entries[i].dirty)
                this.dirty = true;
        }
    }

}
