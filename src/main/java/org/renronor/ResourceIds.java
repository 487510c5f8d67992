/*
 * Holds two integer identifiers, each in its own nested holder class.
 */
package org.renronor;

/**
 * Resource identifiers used by the grid view.
 */

public final class ResourceIds {
	public static final class LineIds {
		public static final int dgv_overlap_if_switch_straight_line;

		static {
			// Set in a static block, so callers read it at runtime instead of inlining it.
			dgv_overlap_if_switch_straight_line = 2131165317;
		}
	}

	public static final class TagIds {
		public static final int dgv_wobble_tag;

		static {
			dgv_wobble_tag = 2131296374;
		}
	}

}
