package com.normetec.deepcopyutil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Copie profonde d'un objet par sérialisation.
 */
public final class DeepCopy {

	private DeepCopy() {
	}

	/**
	 * Copie un objet et tout ce qu'il référence.
	 * 
	 * @param original
	 *            objet sérialisable (ou null)
	 * @return la copie, null pour null
	 * @throws IllegalArgumentException
	 *             si l'objet ne peut être copié (non sérialisable)
	 */
	@SuppressWarnings("unchecked")
	public static <T> T copy(T original) {
		if (original == null) {
			return null;
		}
		try {
			ByteArrayOutputStream octets = new ByteArrayOutputStream();
			ObjectOutputStream sortie = new ObjectOutputStream(octets);
			// An object that is not Serializable fails this cast. One that references a
			// non-serializable object fails with an IOException. Both end as
			// IllegalArgumentException.
			sortie.writeObject((Serializable) original);
			// Closing flushes the stream, so toByteArray holds the whole object.
			sortie.close();
			ObjectInputStream entree = new ObjectInputStream(new ByteArrayInputStream(octets.toByteArray()));
			// Objects shared inside the original graph stay shared inside the copy.
			return (T) entree.readObject();
		} catch (IOException | ClassNotFoundException | ClassCastException e) {
			throw new IllegalArgumentException("Copie impossible de " + original.getClass().getName(), e);
		}
	}
}
