/*
 * Appends lines to a fixed log file on external storage, opening and closing the file on each
 * call.
 */
package com.cisco.engage.ops.views;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class LogFile {

	private static RandomAccessFile randomAccessFile = null;
	private static File file = new File("/sdcard/controllerapplog.txt");
	
	public static void WriteToLog(String logData){
 
	    try{
	      randomAccessFile = new RandomAccessFile(file, "rw");
	      // Seeking to the current length makes each write an append.
	      randomAccessFile.seek(file.length());
	      // writeBytes keeps only the low byte of each char.
	      randomAccessFile.writeBytes(logData+"\n");
	    }catch(IOException e){
	      e.printStackTrace();
	    }finally{
	      try{
	        if(randomAccessFile != null)
	          randomAccessFile.close();
	      }catch(IOException e){
	        e.printStackTrace();
	      }
	    }
	  }
}
