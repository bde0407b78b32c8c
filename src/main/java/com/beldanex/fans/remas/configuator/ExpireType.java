package com.beldanex.fans.remas.configuator;

public enum ExpireType {
	/**
	 * Each constant selects which file timestamp decides expiry.
	 */
	accessDate,     // Last Access Time
	modificationDate,
	creationDate,
	changeDate      // Last Metadata Change Time
}
