package unnamed;

import java.util.ArrayList;

public class ItemListPacket extends Packet {
	public ArrayList items;

	public ItemListPacket(ArrayList list)
	{
		super(PacketType.ITEM_LIST);
		this.items = list;
	}

	@Override
	public byte[] buildPayload()
	{
		// item count, then four values per item: start x, end x, start y, end y
		byte[] itemsData = new byte[items.size()*8+2];
		ByteUtils.putShort(items.size(), itemsData, 0);
		for( int i=0; i<items.size(); ++i ) {
			Handle rc = (Handle)items.get(i);
			Coord point = rc.getStart();
			Coord end = rc.getEnd();
			ByteUtils.putShort(point.getX(), itemsData, 2+i*8);
			ByteUtils.putShort(end.getX(), itemsData, 4+i*8);
			ByteUtils.putShort(point.getY(), itemsData, 6+i*8);
			ByteUtils.putShort(end.getY(), itemsData, 8+i*8);
		}
		return itemsData;
	}
}
