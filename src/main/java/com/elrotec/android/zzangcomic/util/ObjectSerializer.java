/*
 * Turns a Serializable object into a string of lowercase letters and back, using Java object
 * serialization and then a two-letters-per-byte encoding. serialize maps null to an empty string
 * and deserialize maps null or empty to null, so null survives the round trip.
 */
package com.elrotec.android.zzangcomic.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ObjectSerializer {
	public static String serialize(Serializable information)
			throws IOException {
		if(information == null){
			return "";
		}else {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

			ObjectOutputStream objectOutputStream = new ObjectOutputStream(
					byteArrayOutputStream);
			objectOutputStream.writeObject(information);
			// Closing flushes the stream's buffer, so toByteArray sees every written byte.
			objectOutputStream.close();
			return encodeBytes(byteArrayOutputStream.toByteArray());
		}
	}

	public static Object deserialize(String serializedInformation)
			throws IOException, ClassNotFoundException {

		if(serializedInformation != null && serializedInformation.length() != 0) {
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
					decodeBytes(serializedInformation));
			ObjectInputStream objectInputStream = new ObjectInputStream(
					byteArrayInputStream);
			// Throws ClassNotFoundException if the stored class cannot be loaded.
			return objectInputStream.readObject();
		}else {
			return null;
		}
	}

	// each byte becomes two letters 'a'..'p', high nibble first
	public static String encodeBytes(byte[] bytes) {
		StringBuffer strBuf = new StringBuffer();

		for (int i = 0; i < bytes.length; i++) {
			// Example: byte 0x3C gives 'd' then 'm'; for -1 the sign-extended shift is masked to
			// 15, giving "pp".
			strBuf.append((char) (((bytes[i] >> 4) & 0xF) + ((int) 'a')));
			strBuf.append((char) (((bytes[i]) & 0xF) + ((int) 'a')));
		}

		return strBuf.toString();
	}

	public static byte[] decodeBytes(String str) {
		// An odd-length string makes charAt(i + 1) read past the end and throw.
		byte[] bytes = new byte[str.length() / 2];
		for (int i = 0; i < str.length(); i += 2) {
			char c = str.charAt(i);
			bytes[i / 2] = (byte) ((c - 'a') << 4);
			c = str.charAt(i + 1);
			// Example: "pp" gives (byte) 240, which is -16, plus 15, which is -1.
			bytes[i / 2] += (c - 'a');
		}
		return bytes;
	}
}
