package unnamed;

/**
 * Something that can be dismissed
 */
public interface Quittable {
	/**
	 * Dismisses this instance
	 */
	void dismiss();
}
