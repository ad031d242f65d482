package unnamed;

/** Thrown by LockFreeListNode.getNextOrHandle when the node has been closed. */
public class NodeClosedException extends RuntimeException {
}
