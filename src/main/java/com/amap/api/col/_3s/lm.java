/*
 * GZIP-compresses the bytes handed to it, as an ll node; a(byte[]) returns the whole compressed
 * stream.
 */
package com.amap.api.col._3s;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP-compressing chain node
 */
public class lm extends ll {

	public lm() {
		
	}
	
	public lm(ll next) {
		super(next);
	}

	@Override
	protected byte[] a(byte[] in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(out);
		gzip.write(in);
		// Closing writes the GZIP trailer, which toByteArray would otherwise miss.
		gzip.close();
		return out.toByteArray();
	}

}
