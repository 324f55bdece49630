/*
 * Defines eight rarity tiers in ascending declared order, and displayName maps each one to its
 * capitalised English label.
 */
package com.garnovel.dungeonology;

public enum RarityName {
	COMMON,
	UNCOMMON,
	RARE,
	EPIC,
	LEGENDARY,
	MYTHIC,
	BEYOND,
	UNRIVALED;

	public String displayName() {
		// The switch has no default, so a new constant without a case here will not compile.
		return switch (this) {
			case COMMON -> "Common";
			case UNCOMMON -> "Uncommon";
			case RARE -> "Rare";
			case EPIC -> "Epic";
			case LEGENDARY -> "Legendary";
			case MYTHIC -> "Mythic";
			case BEYOND -> "Beyond";
			case UNRIVALED -> "Unrivaled";
		};
	}
}
