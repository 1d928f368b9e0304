/*
 * Encodes bytes to standard Base64 text with '=' padding and decodes it back, using two lookup
 * tables built once in static initializers. Decoding rejects input whose length is not a multiple
 * of four, or that holds characters outside the alphabet. Encoding never inserts line breaks.
 */
package cn.lorvolia.keepsecret.utils;

public final class Base64 {
	
	private static final String lineSeparator = System.getProperty("line.separator");
  
    /** Mapping table from 6-bit nibbles to Base64 characters. */
    private static final char[] alphabet = new char[64];
  
    static {
    	
    	// Fills the 64 slots in the order A-Z, a-z, 0-9, '+', '/', so index i holds the character
    	// for the 6-bit value i.
    	int i = 0;
        for (char c = 'A'; c <= 'Z'; c++) {
        	alphabet[i++] = c;
        }
        
        for (char c = 'a'; c <= 'z'; c++) {
        	alphabet[i++] = c;
        }

        for (char c = '0'; c <= '9'; c++) {
        	alphabet[i++] = c;
		}
        
        alphabet[i++] = '+';
        alphabet[i++] = '/';
    }
  
    
    /** Mapping table from Base64 characters to 6-bit nibbles. */
    private static final byte[] decodeTable = new byte[128];
  
    static {
        // Every ASCII code starts at -1 so that decode can spot characters outside the alphabet.
        // This block reads the alphabet, so it must stay after the block that fills it, since
        // static initializers run in order.
        for (int i = 0; i < decodeTable.length; i++) {
        	decodeTable[i] = -1;
        }

        for (int i = 0; i < alphabet.length; i++) {
        	decodeTable[alphabet[i]] = (byte) i;
        }
    }


	public static byte[] decode(String in) {
        int iOff = 0;
        int iLen = in.length();
        char[] chars = in.toCharArray();
        
        iLen = chars.length;
        if (iLen%4 != 0)
            throw new IllegalArgumentException ("Length of Base64 encoded input string is not a multiple of 4.");
                
        // Trailing '=' characters are dropped before the output is sized; for example, "TWE="
        // gives an iLen of 3 and an oLen of 3*3/4 = 2 bytes.
        while (iLen > 0 && chars[iOff+iLen-1] == '=') {
         iLen--;
        }
        
        int oLen = (iLen*3) / 4;
        byte[] out = new byte[oLen];

        int ip = iOff;
        int iEnd = iOff + iLen;
        int op = 0;
        while (ip < iEnd) {
        	char i0 = chars[ip++];
        	char i1 = chars[ip++];
        	// Missing characters in the last group count as 'A' (value 0), and the oLen checks
        	// below drop the extra bytes they would produce.
        	char i2 = ip < iEnd ? chars[ip++] : 'A';
        	char i3 = ip < iEnd ? chars[ip++] : 'A';

        	if (i0 > 127 || i1 > 127 || i2 > 127 || i3 > 127)
        		throw new IllegalArgumentException ("Illegal character in Base64 encoded data.");
        	
        	byte b0 = decodeTable[i0];
        	byte b1 = decodeTable[i1];
        	byte b2 = decodeTable[i2];
        	byte b3 = decodeTable[i3];
        	if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0)
        		throw new IllegalArgumentException ("Illegal character in Base64 encoded data.");

        	// The four 6-bit values are packed into three bytes. o0 is all of b0 plus the top two
        	// bits of b1, o1 is the low four bits of b1 plus the top four of b2, and o2 is the low
        	// two bits of b2 plus all of b3.
        	int o0 = ( b0 <<2) | (b1 >>>4);
        	int o1 = ((b1 & 0xf) <<4) | (b2 >>>2);
        	int o2 = ((b2 & 3) <<6) | b3;
        	
			out[op++] = (byte) o0;
			if (op < oLen)
				out[op++] = (byte) o1;

			if (op < oLen)
				out[op++] = (byte) o2;
        }
        
        return out;
	}


	public static char[] encode(byte[] data) {
		int off = 0;
        int len = data.length;
        // output length without padding
        int oDataLen = (len*4+2)/3;
        int olen = (((len+2)/3)*4);
        char[] out = new char[olen];
        int end = off + len;
        int ip = off;
        int op = 0;
        while (ip < end) {
        	int i0 = data[ip++] & 0xff;
        	int i1 = ip < end ? data[ip++] & 0xff : 0;
        	int i2 = ip < end ? data[ip++] & 0xff : 0;

        	int o0 = i0 >>>2;
        	int o1 = ((i0 & 3) <<4) | (i1 >>>4);
        	int o2 = ((i1 & 0xf) <<2) | (i2 >>>6);
        	int o3 = i2 & 0x3f;

        	out[op++] = alphabet[o0];
        	out[op++] = alphabet[o1];
        	out[op] = op < oDataLen ? alphabet[o2] : '=';
        	op++;
        	out[op] = op < oDataLen ? alphabet[o3] : '=';
        	op++;
        }
           
        return out;
	}
}
