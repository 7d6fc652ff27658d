/*
 * Paste modes, each with the minimum portage level that unlocks it, a display label and a lenient
 * lookup by name.
 */
package dev.rose.chestcaravan.move;

public enum PasteMode {
	NORMAL(1),
	EXISTING_ONLY(2),
	FILTER(3);

	private final int minLevel;

	PasteMode(final int minLevel) {
		this.minLevel = minLevel;
	}

	/** Portage level required to use this mode. */
	public int minLevel() {
		return this.minLevel;
	}

	public String display() {
		return switch (this) {
			case NORMAL -> "Normal";
			case EXISTING_ONLY -> "Existing only";
			case FILTER -> "Filter";
		};
	}

	/**
	 * Matches any constant name ignoring case, then accepts "existing" as a short form of
	 * EXISTING_ONLY; null or any other text falls back to NORMAL.
	 */
	public static PasteMode byName(final String name) {
		if (name != null) {
			for (final PasteMode m : values()) {
				if (m.name().equalsIgnoreCase(name)) {
					return m;
				}
			}
			switch (name.toLowerCase()) {
				case "existing" -> {
					return EXISTING_ONLY;
				}
				default -> {
				}
			}
		}
		return NORMAL;
	}
}
