/*
 * Abstract record whose description is the decimal text of computeValue, recomputed on each call.
 */
package unnamed;

public abstract class DoubleNumber extends BaseRecord implements Record {
    
    public abstract double computeValue();
    
    @Override
    public void appendDescription(StringBuffer buffer) {
        buffer.append(Double.toString(computeValue()));
    }
}
