/*
 * Carries a raw byte block as a data message; serialize passes the block field straight to
 * encodePayload.
 */
package unnamed;

public class BlockBuffer extends DataMessage {
  /**
   * 块内容
   */
  public byte[] block;

  public BlockBuffer(MessageType sub) {
    super(sub);
  }

  @Override
  public byte[] serialize() {
    return encodePayload(block);
  }

  public BlockBuffer() {
    super(MessageTypes.BLOCK);
    setMode(1);
    this.block = new byte[16];
  }
}
