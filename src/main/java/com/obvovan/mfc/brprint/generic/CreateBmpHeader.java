/*
 * Writes the 62-byte header of a 1-bit BMP: the file header, a 40-byte info header and a two-entry
 * palette, with each multi-byte field least significant byte first. SaveBitmapHeader recomputes
 * the image and file sizes from the current fields when it writes, so all setters must be called
 * before saving. A null stream writes nothing. An IOException is printed and may leave a partial
 * header.
 */
package com.obvovan.mfc.brprint.generic;

import java.io.FileOutputStream;
import java.io.IOException;

public class CreateBmpHeader
{
	
	private char hb = 'B';
	private char hm = 'M';
	private long yoyaku = 0;
	/**
	 * 54 bytes of file and info header plus 8 bytes for two 4-byte palette entries; this is also
	 * written as the pixel data offset.
	 */
	private long header_size = 54+8;
	private long jouhou_size = 40;
	private int x_size = 264;
	private int addx_size = 0;
	private int y_size = 242;
	private int men = 1;
	private long iro_bit = 1;
	private long asyuku = 0;
	private long asyuku_size = (x_size)*(y_size)/8;
	private long suihei_kaizou = 200;
	private long suityoku_kaizou = 200;
	private long iro_suu = 0;
	private long juuyou_irosuu = 0;
	private long file_size = (header_size+(x_size*y_size)/8);
	private boolean bDuplex = false;

	public static final int mnXRES=200;
	public static final int mnYRES=200;
	
	public void SaveBitmapHeader(FileOutputStream out)
	{
		 if(out != null)
		 {
			 try
		 	   { 
			 	    out.write((byte)hb); //42 hex
			 	    out.write((byte)hm); //4d hex
			 	    // With the defaults, 264 × 242 / 8 = 7986 pixel bytes plus 62 gives 8048.
			 	    // Math.abs keeps a negative height from making the size negative.
			 	    file_size = (header_size+((x_size+addx_size)*Math.abs(y_size))/8);
			 	    // Dividing by powers of 256 and truncating to byte yields the four
			 	    // little-endian bytes, so 8048 becomes 0x70, 0x1F, 0, 0.
			 	    out.write((byte)file_size);
			 	    out.write((byte)(file_size/256));
			 	    out.write((byte)(file_size/65536));
			 	    out.write((byte)(file_size/16777216));
			 	    out.write((byte)yoyaku);
			 	    out.write((byte)(yoyaku/256));
			 	    out.write((byte)(yoyaku/65536));
			 	    out.write((byte)(yoyaku/16777216));
			 	    out.write((byte)header_size);
			 	    out.write((byte)(header_size/256));
			 	    out.write((byte)(header_size/65536));
			 	    out.write((byte)(header_size/16777216));
			 	    out.write((byte)jouhou_size);
			 	    out.write((byte)(jouhou_size/256));
			 	    out.write((byte)(jouhou_size/65536));
			 	    out.write((byte)(jouhou_size/16777216));
			 	    out.write((byte)x_size);//長さ
			 	    out.write((byte)(x_size/256));
			 	    out.write((byte)(x_size/65536));
			 	    out.write((byte)(x_size/16777216));
			 	    // Uses masks and shifts so that a negative height is written in two's
			 	    // complement; for example, -242 becomes 0x0E, 0xFF, 0xFF, 0xFF.
			 	    out.write(((byte)(y_size & 0x000000FF)));
			 	    out.write(((byte)((y_size & 0x0000FF00)>> 8)));
			 	    out.write(((byte)((y_size & 0x00FF0000)>>16)));
			 	    out.write(((byte)((y_size & 0xFF000000)>>24)));
			 	    out.write((byte)men);
			 	    out.write((byte)(men/256));
			 	    out.write((byte)iro_bit);
			 	    out.write((byte)(iro_bit/256));
			 	    out.write((byte)asyuku);
			 	    out.write((byte)(asyuku/256));
			 	    out.write((byte)(asyuku/65536));
			 	    out.write((byte)(asyuku/16777216));
			 	    // addx_size counts only here and in the file size, not in the width field
			 	    // written above.
			 	    asyuku_size = ((x_size+addx_size)*Math.abs(y_size))/8;
			 	    out.write((byte)asyuku_size);
			 	    out.write((byte)(asyuku_size/256));
			 	    out.write((byte)(asyuku_size/65536));
			 	    out.write((byte)(asyuku_size/16777216));
			 	    out.write((byte)suihei_kaizou);
			 	    out.write((byte)(suihei_kaizou/256));
			 	    out.write((byte)(suihei_kaizou/65536));
			 	    out.write((byte)(suihei_kaizou/16777216));
			 	    out.write((byte)suityoku_kaizou);
			 	    out.write((byte)(suityoku_kaizou/256));
			 	    out.write((byte)(suityoku_kaizou/65536));
			 	    out.write((byte)(suityoku_kaizou/16777216));
			 	    out.write((byte)iro_suu);
			 	    out.write((byte)(iro_suu/256));
			 	    out.write((byte)(iro_suu/65536));
			 	    out.write((byte)(iro_suu/16777216));
			 	    out.write((byte)juuyou_irosuu);
			 	    out.write((byte)(juuyou_irosuu/256));
			 	    out.write((byte)(juuyou_irosuu/65536));
			 	    out.write((byte)(juuyou_irosuu/16777216));
			 	    // Color table: white, black
			 	    out.write((byte)255);
			 	    out.write((byte)255);
			 	    out.write((byte)255);
			 	    out.write((byte)0);
			 	    out.write((byte)0);
			 	    out.write((byte)0);
			 	    out.write((byte)0);
			 	    out.write((byte)0);
			 	    
			 }catch(IOException e)
			 {
			 	    e.printStackTrace();
			 }  
		 }
	}
	public void SetAddXsize(int xsize)
	{
		addx_size = xsize;
	}
	public void SetXsize(int xsize)
	{
		x_size = xsize;
	}
	
	public void SetYsize(int ysize)
	{
		// Non-duplex heights are stored negated, which BMP reads as top-to-bottom rows, while
		// duplex heights stay positive. This reads bDuplex at call time, so SetDuplex must come
		// first.
		if(!bDuplex)
			y_size = -ysize;
		else 
			y_size = ysize;
	}
	
	public void SetDuplex(boolean duplex)
	{
		bDuplex = duplex;
	}
	public void SetXRes(int xres)
	{
		suihei_kaizou= xres;
	}
	
	public void SetYRes(int yres)
	{
		suityoku_kaizou= yres;
	}
}
