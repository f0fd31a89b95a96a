/*
 * Compresses and decompresses whole buffers with java.util.zip, working in 1 KB chunks into a
 * growable output stream. deflate uses best compression in the default zlib format, which is the
 * format inflate expects. Neither method throws on bad data: inflate returns whatever it
 * decompressed before the error.
 */
package crypto.digest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class CompressUtil {
	
	public static byte[] inflate(byte[] data) { // 【解压缩】 

		Inflater decompressor = new Inflater();
		decompressor.setInput(data);

		// Create an expandable byte array to hold the decompressed data
		ByteArrayOutputStream decompressed = new ByteArrayOutputStream(
				data.length);

		// Decompress the data
		byte[] buf = new byte[1024];
		try {
			while (!decompressor.finished()) {
				int count = decompressor.inflate(buf);
				// Without this check, truncated input or input that needs a preset dictionary
				// would make inflate return 0 forever; the loop stops and the bytes gathered so
				// far are returned.
				if (count == 0 && (decompressor.needsInput() || decompressor.needsDictionary())) {
					break;
				}
				decompressed.write(buf, 0, count);
			}
			decompressed.close();
		} catch (IOException e) {
			String str = ("unZip Byte[] " + e.getMessage());
		} catch (DataFormatException e) {
			String str = ("unZip Byte[] " + e.getMessage());
		}

		// end releases the native zlib memory held by the inflater.
		decompressor.end();

		// Get the decompressed data
		return decompressed.toByteArray();

	}

	public static byte[] deflate(byte[] data) { // 【压缩】
 
	    Deflater deflater = new Deflater();   
	    deflater.setLevel(Deflater.BEST_COMPRESSION);
	    deflater.setInput(data);   
	    // finish marks all input as given, so deflate keeps producing output until finished
	    // returns true.
	    deflater.finish();   
	    // The initial capacity equals the input length, and the stream grows if the output is
	    // larger.
	    ByteArrayOutputStream baos = new ByteArrayOutputStream(data.length);   
	    byte[] buffer = new byte[1024];   
	    try {
		    while (!deflater.finished()) {   
		    	int l = deflater.deflate(buffer);   
		    	baos.write(buffer, 0, l);   
		    }
		    baos.close();
	    	} catch (Exception ex) {
	    		String str = ("zip Byte[] " + ex.getMessage());
	    	}
	    	deflater.end();
	    	return baos.toByteArray();   
   
	}
	
}
