/*
 * Static helpers that create, copy, append to and delete files and directories on the local file
 * system. I/O failures are caught and logged through FLog or printed, not rethrown, so callers
 * learn of problems only through return values such as a null path, false, or a File that may not
 * exist. createTempFile relies on createDir when its target directory is missing. copyFolder and
 * deleteDir both recurse through subdirectories, and copyFolder is an instance method while the
 * rest are static.
 */
package com.jalvidor.lib.util;

import com.jalvidor.lib.log.FLog;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtil {

	private static final String TAG = "FileUtil.java";

	/**
	 * 创建文件
	 */
	public static File createFile(String path) {
		// The File is returned even when creation is skipped or fails, so callers must check
		// exists() themselves.
		File file = new File(path);
		if (file.exists()) {
			FLog.d(TAG, "create file = " + path + " fail，had exits！");
		} else {
			if (path.endsWith(File.separator)) {
				FLog.d(TAG, "create file = " + path + " fail，can't be dir！");
			} else {
				// getParentFile() is null for a bare name such as "a.txt", which skips straight to
				// creation. If mkdirs fails, no file is created and nothing is logged.
				if (file.getParentFile() == null || file.getParentFile().exists() || file.getParentFile().mkdirs()) {
					try {
						file.createNewFile();
					} catch (IOException e) {
						FLog.e(TAG, e, "create file = " + path + " fail！");
					}
				}
			}
		}
		return file;
	}

	/**
	 * 创建文件夹
	 */
	public static boolean createDir(String path) {
		// Returns true only when this call created the directory. A path that already exists, as a
		// file or a directory, gives false.
		boolean flag = false;
		File file = new File(path);
		if (file.exists()) {
			flag = false;
		} else {
			if (!path.endsWith(File.separator)) {
				path = path + File.separator;
			}
			if (file.mkdirs()) {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * 创建临时文件
	 */
	public static String createTempFile(String prefix, String suffix, String dirPath) {
		File tmpFile = null;
		String tempFilePath = null;
		// A null dirPath puts the file in the system default temp directory.
		if (dirPath == null) {
			try {
				tmpFile = File.createTempFile(prefix, suffix);
				tempFilePath = tmpFile.getCanonicalPath();
			} catch (IOException e) {
				FLog.e(TAG, e, "create temp fail！！");
			}
		} else {
			File dir = new File(dirPath);
			if (!dir.exists()) {
				// If the missing directory cannot be created, no temp file is made and null is
				// returned.
				if (createDir(dirPath)) {
					try {
						tmpFile = File.createTempFile(prefix, suffix, dir);
						tempFilePath = tmpFile.getCanonicalPath();
					} catch (IOException e) {
						FLog.e(TAG, e, "create temp fail！！");
					}
				}
			} else {
				try {
					tmpFile = File.createTempFile(prefix, suffix, dir);
					tempFilePath = tmpFile.getCanonicalPath();
				} catch (IOException e) {
					FLog.e(TAG, e, "create temp fail！！");
				}
			}
		}
		// Either the canonical path of the new file or null after any failure.
		return tempFilePath;

	}

	/**
	 * 根据byte数组，生成文件
	 */
	public static File createFileByByte(byte[] bfile, String filePath, String fileName) {
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		// Stays null only if building the File throws, for example when filePath is null. Any
		// existing file of that name is deleted and rewritten.
		File file = null;
		try {
			File dir = new File(filePath);
			if (!dir.exists()) {// 判断文件目录是否存在
				dir.mkdirs();
			}
			file = new File(filePath, fileName);
			if (file.exists()) {
				file.delete();
			}
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			bos.write(bfile);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing the buffered stream flushes its bytes and also closes fos, so the later
			// fos.close() has nothing left to do.
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		return file;
	}

	/**
	 * 文件拷贝
	 */
	public static void copyFile(String sourceFilePath, String destinFilePath) {
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			File sourceFile = new File(sourceFilePath);
			// A missing source makes the copy a silent no-op and leaves the destination untouched.
			if (!sourceFile.exists()) {
				return;
			}
			fis = new FileInputStream(sourceFilePath);
			fos = new FileOutputStream(destinFilePath);

			byte[] b = new byte[1024 * 8];
			int k;
			// Only the k bytes actually read are written, so the last partial 8 KB block is not
			// padded.
			while ((k = fis.read(b)) != -1) {
				fos.write(b, 0, k);
			}
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 拷贝文件夹
	 */
	public void copyFolder(String srcFolder, String destFolder) {
		try {
			File destF = new File(destFolder);
			destF.mkdirs();

			File fromF = new File(srcFolder);
			String[] files = fromF.list();
			// Each regular file is copied flat into destFolder under its own name. The nested
			// try/finally blocks close both streams for every file, even if a write throws.
			for (int i = 0; i < files.length; i++) {
				File f = null;
				if (srcFolder.endsWith(File.separator)) {
					f = new File(srcFolder + files[i]);
				} else {
					f = new File(srcFolder + File.separator + files[i]);
				}
				if (f.isFile()) {
					FileInputStream input = new FileInputStream(f);
					try {
						FileOutputStream output = new FileOutputStream(destFolder + "/" + (f.getName()));
						try {
							byte[] b = new byte[5120];
							int len;
							while ((len = input.read(b)) != -1) {
								output.write(b, 0, len);
							}
							output.flush();
						} finally {
							output.close();
						}
					} finally {
						input.close();
					}
				}
				if (f.isDirectory()) {
					// Subdirectories recurse with paths joined by "/", mirroring the source tree
					// under destFolder.
					copyFolder(srcFolder + "/" + files[i], destFolder + "/" + files[i]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works depth-first, deleting children before their directory, because File.delete fails on a
	 * non-empty directory. A null or missing argument is a no-op.
	 */
	public static void deleteDir(File d) {
		if (d == null || !d.exists())
			return;
		if (d.isFile())
			d.delete();
		else if (d.isDirectory()) {
			File[] children = d.listFiles();
			if (children == null || children.length == 0)
				d.delete();
			else {
				for (File sub : children)
					deleteDir(sub);
				d.delete();
			}
		}
	}

	/**
	 * 将文本chars以增量的方式追加到path指定的文件结尾
	 *
	 * @param path
	 *            要写入的文件路径
	 * @param chars
	 *            要写入的数据
	 */
	public static void append2file(String path, String chars) {
		// A null or empty path, or null or empty text, returns without touching the disk.
		if (null == path || path.length() <= 0) {
			return;
		}
		if (null == chars || chars.length() <= 0) {
			return;
		}
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !(parent.exists() && parent.isDirectory())) {
			parent.mkdirs();
		}
		BufferedWriter out = null;
		try {
			// The true flag opens the file in append mode, and the writer buffers up to 8096
			// chars.
			out = new BufferedWriter(new FileWriter(file, true), 8096);
			out.write(chars);
			// Each call ends with CR LF, so successive calls produce one line each.
			out.write('\r');
			out.write('\n');
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (null != out) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	public static void deleteFile(File file) {
		if (file != null) {
			// The file is renamed to a unique name first, for example /a/b.txt becomes
			// /a/b.txt.<millis>.del, and then deleted. If the rename fails, the original path is
			// deleted directly.
			String deleteFilePath = file.getAbsolutePath() + "." + System.currentTimeMillis() + ".del";
			File to = new File(deleteFilePath);
			if (file.renameTo(to)) {
				to.delete();
			} else {
				file.delete();
			}
		}
	}
}
