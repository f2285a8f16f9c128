/*
 * Checks that a two-node lm chain wraps its input in two GZIP layers and a single node in one, by
 * unzipping each result back to the input.
 */
package com.amap.api.col._3s;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.Test;

class llTest {

	private static byte[] gunzip(byte[] data) throws IOException {
		try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
			return in.readAllBytes();
		}
	}

	@Test
	void chainHandsEachOutputToTheNextNode() throws Exception {
		byte[] input = {1, 2, 3, 4, 5};
		ll chain = new lm(new lm());
		chain.b(input);
		// Two gunzips, one per node, must give back the input.
		assertArrayEquals(input, gunzip(gunzip(chain.a())));

		ll single = new lm();
		single.b(input);
		assertArrayEquals(input, gunzip(single.a()));
	}
}
