/*
 * Sorts records held as strings by up to five tag numbers, in priority order. Each record's value
 * for a tag is taken from Util.tagMessage. A later tag is checked only when all earlier tags
 * match.
 */
package ve.com.megasoft.util;

import java.util.Comparator;

public class OrdenarDetalle implements Comparator {
	/**
	 * Sort keys with colIndex first; any field the constructor does not set stays 0.
	 */
	int colIndex, colIndex1, colIndex2, colIndex3, colIndex4;

	/**
	 * Sorts by a single tag. The other four keys keep 0, so ties on this tag are broken by each
	 * record's value for tag 0.
	 */
	public OrdenarDetalle(int colIndex){
		this.colIndex = colIndex;
	}
	
	/**
	 * Each argument lands one field down: colIndex1 goes into colIndex and colIndex5 into
	 * colIndex4, so argument order is priority order.
	 */
	public OrdenarDetalle(int colIndex1, int colIndex2, int colIndex3, int colIndex4, int colIndex5) {
		this.colIndex = colIndex1;
		this.colIndex1 = colIndex2;
		this.colIndex2 = colIndex3;
		this.colIndex3 = colIndex4;
		this.colIndex4 = colIndex5;
	}

	/**
	 * Both arguments must be Strings, or the cast throws ClassCastException. All ten lookups run
	 * even when the first key decides. Example: "abc" against "ABD" for the first tag gives a
	 * negative result, so o1 sorts first.
	 */
	public int compare(Object o1, Object o2) {
		String v1 = (String) o1;
		String v2 = (String) o2;

		String v1p1 = Util.tagMessage(v1, new Integer(colIndex).toString());
		String v2p1 = Util.tagMessage(v2, new Integer(colIndex).toString());
		String v1p2 = Util.tagMessage(v1, new Integer(colIndex1).toString());
		String v2p2 = Util.tagMessage(v2, new Integer(colIndex1).toString());
		String v1p3 = Util.tagMessage(v1, new Integer(colIndex2).toString());
		String v2p3 = Util.tagMessage(v2, new Integer(colIndex2).toString());
		String v1p4 = Util.tagMessage(v1, new Integer(colIndex3).toString());
		String v2p4 = Util.tagMessage(v2, new Integer(colIndex3).toString());
		String v1p5 = Util.tagMessage(v1, new Integer(colIndex4).toString());
		String v2p5 = Util.tagMessage(v2, new Integer(colIndex4).toString());

		// Equality and ordering both ignore case. Values differing only in case fall through
		// to the later tags.
		if (!v1p1.equalsIgnoreCase(v2p1)) {
			return v1p1.compareToIgnoreCase(v2p1);
		} else if (!v1p2.equalsIgnoreCase(v2p2)) {
			return v1p2.compareToIgnoreCase(v2p2);
		} else if (!v1p3.equalsIgnoreCase(v2p3)) {
			return v1p3.compareToIgnoreCase(v2p3);
		} else if (!v1p4.equalsIgnoreCase(v2p4)) {
			return v1p4.compareToIgnoreCase(v2p4);
		} else {
			// Reached when the first four keys match; zero here means the two records are equal
			// for sorting.
			return v1p5.compareToIgnoreCase(v2p5);
		}
	}
}
