/*
 * Static helpers for files and external storage: rename a file inside its own directory, measure
 * and check free space on the external storage root, test whether that storage is mounted, and
 * order two strings by hash code.
 */
package com.renlario.childrenpalace.app.common;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * 文件相关操作的工具类
 */
public class FileTool {

	/**
	 * 重命名文件
	 */
	public static boolean reNameFile(File file,String newName){
		return file.renameTo(new File(file.getParentFile(), newName));
	}

	/**
	 * 获得sdcard可用空间，失败时返回-1
	 */
	public static long SDCardAvailable(){
		long size;
		try{  
			StatFs stat =new StatFs(getExternalDirectory());   
			// Both factors are widened to long before multiplying, so 4096-byte blocks times
			// 1,000,000 free blocks gives 4,096,000,000 rather than overflowing int.
			size =(long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
		}catch (Exception e) {
			e.printStackTrace();
			size = -1;
		}
		return size;
	}

	/**
	 * sdcard可用空间是否大于40M
	 */
	public static boolean isSDCardAvailable() {
		// A failure result of -1 never passes the check, and the limit is 1024*1024*40 =
		// 41,943,040 bytes.
		long avialSize = SDCardAvailable();
		//最少空间毕竟大于40M;
		if(avialSize > (1024 * 1024 *40)){
			return true;
		}else{
			return false;
		}

	}

	/**
	 * 判断SDcard是否存在
	 */
	public static boolean isMounted() {
		return android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment
				.getExternalStorageState());
	}

	public static String getExternalDirectory() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}


	/**
	 * 判断两个字符串的排序顺序.
	 */
	public static boolean isSort(String str1,String str2){
		// The order follows String.hashCode values, not alphabetical order, and a null argument
		// throws NullPointerException.
		return (str1.hashCode() <= str2.hashCode());
	}
}
