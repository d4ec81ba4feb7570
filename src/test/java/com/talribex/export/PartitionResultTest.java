package com.talribex.export;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PartitionResultTest {

	@Test
	void firstOffsetIsKeptAndLastIsTheMostRecent() {
		PartitionResult result = new PartitionResult(null);
		assertEquals(-1, result.getFirstOffset());
		result.setOffset(7);
		result.setOffset(3);
		assertEquals(7, result.getFirstOffset());
		assertEquals(3, result.getLastOffset());
	}
}
