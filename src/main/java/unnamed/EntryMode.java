package unnamed;

/** Where a drawing Entry came from: DEFAULT read from a file, or written or changed since. */
public enum EntryMode {
    DEFAULT, WRITE, READ_WRITE
}
