/*
 * Runs a chain of byte transforms. Each node holds a successor link and an input buffer, and the
 * final a() applies each node's abstract a(byte[]) in turn, starting at the node it is called on.
 * A node built with ll(p) runs before p.
 */
package com.amap.api.col._3s;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * 流程链表节点
 */
public abstract class ll {
	ll c;
	byte[] d = null;
	
	ll() {
		
	}
	
	ll(ll p) {
		c = p;
	}

	public void b(byte[] b) {
		d = b;
	}
	
	protected abstract byte[] a(byte[] in) 
			throws CertificateException, NoSuchAlgorithmException, 
			IOException, BadPaddingException, IllegalBlockSizeException, 
			NoSuchPaddingException, InvalidKeyException, InvalidKeySpecException;
	

	public final byte[] a() throws CertificateException, 
	NoSuchAlgorithmException, IOException, BadPaddingException, 
	IllegalBlockSizeException, NoSuchPaddingException, InvalidKeyException, InvalidKeySpecException {
		ll p = this;
		byte[] result ;
		do {
			result = p.a(p.d);
			p = p.c;
			if (p != null) {
				// Each result becomes the next node's input, overwriting whatever b() stored
				// there.
				p.d = result;
			}
		} while (p != null);

		return result;

	}
	
}
