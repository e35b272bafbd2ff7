/*
 * Builds file paths under a storage root and reads, writes, sizes, lists and deletes files there.
 * GetFullPathFileName joins the root chosen by storeType, the CST folder and a subfolder chosen by
 * path_type. The I/O methods then take such a full path. read and write work at a byte offset
 * (skip) into the file, so a caller can fetch or patch part of a file without touching the rest.
 */
package com.sellalor.common;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 获取文件接口,采取多存储器方式
 */
public class KMFile {
	public final static String CARDROOT = Environment
			.getExternalStorageDirectory().getPath();
	public final static String PHONEROOT = Environment.getDataDirectory()
			.getPath();
	public static final String FILE_SEPARATOR = "/";
	public final static String root = "CST";
	public static String CURRENTROOT = CARDROOT;

	public static final byte XML = 0; // xml文件
	public static final byte DATA = 2; // 数据文件
	public static final byte PIC = 1; // 图片文件

	/**
	 * @msg: 获取完整路径文件名
	 * @param storeType
	 *            -存储位置
	 * @param path_type
	 *            -目录编号
	 * @param aFileName
	 *            -文件名(不包含路径)
	 * @return 文件名
	 */
	public static String GetFullPathFileName(byte storeType, byte path_type,
			String aFileName) {
		StringBuffer sb = new StringBuffer();
		// Any storeType other than CARD_PATH or MOBILE_PATH adds no root, so the path starts at
		// "/CST/".
		if (storeType == CARD_PATH) {
			sb.append(CARDROOT);
		} else if (storeType == MOBILE_PATH) {
			sb.append(PHONEROOT);
		}

		sb.append(FILE_SEPARATOR);
		sb.append(root);
		sb.append(FILE_SEPARATOR);

		// Example: (CARD_PATH, PIC, "a.png") gives CARDROOT + "/CST/pic/a.png". An unknown
		// path_type adds no subfolder and gives "/CST//a.png".
		switch (path_type) {
		case XML: {
			sb.append("xml");
			break;
		}
		case DATA: {
			sb.append("data");
			break;
		}
		case PIC: {
			sb.append("pic");
			break;
		}
		}

		sb.append(FILE_SEPARATOR);
		sb.append(aFileName);
		return sb.toString();
	}

	public static final byte CARD_PATH = 2; // 存储卡路径
	public static final byte MOBILE_PATH = 1; // 手机内存路径

	/**
	 * @msg: 根据相对路径读文件
	 * @param p_filePath
	 *            -读文件的完整路径名
	 * @param pBuf
	 *            -数据buffer
	 * @param pos
	 *            -数据buffer起始位置
	 * @param size
	 *            -读取缓存大小
	 * @param skip
	 *            -文件跳过字节数
	 * @exception IOException
	 * @return -实际读取的字节数,文件不存在时为0
	 */
	public static int read(String p_filePath, byte[] pBuf, int pos, int size,
			int skip) throws IOException {
		File f = null;
		FileInputStream fis = null;
		int len = 0;
		f = new File(p_filePath);
		if (f.exists()) 
		{
			fis = new FileInputStream(f);
			fis.skip(skip);
			// One read call may return fewer than size bytes, or -1 if skip passed the end. That
			// value is returned as is.
			if ((len = fis.read(pBuf, pos, size)) < size) {
				Log.i("ReadFile size is less than need, name:>", p_filePath);
			}
			fis.close();
		}
		return len;
	}

	/**
	 * @msg: 读取整个文件
	 * @param p_filePath
	 *            -读文件的完整路径名
	 * @return -读到的数据, null为文件不存在
	 */
	public static byte[] readAll(String p_filePath) throws IOException {
		File f = null;
		FileInputStream fis = null;
		byte[] ret = null;
		f = new File(p_filePath);
		if (f.exists()) 
		{
			fis = new FileInputStream(f);
			// The array is sized by available() and filled by a single read.
			int size = fis.available();
			ret = new byte[size];
			fis.read(ret);
			fis.close();
		}
		return ret;
	}

	/**
	 * @msg: 写文件,文件不存在时先创建
	 * @param p_filePath
	 *            -写文件的完整路径名
	 * @param pBuf
	 *            -数据buffer
	 * @param pos
	 *            -数据buffer起始位置
	 * @param size
	 *            -写入大小
	 * @param skip
	 *            -文件跳过字节数
	 * @return -true-写入成功、false-无法创建文件
	 * @exception IOException
	 */
	public static boolean write(String p_filePath, byte[] pBuf, int pos,
			int size, int skip) throws IOException {
		File f = null;
		RandomAccessFile rf = null;
		f = new File(p_filePath);
		if (f.exists()) {
			rf = new RandomAccessFile(f, "rw");
		} else {
			File parent = f.getParentFile();
			boolean parentReady = false;
			// Missing parent folders are created first. If mkdirs or createNewFile fails, rf stays
			// null and false is returned.
			if (parent != null && !parent.exists()) {
				parentReady = parent.mkdirs();
				} 
			else if (parent != null && parent.exists()) 
			{
				parentReady = true;
			}
			if (parentReady) 
			{
				boolean isSucess = f.createNewFile();
				if (isSucess) 
				{
					rf = new RandomAccessFile(f, "rw");
				}
			}
		}
		boolean ret = false;
		if (rf != null) {
			// Writing starts at byte skip. RandomAccessFile grows the file as needed and leaves
			// bytes past the written range unchanged.
			rf.seek(skip);
			rf.write(pBuf, pos, size);
			rf.close();
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * @msg: 获取文件大小
	 * @param p_filePath
	 *            -读文件的完整路径名
	 * @return -文件从0到结尾的大小
	 * @exception IOException
	 */
	public static int getSize(String p_filePath) throws IOException {
		File f = new File(p_filePath);
		int size = 0;
		if (f.exists()) 
		{
			// A missing file gives 0, the same as an empty one; the cast to int holds lengths only
			// up to Integer.MAX_VALUE.
			size = (int) f.length();
		}
		return size;
	}

	

	/**
	 * 获取指定路径下符合条件(扩展名为.hmag)的文件名 
	 * @param dir 目录名
	 * @return	String[],目录下符合条件的文件,未找到则返回null
	 */
	public static String[] getFilesPath(String dir) 
	{
		File file = new File(dir);
		// File.list returns null when dir is not a readable directory.
		return file.list(new HmagFilter());
	}
	
	
	static class HmagFilter implements FilenameFilter 
	{
		public boolean isHmag(String file) 
		{
			boolean ture = false;
			
			// The match ignores case, so a name ending in .HMAG is accepted too.
			if (file.toLowerCase().endsWith(".hmag")) ture=true;
			return ture;
		}

		public boolean accept(File dir, String fname) 
		{
			return isHmag(fname);
		}
	}
	
	//删除文件
	public static boolean delFile(String filePath)
	{
		File file = new File(filePath);
		// Returns false when the file is missing or cannot be deleted, such as a non-empty
		// directory.
		return file.delete();
	}

}
