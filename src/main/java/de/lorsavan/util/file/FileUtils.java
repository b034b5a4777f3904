package de.lorsavan.util.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class FileUtils {

	/**
	 * Compares two files by size and content.
	 * 
	 * @param p_file1 first file
	 * @param p_file2 second file
	 * @return boolean false if size or content differ, otherwise true
	 */

	public static boolean compare(File p_file1, File p_file2) {
		try {
			// Test if filesize is equal
			if (p_file1.length() != p_file2.length()) {
				return false;
			}
			// Test if data is equal
			byte[] temp1 = toBytearray(p_file1);
			byte[] temp2 = toBytearray(p_file2);
			// Two missing files both give null, and Arrays.equals treats two nulls as equal. The
			// null check makes that case count as different.
			if (!Arrays.equals(temp1, temp2) || temp1 == null) {
				return false;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// Any error counts as different; sync then copies the file again.
			return false;
		}
		return true;
	}

	/**
	 * Copies file src to destination dst. If dst does not exists, it is created
	 * 
	 * @param p_src source file
	 * @param p_dst destination file
	 * @throws IOException
	 */
	public static void copy(File p_src, File p_dst) throws IOException {
		// Check source
		if (!p_src.exists()) {
			throw new IOException("no such source file: " + p_src);
		}
		if (!p_src.isFile()) {
			throw new IOException("source is not a file: " + p_src);
		}
		if (!p_src.canRead()) {
			throw new IOException("source file is unreadable: " + p_src);
		}

		// Check destination
		if (p_dst.exists()) {
			if (!p_dst.canWrite()) {
				throw new IOException("destination file is unwriteable: "
						+ p_dst);
			}
		} else {
			if (!p_dst.getParentFile().exists()) {
				// Missing parent directories are created before the writability check.
				DirUtils.createDir(p_dst.getParentFile());
			}
			if (!p_dst.getParentFile().canWrite()) {
				throw new IOException(
						"destination directory is unwriteable: "
								+ p_dst.getParentFile());
			}
		}

		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			fis = new FileInputStream(p_src);
			// An existing destination is truncated before writing.
			fos = new FileOutputStream(p_dst);

			byte[] buffer = new byte[4096];
			int bytesRead;

			while ((bytesRead = fis.read(buffer)) != -1) {
				fos.write(buffer, 0, bytesRead);
			}
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reads binary content of a file
	 * 
	 * @param p_file file
	 * @return byte array of binary content
	 * @throws IOException
	 */
	public static byte[] toBytearray(File p_file) throws IOException {

		long length = p_file.length();

		// Only a missing file gives null; an existing empty file gives an empty array.
		if (!p_file.exists() && length == 0) {
			return null;
		}

		// Check if file is too large
		if (length > Integer.MAX_VALUE) {
			throw new IOException("The file " + p_file.getName()
					+ "is too large to be hold in a byte array");
		}

		/*
		 * Create byte array
		 */
		int len = (int) length;
		byte[] bytes = new byte[len];

		/*
		 * Create InputStream
		 */
		InputStream is = new FileInputStream(p_file);

		int offset = 0;
		int n = 0;

		try {
			do {
				// read may return fewer bytes than asked, so this loops until the array is full or
				// the stream ends.
				n = is.read(bytes, offset, len - offset);
				// At end of stream n is -1. This lowers offset but leaves it below len, so the
				// check below still fires.
				offset += n;
			} while (offset < len && n >= 0);
		} finally {
			is.close();
		}

		// The file got shorter between length() and the read.
		if (offset < len) {
			throw new IOException("Faile to read all contents of file: "
					+ p_file.getName());
		}

		return bytes;
	}
}
