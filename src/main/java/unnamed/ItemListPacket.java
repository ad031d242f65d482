/*
 * Builds the body of a merged-cells record from a list of jxl Range objects. The layout is a
 * two-byte count, then eight bytes per range at offset 2+8i. For example, three ranges give 26
 * bytes.
 */
package unnamed;

import jxl.Range;
import jxl.Cell;
import jxl.biff.WritableRecordData;
import jxl.biff.Type;
import java.util.ArrayList;

public class ItemListPacket extends WritableRecordData {
	public ArrayList items;

	public ItemListPacket(ArrayList list)
	{
		super(Type.MERGEDCELLS);
		this.items = list;
	}

	@Override
	public byte[] getData()
	{
		// item count, then four values per item: start y, end y, start x, end x
		byte[] itemsData = new byte[items.size()*8+2];
		ByteUtils.putShort(items.size(), itemsData, 0);
		for( int i=0; i<items.size(); ++i ) {
			// Each element must be a Range, or the cast throws ClassCastException.
			Range rc = (Range)items.get(i);
			Cell point = rc.getTopLeft();
			Cell end = rc.getBottomRight();
			ByteUtils.putShort(point.getRow(), itemsData, 2+i*8);
			ByteUtils.putShort(end.getRow(), itemsData, 4+i*8);
			ByteUtils.putShort(point.getColumn(), itemsData, 6+i*8);
			ByteUtils.putShort(end.getColumn(), itemsData, 8+i*8);
		}
		return itemsData;
	}
}
