package com.normetec.prismandroid;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Chiffrement du mot de passe envoye au serveur pour sa verification LDAP : AES/CBC avec la cle
 * partagee avec le serveur, vecteur d'initialisation aleatoire place devant le message chiffre, le
 * tout en Base64.
 */
public class Encryption {
	private static final String ALGORITHME = "AES/CBC/PKCS5Padding";
	/** cle AES-128 partagee avec le serveur central */
	private static final byte[] CLE = "PrismCleServeur1".getBytes(StandardCharsets.US_ASCII);

	public static String encrypt(String clair) throws Exception {
		// A new random IV on each call, so the same password encrypts differently each time. The
		// receiver must take the IV from the first 16 bytes.
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(ALGORITHME);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(CLE, "AES"), new IvParameterSpec(iv));
		byte[] chiffre = cipher.doFinal(clair.getBytes(StandardCharsets.UTF_8));
		// The message is the IV followed by the ciphertext. An 8-byte password pads to 16 bytes,
		// giving 32 bytes and 44 Base64 characters.
		byte[] message = new byte[iv.length + chiffre.length];
		System.arraycopy(iv, 0, message, 0, iv.length);
		System.arraycopy(chiffre, 0, message, iv.length, chiffre.length);
		return Base64.getEncoder().encodeToString(message);
	}
}
