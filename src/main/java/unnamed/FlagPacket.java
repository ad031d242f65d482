package unnamed;

public class FlagPacket extends BaseResponse {
    public static ClassLog LOG = ClassLog.get(FlagPacket.class);

    public boolean flag;

    /**
     * The payload needs at least 2 bytes. The flag is true only when they read as 1.
     */
    public FlagPacket(ResponseFrame verificationPacket) {
        super(verificationPacket);
        byte[] payload = verificationPacket.getPayload();
        this.flag = ByteUtils.readShort(payload[0], payload[1]) == 1;
    }

    public boolean isFlagSet() {
        return this.flag;
    }
}
