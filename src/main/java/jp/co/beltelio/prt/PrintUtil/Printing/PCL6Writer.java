/*
 * Encodes PCL XL operators and their attributes as bytes on an output stream. Each public method
 * writes its attribute values, each behind a data-type tag byte and followed by putAttr's
 * attribute id, then the operator byte that consumes them, so attributes must come directly before
 * their operator. Coordinates and lengths arrive in units of 1/72 and become device units through
 * unitsPerMeasure*value/72, truncated toward zero. Multi-byte values follow the endian field,
 * which also picks the header's first byte and the DataOrg written by putOpenDataSource, so these
 * stay in agreement.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import java.io.OutputStream;

public class PCL6Writer extends PrintStreamWriter implements PCL6 {
	
	/**
	 * 0 writes multi-byte values high byte first; 1 writes them low byte first.
	 */
	private int	endian = 0;
	private int _unitsPerMeasure;

	public PCL6Writer(OutputStream outputStream, int unitsPerMeasure) {
		super(outputStream);
		_unitsPerMeasure = unitsPerMeasure;
	}
	
	/*
	 * ヘッダー
	 */
	public void putHeader() {
		// The header's first character depends on endian, so it matches the byte order of
		// everything written after it.
		if (endian==1) {
			put(") HP-PCL XL;2;1\n");
		} else {
			put("( HP-PCL XL;2;1\n");
		}
	}
	
	/*
	 * Beginオペレータ
	 */
	/* Beginオペレータ群 */
	public void putBeginSession() {
		put8(0xc0); {
			put8(0);
		} putAttr(134); // Measure
		put8(0xd1); {
			// Both axes get the same unit count, so horizontal and vertical resolution are equal.
			put16(_unitsPerMeasure); 
			put16(_unitsPerMeasure); 
		} putAttr(137); // UnitsPerMeasure
		put8(0xc0); {
			put8(2); 
		} putAttr(143); // ErrorReport
		put8(65); // BeginSession
	}
	public void putEndSession() {
	    put8(66); // EndSession
	}
	
	public void putEndPage() {
	    put8(68); // EndPage
	}

	/*
	 * 自作オペレータ
	 */
	public void putBeginPage(int inOrientation, 
			int inMediaSource, 
			int inMediaSize, 
			float inCustomMediaSizeX, 
			float inCustomMediaSizeY, 
			String inMediaType, 
			int inMediaDestination, 
			int inSimplexPageMode, 
			int inDuplexPageMode, 
			int inDuplexPageSide) {
		// note: 引数のサイズは72dpiとする
		
		putColorMode();
		
		// Custom sizes are divided by 72, so a 612 by 792 input is written as the floats 8.5 and
		// 11.
		float customMediaSizeX = inCustomMediaSizeX/72;
		float customMediaSizeY = inCustomMediaSizeY/72;

		put8(0xc0); put8(inOrientation); putAttr(40); // Orientation
		// A negative media source leaves the attribute out; a negative media size switches to the
		// custom size branch below.
		if (inMediaSource >= 0) {
			put8(0xc0); put8(inMediaSource); putAttr(38);  // MediaSource
		}
		if (inMediaSize >= 0) {
			put8(0xc0); put8(inMediaSize); putAttr(37); // MediaSize
		} else {
			put8(0xd5); {
				put32(customMediaSizeX); 
				put32(customMediaSizeY); 
			} putAttr(47); // CustomMediaSize
			put8(0xc0); put8(0); putAttr(48); // CustomMediaSizeUnits
		}
		if (inMediaType != null) {
			putString(inMediaType); putAttr(39); // MediaType
		}
		// Simplex wins when both modes are non-negative, and DuplexPageSide is written only
		// together with DuplexPageMode.
		if (inSimplexPageMode >= 0) {
			put8(0xc0); put8(inSimplexPageMode); putAttr(52); // SimplexPageMode
		} else if (inDuplexPageMode >= 0) {
			put8(0xc0); put8(inDuplexPageMode); putAttr(53); // DuplexPageMode
			if (inDuplexPageSide >= 0) {
				put8(0xc0); put8(inDuplexPageSide); putAttr(54); // DuplexPageSide
			}
		}
		put8(67); // BeginPage
	}
	public void putEndPage(int pageNum) {
		// pageNum is written as the 16-bit PageCopies attribute just before EndPage.
		put8(0xc1); {
			put16(pageNum); 
		} putAttr(49); // PageCopies
	    put8(68); // EndPage
	}
	
	public void putOpenDataSource() {
		put8(0xc0); put8(0); putAttr(136); // SourceType
		// DataOrg comes from endian, so the device reads multi-byte data in the same order that
		// put16 and put32 produce.
		put8(0xc0); put8(endian); putAttr(130); // DataOrg
		put8(72); // OpenDataSource
	}
	public void putCloseDataSource() {
		put8(73);
	}
	
	public void putSetCharAttributes(int inWritingMode) {
		put8(0xc0); put8(inWritingMode); putAttr(173); // WritingMode
		put8(86); // SetCharAttributes
	}

	public void putPopGS() {
		put8(96); // PopGS
	}
	public void putPushGS() {
		put8(97); // PushGS
	}
	
	public void putSetBrushSource_Black() {
		putSetBrushSource(0);
	}

	public void putSetBrushSource(int inGrayLevel) {
		put8(0xc0); put8(inGrayLevel); putAttr(9);
		put8(99);
	}
	public void putSetBrushSource_RGB(int inRed, int inGreen, int inBlue) {
		putRGBColor(inRed, inGreen, inBlue);
		put8(99);
	}
	public void putSetCharScale(float inXScale, float inYScale) {
		put8(0xd5); {
			put32(inXScale); 
			put32(inYScale); 
		} putAttr(164); // CharScale
		put8(101); // SetCharScale
	}
	public void putSetClipRectancle(float inX1, float inY1, float inX2, float inY2) {
		// Example at 600 units per measure: 36 becomes 300 and 1.1 becomes 9, since the fraction
		// is dropped. The four corners follow the 0xe3 tag as 16-bit values.
		int x1 = (int)(_unitsPerMeasure*inX1/72), y1 = (int)(_unitsPerMeasure*inY1/72), 
			x2 = (int)(_unitsPerMeasure*inX2/72), y2 = (int)(_unitsPerMeasure*inY2/72);
		put8(0xc0); put8(0); putAttr(83); // ClipRegion
		put8(0xe3); {
			put16(x1); put16(y1); 
			put16(x2); put16(y2); 
		} putAttr(66); // BoundingBox
		put8(104); // SetClipRectangle
	}
	public void putSetClipToPage() {
	    put8(105); // SetClipToPage
	}

	public void putSetColorSpace(int inColorSpace) {
		put8(0xc0); put8(inColorSpace); putAttr(3);
		put8(106); // SetColorSpace
	}
	public void putSetCursor(float inX, float inY) {
		int posX = (int)(_unitsPerMeasure*inX/72), posY = (int)(_unitsPerMeasure*inY/72);
		put8(0xd3); {
			put16(posX); put16(posY); 
		} putAttr(76); // Point
		put8(107); // SetCursor
	}
	public void putSetFillMode(int inMode) {
		put8(0xc0); put8(inMode); putAttr(70); // FillMode
		put8(110); // SetFillMode
	}
	public void putSetFont(String inFontName, float inFontSize, int inSymbolSet) {
		// The scaled font size stays a float and is written as 32 bits, so unlike the coordinate
		// methods it is not truncated.
		float fontSize = _unitsPerMeasure*inFontSize/72;
		putString(inFontName); putAttr(168); // FontName
		put8(0xc5); {
			put32(fontSize); 
		} putAttr(166); // CharSize
		put8(0xc1); {
			put16(inSymbolSet); 
		} putAttr(170); // SymbolSet
		put8(111); // SetFont
	}
	public void putSetLineCap(int inStyle) {
		put8(0xc0); put8(inStyle); putAttr(71);
		put8(113); // SetLineCap
	}
	public void putSetLineJoin(int inStyle) {
		put8(0xc0); put8(inStyle); putAttr(72); // LineJoin
		put8(114); // SetLineJoin
	}
	public void putSetMiterLimit(int inMiterLength) {
		// Tag is 16-bit and a 16-bit value follows.
		put8(0xc3); put16(inMiterLength); putAttr(73); // MiterLength
		put8(115); // SetMiterLimit
	}
	public void putSetPageDefaultCTM() {
		put8(116); // SetPageDefaultCTM
	}
	public void putSetPageOrigin(float inX, float inY) {
		int x = (int)(_unitsPerMeasure*inX/72), y = (int)(_unitsPerMeasure*inY/72);
		put8(0xd3); {
			put16(x); put16(y); 
		} putAttr(42); // PageOrigin
		put8(117); // SetPageOrigin
	}
	public void putSetPageRotation(int inAngle) {
		put8(0xc3); {
			// put16 keeps only 16 bits, so a negative angle goes out in two's complement: -90 is
			// written as 0xFF 0xA6.
			put16(inAngle);
		} putAttr(41); // PageAngle
		put8(118); // SetPageRotation
	}
	public void putSetPageScale(float inScaleX, float inScaleY) {
		put8(0xd5); {
			put32(inScaleX); 
			put32(inScaleY); 
		} putAttr(43); // PageScale
		put8(119); // SetPageScale
	}
	public void putSetPaintTxMode(int inTxMode) {
		put8(0xc0); put8(inTxMode); putAttr(45); // TxMode
		put8(120); // SetPaintTxMode
	}
	public void putSetPenSource_Null() {
		put8(0xc0); put8(0); putAttr(5); // NullPen
		put8(121); // SetPenSource
	}
	public void putSetPenSource_Black() {
		putSetPenSource_Gray(0);
	}
	public void putSetPenSource_Gray(int inGrayLevel) {
		put8(0xc0); put8(inGrayLevel); putAttr(9); // GrayLevel
		put8(121); // SetPenSource
	}
	public void putSetPenSource_RGB(int inRed, int inGreen, int inBlue) {
		putRGBColor(inRed, inGreen, inBlue);
		put8(121); // SetPenSource
	}
	public void putSetPenWidth(float inWidth) {
		// Widths under one device unit truncate to zero: 0.1 at 600 units gives 0.83, written as
		// 0.
		int width = (int)(_unitsPerMeasure*inWidth/72);
		put8(0xc1); {
			put16(width); 
		} putAttr(75); // PenWidth
		put8(122); // SetPenWidth
	}
	public void putSetROP(int inValue) {
		put8(0xc0); put8(inValue); putAttr(44); // ROP
		put8(123); // SetROP
	}
	public void putSetSourceTxMode(int inTxMode) {
		put8(0xc0); put8(inTxMode); putAttr(45); // TxMode
		put8(124); // SetSourceTxMode
	}

	public void putCloseSubPath() {
		put8(132); // CloseSubPath
	}
	public void putNewPath() {
		put8(133); // NewPath
	}
	public void putPaintPath() {
		put8(134); // PaintPath
	}

	public void putLinePath(float inX3, float inY3) {
		int x3 = (int)(_unitsPerMeasure*inX3/72), y3 = (int)(_unitsPerMeasure*inY3/72);
		put8(0xd3); {
			put16(x3); put16(y3); 
		} putAttr(69); // EndPoint
		put8(155); // LinePath
	}

	/*
	 * AR
	 */
	/* AR */
	public void putBeginImage(int inSrcWidth, int inSrcHeight, float inDstWidth, float inDstHeight) {
		// Source sizes are pixel counts written unchanged; only the destination size is converted
		// to device units.
		int srcWidth = inSrcWidth, srcHeight = inSrcHeight, 
			dstWidth = (int)(_unitsPerMeasure*inDstWidth/72), dstHeight = (int)(_unitsPerMeasure*inDstHeight/72);
		put8(0xc0); put8(0); putAttr(100); // ColorMapping / Direct
		put8(0xc0); put8(2); putAttr(98); // ColorDepth
		put8(0xc1); {
			put16(srcWidth); 
		} putAttr(108); // SrcWidth
		put8(0xc1); {
			put16(srcHeight); 
		} putAttr(107); // SrcHeight
		put8(0xd1); {
			put16(dstWidth); 
			put16(dstHeight); 
		} putAttr(103); // DestSize
		put8(176); // BeginImage
	}
	public void putReadImage(int inStartLine, int inBlockHeight, int inCompressMode, int inDataLength) {
		// Uses a padding multiple of 1.
		putReadImage(inStartLine, inBlockHeight, inCompressMode, 1, inDataLength);
	}
	public void putReadImage(int inStartLine, int inBlockHeight, int inCompressMode, int inPadBytes, int inDataLength) {
		put8(0xc1); {
			put16(inStartLine); 
		} putAttr(109); // StartLine
		put8(0xc1); {
			put16(inBlockHeight);
		} putAttr(99); // BlockHeight
		put8(0xc0); {
			put8(inCompressMode); 
		} putAttr(101); // CompressMode
		put8(0xc0); {
			put8(inPadBytes); 
		} putAttr(110); // PadBytesMultiple
		put8(177); // ReadImageBlock
		// After the operator, only the 0xfa tag and a 32-bit length are written; the image bytes
		// are not written by this method.
		put8(0xfa); {
			put32(inDataLength); 
		} // DataLength
	}
	public void putEndImage() {
		put8(178); // EndImage
	}
	
	public void putNonAccounting() {
		// Writes by hand the same byte-array form putArray8Attr(7) produces for a 7-character
		// string, then attribute 0x81 behind the 0xf8 tag, then one more byte.
		put8(0xc8); put8(0xc0); put8(7); put("FXCC=00"); put8(0xf8); put8(0x81); put8(0x47);
	}
	public void putColorMode() {
		put8(0xc8); put8(0xc0); put8(7); put("FXPC=00"); put8(0xf8); put8(0x81); put8(0x47);
	}

	/*
	 * プリミティブ
	 */
	/* プリミティブ */
	/* Primitive Functions: Type */
	private void putRGBColor(int inRed, int inGreen, int inBlue) {
		// The three channel bytes form a byte array of length 3, followed by attribute id 11.
		final int	cInInt = 3;
		final int	cInBlock = 11;
		
		putArray8Attr(cInInt);
		put8(inRed); put8(inGreen); put8(inBlue);
		putAttr(cInBlock);
	}
	private void putString(String inString) {
		// getBytes with no argument uses the platform default charset.
		putArray8(inString.getBytes());
	}
	/* Primitive Functions: Array */
	private void putArray8(byte[] inArray) {
		int len = inArray.length;
		if (len > 255) {
			len = 255;
		}
		putArray8Attr(len);
		put(inArray);
	}
	/* Primitive Functions: Attribute */
	private void putArray8Attr(int inLength) {
		put8(200);
		// The length tag grows with the value: 200 gives 0xc0 0xc8, 300 gives 0xc1 0x01 0x2c, and
		// 70000 needs 0xc2 and four bytes.
		if (inLength < 0x100) {
			put8(0xc0); put8(inLength);
		} else if (inLength < 0x10000) {
			put8(0xc1); put16(inLength);
		} else {
			put8(0xc2); put32(inLength);
		}
	}
	private void putAttr(int attr) {
		// Ids up to 255 use tag 0xf8 and one byte; larger ids use 0xf9 and 16 bits.
		if (attr <= 255) {
			put8(0xf8); put8((byte)attr);
		} else {
			put8(0xf9); put16(attr);
		}
	}
	private void put8(int val) {
		put(val);
	}
	private void put16(int val) {
		// With endian 0 the high byte comes first, so put16(600) writes 0x02 0x58.
		if (endian == 0) {
			put8((val>>8)&0xff);
			put8((val>>0)&0xff);
		} else {
			put8((val>>0)&0xff);
			put8((val>>8)&0xff);
		}
	}
	private void put32(int val) {
		if (endian == 0) {
			put8((val>>24)&0xff);
			put8((val>>16)&0xff);
			put8((val>>8)&0xff);
			put8((val>>0)&0xff);
		} else {
			put8((val>>0)&0xff);
			put8((val>>8)&0xff);
			put8((val>>16)&0xff);
			put8((val>>24)&0xff);
		}
	}
	private void put32(float val) {
		// Floats go out as their raw IEEE 754 bit pattern, so 1.0f becomes 0x3F800000 in the
		// current byte order.
		put32(Float.floatToRawIntBits(val));
	}
	public int getEndian() {
		return endian;
	}
}
