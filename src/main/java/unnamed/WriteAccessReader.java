package unnamed;

import jxl.read.biff.Record;
import jxl.read.biff.BiffRecordReader;
import jxl.read.biff.BiffException;
import jxl.biff.Type;
import jxl.biff.StringHelper;
import jxl.WorkbookSettings;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Write access record reader
 */
public class WriteAccessReader
{
    /**
     * The reader
     */
    public BiffRecordReader reader;

    /**
     * Constructor which opens the file passed in and prints its
     * write access record
     *
     * @param f the file to parse
     * @exception IOException if there is a problem accessing the file
     * @exception BiffException if there is a problem parsing
     *            the file
     */
    public WriteAccessReader(File f) throws IOException, BiffException {
        WorkbookSettings nmtable = new WorkbookSettings();
        FileInputStream fis = new FileInputStream(f);
        try {
            jxl.read.biff.File npfs = new jxl.read.biff.File(fis, nmtable);
            // The reader and the decoder share this settings object.
            reader = new BiffRecordReader(npfs);

            // The record is printed while the file is still open; the stream is closed only after
            // printing returns.
            printWriteAccess(nmtable);
        } finally {
            fis.close();
        }
    }

    /**
     * Finds and prints the write access record
     *
     * @exception IOException
     */
    public final void printWriteAccess(WorkbookSettings nmtable) throws IOException {
        boolean found = false;
        Record wb = null;

        // Stops at the first WRITE_ACCESS record; any later ones are never read.
        while (reader.hasNext() == true && !found) {
            wb = reader.next();
            if (wb.getType() == Type.WRITEACCESS) {
                found = true;
            }
        }

        // A missing record only prints a warning and returns; no exception is thrown.
        if (!found) {
            System.err.println("Warning:  could not find write access record");
            return;
        }

        byte[] data = wb.getData();
        // Decodes the whole payload from offset 0.
        String s = StringHelper.getString(data, data.length, 0, nmtable);

        System.out.println(s);
    }
}
