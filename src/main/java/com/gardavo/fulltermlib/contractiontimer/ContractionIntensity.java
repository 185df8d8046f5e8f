/*
 * Converts contraction intensity between the integer stored in the database, the constant names,
 * and readable labels.
 */
package com.gardavo.fulltermlib.contractiontimer;

public enum ContractionIntensity {
	Unknown(0), VeryMild(1), Mild(2), Moderate(3), Strong(4), VeryStrong(5); 

	private final int value;
	ContractionIntensity(int value) {
		this.value = value;
	}

	public int getValue() { return value; }

	private static final ContractionIntensity[] valueList = ContractionIntensity.values();
	public static ContractionIntensity fromInt(int value) {
		// This works because the declaration order matches each value, so value 3 indexes
		// Moderate; out-of-range input such as 7 or -1 gives Unknown.
		int boundValue = (value < 0 || value > 5) ? 0 : value;  // silently bound low and high to "unknown"
		return valueList[boundValue];
	}
	
	public static ContractionIntensity fromString(String val) {
		ContractionIntensity result = ContractionIntensity.Unknown;
		
		if (val != null) {
			for (final ContractionIntensity ci : ContractionIntensity.values()) {
				// The comparison is against constant names, so "verymild" gives VeryMild, while a
				// toString label such as "Very Mild" gives Unknown; null also gives Unknown.
				if (val.equalsIgnoreCase((ci.name()))) {
					result = ci;
					break;
				}
			}
		}
		
		return result;
	}
	
	@Override
	public String toString() {
		String result = "Unknown";
		
		switch(value) {
		case 0:
			result = "Unknown"; 
			break;
		case 1:
			result = "Very Mild";
			break;
		case 2:
			result = "Mild";
			break;
		case 3:
			result = "Moderate";
			break;
		case 4:
			result = "Strong";
			break;
		case 5:
			result = "Very Strong";
			break;
		}
		
		return result;
	}
}
