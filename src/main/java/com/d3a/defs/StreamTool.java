/*
 * Reads an input stream to its end in 1024-byte chunks, closes it, echoes the bytes to standard
 * output as text in the platform charset, and returns them.
 */
package com.d3a.defs;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class StreamTool {

	
	public static byte[] getBytes(InputStream inputStream) throws Exception {  
		  
	       ByteArrayOutputStream outputStream = new ByteArrayOutputStream();  
	       byte[] buf = new byte[1024];
	       int len = 0;  
	       while ((len = inputStream.read(buf)) != -1) {  
	           outputStream.write(buf, 0, len);  
	       }  
	       inputStream.close();  
	       outputStream.flush(); 
	       byte[] result = outputStream.toByteArray();
	       System.out.println(new String(result));
	       return result;  
	   }  

}
