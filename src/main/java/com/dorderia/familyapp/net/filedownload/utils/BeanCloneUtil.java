/*
 * Deep-copies an object by writing it with Java serialization into an in-memory byte array and
 * reading it back, which yields a new object graph. Any failure, including a member that cannot be
 * serialized, surfaces as an unchecked RuntimeException wrapping the cause.
 */
package com.dorderia.familyapp.net.filedownload.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 基于java序列化实现深度对象复制的工具类。
 */
public abstract class BeanCloneUtil {

	/**
	 * 通过序列化深度复制对象（对象需可序列化）。
	 * 
	 * @param sourceBean
	 *            the source bean
	 * @return the copy
	 * @throws RuntimeException
	 *             if serialization or deserialization fails
	 */
	@SuppressWarnings("unchecked")
	public static <T> T cloneTo(T sourceBean) throws RuntimeException {

		T cloneBean = null;

		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;

		try {
			oos = new ObjectOutputStream(bao);
			oos.writeObject(sourceBean);
			// Flush before toByteArray, because ObjectOutputStream buffers block data and the read
			// side could otherwise see truncated bytes.
			oos.flush();

			ByteArrayInputStream bis = new ByteArrayInputStream(bao.toByteArray());
			ois = new ObjectInputStream(bis);
			cloneBean = (T) ois.readObject();
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {

			try {
				if (oos != null) {
					oos.close();
				}

			} catch (IOException ex) {

				throw new RuntimeException(ex);
			}
			try {
				if (ois != null) {
					ois.close();
				}

			} catch (IOException ey) {
				throw new RuntimeException(ey);
			}

		}
		return cloneBean;
	}

}
