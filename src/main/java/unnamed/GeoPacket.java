/*
 * Carries a type code and four fixed-point numbers in an 18-byte payload made of nine two-byte
 * shorts. The first constructor decodes a received CommandFrame, the second builds an outgoing GEO
 * command from plain values, and toBytes encodes the fields back in the same layout. Each number
 * is stored as an integer-part short followed by a fraction-part short, scaled by 1024 for A and C
 * and by 256 for B and D.
 */
package unnamed;

import jxl.common.Logger;

public class GeoPacket extends BaseCommand {
    public static final Logger LOG = Logger.getLogger(GeoPacket.class);

    public int typeCode;
    public double valueA;
    public double valueB;
    public double valueC;
    public double valueD;
    public byte[] raw;

    public int getTypeCode() {
        return this.typeCode;
    }

    public double getValueA() {
        return this.valueA;
    }

    public double getValueC() {
        return this.valueC;
    }

    public double getValueB() {
        return this.valueB;
    }

    public double getValueD() {
        return this.valueD;
    }

    public GeoPacket(CommandFrame packetIn) {
        super(packetIn);
        byte[] data = this.getData();
        this.typeCode = ByteUtils.readShort(data[0], data[1]);
        // Example: shorts 3 and 512 give 3 + 512/1024.0 = 3.5; the payload must hold at least 18
        // bytes.
        this.valueA = ByteUtils.readShort(data[2], data[3]) + ByteUtils.readShort(data[4], data[5]) / 1024.0D;
        this.valueB = ByteUtils.readShort(data[6], data[7]) + ByteUtils.readShort(data[8], data[9]) / 256.0D;
        this.valueC = ByteUtils.readShort(data[10], data[11]) + ByteUtils.readShort(data[12], data[13]) / 1024.0D;
        this.valueD = ByteUtils.readShort(data[14], data[15]) + ByteUtils.readShort(data[16], data[17]) / 256.0D;
    }

    @Override
    public byte[] toBytes() {
        // Offsets match the decoding constructor, so type code sits at 0 and each value takes an
        // integer short then a fraction short.
        this.raw = new byte[18];
        ByteUtils.writeShort(this.typeCode, this.raw, 0);
        ByteUtils.writeShort((int)this.valueA, this.raw, 2);
        // The fraction is truncated, so 3.5 writes 3 then 512, while 3.1 writes 3 then 102 and
        // reads back as about 3.0996.
        ByteUtils.writeShort((int)((this.valueA - (int)this.valueA) * 1024.0D), this.raw, 4);
        ByteUtils.writeShort((int)this.valueB, this.raw, 6);
        ByteUtils.writeShort((int)((this.valueB - (int)this.valueB) * 256.0D), this.raw, 8);
        ByteUtils.writeShort((int)this.valueC, this.raw, 10);
        ByteUtils.writeShort((int)((this.valueC - (int)this.valueC) * 1024.0D), this.raw, 12);
        ByteUtils.writeShort((int)this.valueD, this.raw, 14);
        ByteUtils.writeShort((int)((this.valueD - (int)this.valueD) * 256.0D), this.raw, 16);
        return this.wrap(this.raw);
    }

    public GeoPacket(double valueA, double valueB, double valueC, double valueD, int typeCode) {
        super(CommandType.GEO);
        this.valueA = valueA;
        this.valueB = valueB;
        this.valueC = valueC;
        this.valueD = valueD;
        this.typeCode = typeCode;
    }
}
