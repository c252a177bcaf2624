package com.jb.widget.util;

public class StepRounder {
	public static float roundToStep(int size) {
		int translation = 30;
		int groupSize = 70;
		int stepCount = 2;

		// The result is in half steps: each 35 of size adds 0.5. Size 0 gives round(60/70) = 1,
		// so 0.5; size 40 gives 2, so 1.0.
		return Math.round((size + (float) translation) * stepCount / (float) groupSize) / (float) stepCount;
	}
}
