/*
 * Calls must go init, then setIv, then processBlocks; setIv builds a new Cipher from the stored
 * mode and key, so it has to follow init.
 */
package com.quanetix.android.ubca.utility;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A 64-bit block cipher (Blowfish, up to 56-byte keys) in CBC mode without padding.
 * init takes the mode (Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE) and the key, setIv the
 * 8-byte initial vector, and processBlocks runs whole 8-byte blocks.
 */
public final class BlockCipher {
	private int mode;
	private byte[] key;
	private Cipher cipher;

	public final void init( int mode, byte[] key ) {
		this.mode = mode;
		this.key = key;
	}

	public final void setIv( byte[] iv ) throws Exception {
		cipher = Cipher.getInstance( "Blowfish/CBC/NoPadding" );
		cipher.init( mode, new SecretKeySpec( key, "Blowfish" ), new IvParameterSpec( iv, 0, 8 ) );
	}

	public final void processBlocks( byte[] in, int inOff, byte[] out, int outOff, int blockCount ) throws Exception {
		// blockCount counts 8-byte blocks, e.g. 4 processes 32 bytes; doFinal resets the cipher to
		// the IV from setIv, so separate calls do not chain.
		cipher.doFinal( in, inOff, blockCount * 8, out, outOff );
	}
}
