package ro.prinezo.licensing.noarch;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Refusing replacement: the key file this would open (licensing_memshare_key.bin) is hidden from
 * readers and not shipped, so no decoder is written here. decrypt1 declares what its caller
 * catches and always refuses.
 */
public class DecryptUtils {

	public static byte[] decrypt1(String password, byte[] salt, byte[] encrypted)
			throws NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException,
			InvalidParameterSpecException, InvalidKeyException, InvalidAlgorithmParameterException,
			IllegalBlockSizeException, BadPaddingException {
		throw new InvalidKeyException("Cheia de decriptare nu este disponibila");
	}
}
