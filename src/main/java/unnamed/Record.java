package unnamed;

/** What a parsed formula item implements (jxl.biff.formula.ParsedThing, not public there). */
public interface Record {
}
