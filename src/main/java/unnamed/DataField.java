package unnamed;

import jxl.biff.ByteData;
import jxl.biff.drawing.MsoDrawingRecord;
import jxl.biff.drawing.ObjRecord;

/** An extra drawing (a chart) ChunkedBlockWriter writes after the entries. */
public interface DataField extends ByteData {
    MsoDrawingRecord getHeader();

    ObjRecord getTrailer();

    TransformBox getBox();
}
