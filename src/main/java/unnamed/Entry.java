package unnamed;

import java.io.IOException;

import jxl.biff.drawing.MsoDrawingRecord;
import jxl.write.biff.File;

/** A drawing on a sheet, as ChunkedBlockWriter writes it. */
public interface Entry {
    EntryMode getMode();

    boolean isFirst();

    Box getBox();

    /** Whether it carries its own header record (the writer then drops 8 bytes of its block). */
    boolean hasHeader();

    MsoDrawingRecord getHeaderBytes();

    void writeData(File writer) throws IOException;

    void writeFooter(File writer) throws IOException;
}
