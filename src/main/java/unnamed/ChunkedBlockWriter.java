/*
 * Writes a list of Entry objects and an array of DataField extras to a jxl File as
 * MsoDrawingRecord blocks. Call setEntries first: writeEntries reads the entries list at once, and
 * extraFields starts as an empty array. writeEntries either falls back to writeEntriesPlain or
 * builds one master record. That record holds a count box and a wrapper with a list box and the
 * first block, and two of its ints are raised by the byte sizes of the later blocks. Each later
 * block is then written with its entry data or the field's trailer and field. Every entry footer
 * is written last.
 */
package unnamed;

import jxl.write.biff.File;
import jxl.common.Logger;
import jxl.biff.drawing.ObjRecord;
import jxl.biff.drawing.MsoDrawingRecord;
import jxl.WorkbookSettings;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class ChunkedBlockWriter{
	/**
	 * Logger for this class.**/
	  public static Logger logger = Logger.getLogger(ChunkedBlockWriter.class);

	  public WorkbookSettings context;

	  /**
	   * Raw list that is read by casting each element to Entry; set together with compressed
	   * through setEntries.
	   */
	  public ArrayList entries;

	  /**
	   * Starting value for the combined-versus-plain choice in writeEntries; true skips the
	   * per-entry mode scan.
	   */
	  public boolean compressed;

	  /**
	   * Starts as an empty array so the length checks need no null test; a null passed to
	   * setExtraFields would make those checks throw.
	   */
	  public DataField[] extraFields;

	  public ChunkedBlockWriter(WorkbookSettings context) {
	    this.extraFields = new DataField[0];
	  }

	  public DataField[] getExtraFields() {
	    return this.extraFields;
	  }

	  public void setExtraFields(DataField[] extraFields) {
	    this.extraFields = extraFields;
	  }

	  public void setEntries(ArrayList entries, boolean compressed) {
	    this.entries = entries;
	    this.compressed = compressed;
	  }

	  public void writeEntries(File writer) throws IOException {
	    // Nothing to write: no record, no data and no footer reach the writer.
	    if ((this.entries.size() == 0) && (this.extraFields.length == 0)) {
	      return;
	    }

	    boolean canCompressData = this.compressed;

	    int dataSize = this.entries.size();

	    Iterator iter = this.entries.iterator();
	    // The scan stops at the first entry whose mode is not DEFAULT, since one such entry is
	    // enough to pick the combined path.
	    while ((iter.hasNext()) && (!(canCompressData))) {
	      Entry entry = (Entry)iter.next();

	      if (entry.getMode() != EntryMode.DEFAULT) {
	        canCompressData = true;
	      }

	    }

	    // An entry list whose first element is not marked first also forces the combined path.
	    if ((dataSize > 0) && (!(canCompressData)) && 
	      (!(((Entry)this.entries.get(0)).isFirst()))) {
	      canCompressData = true;
	    }

	    // This check runs last, so it overrides the cases above. With no entries and exactly one
	    // extra field whose header is null, the plain path is always used, even when compressed
	    // was true.
	    if ((dataSize == 0) && (this.extraFields.length == 1) && 
	      (this.extraFields[0].getHeader() == null)) {
	      canCompressData = false;
	    }

	    if (!(canCompressData)) {
	      writeEntriesPlain(writer);
	      return;
	    }

	    // One block per entry plus one per extra field; index i below dataSize is an entry, and
	    // the rest map to extraFields[i - dataSize].
	    int count = dataSize + this.extraFields.length;

	    Object[] blockData = new Object[count];

	    int totalSize = 0;

	    Box b = null;

	    // The first block's box is kept as b and goes inside the master record, so only the sizes
	    // of blocks 1..count-1 go into totalSize. Example: blocks of 40, 30 and 20 bytes give
	    // totalSize 50.
	    for (int i = 0; i < dataSize; ++i) {
	      Entry entry = (Entry)this.entries.get(i);
	      Box eb = entry.getBox();

	      if (eb != null) {
	        byte[] cur = eb.toBytes();
	        blockData[i] = cur;

	        if (i == 0)
	          b = eb;
	        else
	          totalSize += cur.length;
	      }
	    }

	    for (int i = 0; i < this.extraFields.length; ++i) {
	      TransformBox hb = this.extraFields[i].getBox();

	      // Each extra field's bytes come from applying its box to the box's own source.
	      byte[] raw = hb.apply(hb.getSource());

	      blockData[(i + dataSize)] = raw;

	      // The first extra field becomes the master's inner box only when there are no entries;
	      // otherwise its length is added like any later block.
	      if ((i == 0) && (dataSize == 0)) {
	        b = hb;
	      }
	      else totalSize += raw.length;

	    }

	    Box master = new ContainerBox();
	    master.add(new CountBox(count));

	    Box header = new WrapperBox();

	    Box listBox = new ListBox();
	    listBox.add(new BlockBuffer());
	    listBox.add(new ChunkBox(Codec.DEFAULT, 1024, 5));

	    header.add(listBox);
	    header.add(b);
	    master.add(header);

	    byte[] masterData = master.toBytes();

	    // Adds totalSize to the 32-bit value stored at bytes 4–7 of the serialized master. For
	    // example, a stored 100 with totalSize 50 becomes 150. The value at bytes 28–31 is patched
	    // the same way just below.
	    int total = ByteUtils.readInt(masterData[4], masterData[5], 
	      masterData[6], masterData[7]) + totalSize;
	    ByteUtils.writeInt(total, masterData, 4);

	    total = ByteUtils.readInt(masterData[28], masterData[29], 
	      masterData[30], masterData[31]) + totalSize;
	    ByteUtils.writeInt(total, masterData, 28);

	    // When the first entry has a header, the last 8 bytes of the master are dropped, so a
	    // 120-byte array becomes 112. The later blocks follow the same rule.
	    if ((dataSize > 0) && (((Entry)this.entries.get(0)).hasHeader())) {
	      byte[] tmp = new byte[masterData.length - 8];
	      System.arraycopy(masterData, 0, tmp, 0, tmp.length);
	      masterData = tmp;
	    }

	    writer.write(new MsoDrawingRecord(masterData));

	    // The first block's data must follow the master record directly, before any later block
	    // record is written.
	    if (dataSize > 0) {
	      ((Entry)this.entries.get(0)).writeData(writer);
	    }
	    else {
	      DataField rawField = this.extraFields[0];
	      ObjRecord tr = rawField.getTrailer();
	      writer.write(tr);
	      writer.write(rawField);
	    }

	    // Starts at 1 because block 0 already went out inside the master record.
	    for (int i = 1; i < count; ++i) {
	      byte[] raw = (byte[])blockData[i];

	      if ((i < dataSize) && (((Entry)this.entries.get(i)).hasHeader())) {
	        byte[] patch = new byte[raw.length - 8];
	        System.arraycopy(raw, 0, patch, 0, patch.length);
	        raw = patch;
	      }

	      writer.write(new MsoDrawingRecord(raw));

	      if (i < dataSize) {
	        ((Entry)this.entries.get(i)).writeData(writer);
	      }
	      else {
	        DataField df = this.extraFields[(i - dataSize)];
	        ObjRecord tr = df.getTrailer();
	        writer.write(tr);
	        writer.write(df);
	      }

	    }

	    // Footers for all entries come after every block and its data, not after each entry.
	    iter = this.entries.iterator();
	    while (iter.hasNext()) {
	      Entry entry = (Entry)iter.next();

	      entry.writeFooter(writer);
	    }
	  }

	  /**
	   * Writes the same content without the pre-serialized block path. Entries alone get header
	   * bytes and data each, then all footers. Fields alone get their optional header and trailer,
	   * then the field itself. A mix of both gets a master record built from Box objects.
	   */
	  public final void writeEntriesPlain(File writer) throws IOException
	  {
	    if ((this.extraFields.length == 0) && (this.entries.size() == 0)) {
	      return;
	    }
	    // Entry-only case: each entry's header bytes and data are written in order, then a second
	    // pass writes all footers.
	    if ((this.extraFields.length == 0) && (this.entries.size() != 0))
	    {
	      Iterator iter = this.entries.iterator();
	      while (iter.hasNext()) {
	        Entry entry = (Entry)iter.next();
	        writer.write(entry.getHeaderBytes());
	        entry.writeData(writer);
	      }

	      iter = this.entries.iterator();
	      while (iter.hasNext()) {
	        Entry entry = (Entry)iter.next();
	        entry.writeFooter(writer);
	      }

	      return;
	    }if ((this.entries.size() == 0) && (this.extraFields.length != 0))
	    {
	      for (int i = 0; i < this.extraFields.length; ++i) {
	        DataField df = this.extraFields[i];
	        if (df.getHeader() != null) {
	          writer.write(df.getHeader());
	        }
	        if (df.getTrailer() != null) {
	          writer.write(df.getTrailer());
	        }
	        writer.write(df);
	      }return;
	    }

	    // Past this point both entries and extra fields are non-empty, so entries.get(0) below is
	    // always present.
	    int dataSize = this.entries.size();

	    int count = dataSize + this.extraFields.length;

	    Box[] blockData = new Box[count];
	    boolean[] removeFirstBytes = new boolean[dataSize + this.extraFields.length];

	    int totalSize = 0;

	    for (int i = 0; i < dataSize; ++i) {
	      Entry entry = (Entry)this.entries.get(i);
	      Box eb = entry.getBox();
	      blockData[i] = eb;

	      // Block 0 sits inside the master, so its size is left out. Every extra field's size is
	      // added, because with entries present none of them is block 0.
	      if (i > 0) {
	        totalSize += eb.size();
	      }
	      // Records per block whether its serialized bytes lose their last 8 bytes; extra-field
	      // slots stay false.
	      if (entry.hasHeader()) {
	        removeFirstBytes[i] = true;
	      }

	    }

	    for (int i = 0; i < this.extraFields.length; ++i) {
	      TransformBox hb = this.extraFields[i].getBox();
	      blockData[(i + dataSize)] = hb;
	      totalSize += hb.size();
	    }

	    Box master = new ContainerBox();
	    master.add(new CountBox(count));

	    Box header = new WrapperBox();

	    Box listBox = new ListBox();
	    listBox.add(new BlockBuffer());
	    listBox.add(new ChunkBox(Codec.DEFAULT, 1024, 5));

	    header.add(listBox);
	    header.add(blockData[0]);
	    master.add(header);

	    byte[] masterData = master.toBytes();

	    int total = ByteUtils.readInt(masterData[4], masterData[5], 
	      masterData[6], masterData[7]) + totalSize;
	    ByteUtils.writeInt(total, masterData, 4);

	    total = ByteUtils.readInt(masterData[28], masterData[29], 
	      masterData[30], masterData[31]) + totalSize;
	    ByteUtils.writeInt(total, masterData, 28);

	    if (removeFirstBytes[0]) {
	      byte[] tmp = new byte[masterData.length - 8];
	      System.arraycopy(masterData, 0, tmp, 0, tmp.length);
	      masterData = tmp;
	    }

	    writer.write(new MsoDrawingRecord(masterData));

	    Entry firstEntry = (Entry)this.entries.get(0);
	    firstEntry.writeData(writer);

	    for (int i = 1; i < count; ++i) {
	      // Each later block is encoded from its own payload here, not serialized earlier as in
	      // writeEntries.
	      byte[] raw = blockData[i].getPayload();

	      byte[] b = blockData[i].encode(raw);
	      if (removeFirstBytes[i]) {
	        byte[] newArray = new byte[b.length - 8];
	        System.arraycopy(b, 0, newArray, 0, newArray.length);
	        b = newArray;
	      }

	      writer.write(new MsoDrawingRecord(b));

	      if (i < dataSize) {
	        Entry entry = (Entry)this.entries.get(i);

	        entry.writeData(writer);
	      }
	      else {
	        DataField df = this.extraFields[(i - dataSize)];
	        ObjRecord tr = df.getTrailer();
	        writer.write(tr);
	        writer.write(df);
	      }

	    }

	    Iterator iter = this.entries.iterator();
	    while (iter.hasNext()) {
	      Entry entry = (Entry)iter.next();
	      entry.writeFooter(writer);
	    }
	  }
}
