/*
 * Builds the header and image directories (IFDs) of a big-endian, uncompressed TIFF file in memory
 * and copies them to a caller's stream, while the pixel data is left to the caller. header() must
 * run first: it writes the 8-byte header and sets nextIFDOffset to 8. Each IFD() call then lays
 * out its directory at that offset and places overflow values (per-sample bit depths, strip
 * tables, resolutions) right after it, with the strips assumed to follow those. writeIFD moves
 * nextIFDOffset past the strips, so exactly the image bytes must be written before the next IFD()
 * call. Writes go through HeaderOutputStream, whose failed flag keeps a partly built block from
 * reaching the output.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;

public class TIFFWriter
{
	private static final String TAG = TIFFWriter.class.getCanonicalName();

	// IFD用
	private final static int ASCII = 2;

	/**
	 * TIFF field type codes stored in each entry's type field.
	 */
	private static final int TYPE_BYTE = 1;
	private static final int TYPE_SHORT = 3;
	private static final int TYPE_LONG = 4;
	private static final int TYPE_RATIONAL = 5;

	/**
	 * TIFF tag numbers written as the first two bytes of each 12-byte entry.
	 */
	private static final int ImageWidth = 256;
	private static final int ImageLength = 257;
	private static final int BitsPerSample = 258;
	private static final int Compression = 259;
	private static final int PhotometricInterpretation = 262;
	private static final int StripOffsets = 273;
	private static final int SamplesPerPixel = 277;
	private static final int RowsPerStrip = 278;
	private static final int StripByteCounts = 279;
	private static final int XResolution = 282;
	private static final int YResolution = 283;
	private static final int PlanarConfiguration = 284;
	private static final int ResolutionUnit = 296;

	/**
	 * File offset where the next IFD goes; writeHeader sets it to 8, and writeIFD moves it past
	 * its own directory, its extra data and its strips.
	 */
	private long nextIFDOffset;
	/**
	 * File offset of the first strip, set near the end of writeIFD; the strip offset table loop
	 * advances it, so it still holds the start only in the single-strip case read by
	 * setStripOffsetIfNeed.
	 */
	private long stripOffset;
	/**
	 * Index inside the IFD byte buffer of the StripOffsets value field to patch, or 0 when there
	 * are several strips; 0 works as a sentinel because that field always lies past the entry
	 * count.
	 */
	private int stripOffsetsMark;

	/**
	 * Builds the header in a memory buffer and writes it in one call only if no setter failed;
	 * returns false on a setter failure or when the stream write throws.
	 */
	public boolean header(OutputStream outputStream) {

		ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
		HeaderOutputStream setter = new HeaderOutputStream(dataStream);
		writeHeader(setter);

		boolean success = false;
		if(!setter.isFailed())
		{
			try
	        {
				outputStream.write(dataStream.toByteArray());
				success = true;

	        } catch (Throwable e) {
	            Log.e(TAG, "outputStream.write(dataStream.toByteArray()) failed. " + e);
	        }
		}
		return success;
	}

	/**
	 * Builds one IFD in memory, patches the single-strip offset into its bytes, then writes it;
	 * returns false on any failure, and nothing reaches outputStream if a setter failed.
	 */
	public boolean IFD(OutputStream outputStream, long imageWidth, long imageLength, int bitsPerSample, int samplesPerPixel, int photometricInterpretation, float resolution_w, float resolution_h, int planarConfiguration, boolean isLast)
	{
		ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
		HeaderOutputStream setter = new HeaderOutputStream(dataStream);
		writeIFD(setter, imageWidth, imageLength, bitsPerSample, samplesPerPixel, photometricInterpretation, resolution_w, resolution_h, planarConfiguration, isLast);
		boolean success = false;
		if(!setter.isFailed())
		{

			byte[] outputData = dataStream.toByteArray();
			// Needed because writeIFD wrote 0 into the StripOffsets value before stripOffset was
			// known.
			setStripOffsetIfNeed(outputData);
			try
	        {
				outputStream.write(outputData);
				success = true;

	        } catch (Throwable e) {
	            Log.e(TAG, "outputStream.write(outputData) failed. " + e);
	        }
		}
		return success;
	}

	public long getNextIFDOffset() {
		return this.nextIFDOffset;
	}

	/**
	 * <p>TIFFヘッダを出力します。実装時にOverrideされることがあります。</p>
	 * @param setter	データ出力を行うオブジェクト
	 */
	protected void writeHeader(final HeaderOutputStream setter)
	{
		// シグネチャ(2バイト)を設定します。
		setter.SetSHORT(0x4D4D);	// 1行目0-1

		// バージョン(2バイト)を設定します。
		setter.SetSHORT(0x002A);	// 1行目2-3

		// 最初のIFDのオフセットを設定します。
		setter.SetLONG(8);	// 1行目4-7

		// Matches the offset written above, so the first IFD sits directly after the 8-byte
		// header.
		nextIFDOffset = 8;
	}

	/**
	 * TIFFファイルのIFDを出力します。実装時にOverrideされることがあります。
	 *
	 * @param setter	        出力先
	 * @param imageWidth		画像の横幅
	 * @param imageLength		画像の縦幅
	 * @param bitsPerSample		1ピクセル当たりのビット幅
	 * @param samplesPerPixel	1ピクセルの色数
	 * @param photoMetricInterpretation	PhotometricInterpretationの値
	 * @param resolution_w		横方向の解像度(DPI)
	 * @param resolution_h		縦方向の解像度(DPI)
	 * @param planarConfiguration	PlanarConfigurationの値
	 * @param isLast		最後のIFDの場合true
	 */
	public void writeIFD(final HeaderOutputStream setter, long imageWidth, long imageLength, int bitsPerSample, int samplesPerPixel, int photoMetricInterpretation, float resolution_w, float resolution_h, int planarConfiguration, boolean isLast)
	{
		// RowsPerStrip is fixed at 1, so each row is one strip; in planar mode 2 each sample plane
		// has its own rows, e.g. 50 rows of 3 samples give 150 strips.
		long stripCount = imageLength;
		if(planarConfiguration == 2)
		{
			stripCount *= samplesPerPixel;
		}

		// ラスタ画像データ(ピクセルデータ)のバイト幅を算出します。
		long stripByteCount = imageWidth;
		// Only 1-bit samples are packed; any other depth is counted as one byte per pixel per
		// sample. For 1-bit rows, 100 pixels pack into (100+7)/8 = 13 bytes.
		if(bitsPerSample == 1)
		{
			stripByteCount = (stripByteCount + 7)/8; // バイト単位の幅に調整します。
		}
		// In mode 1 a strip holds all samples of a row; in mode 2 it holds one sample, so the
		// width is kept as is.
		if(planarConfiguration == 1)
		{
			stripByteCount *= samplesPerPixel;
		}
		stripByteCount *= 1;

		// IFDエントリ数を決定します。
		// IFDエントリ ImageWidth/ImageLength/BitsPerSample/Compression/PhotometricInterpretation
		// StripOffsets/SamplesPerPixel/RowsPerStrip/StripByteCounts/XResolution/YResolution/ResolutionUnit
		// 複数サンプルの場合はPlanarConfigurationを追加
		final short entryCount = samplesPerPixel > 1 ? (short)13 : (short)12;

		// IFDの後ろに置く追加データのオフセット
		long extraOffsetData = nextIFDOffset + 2 // IFDエントリ数(2バイト)
			+ entryCount * 12 // エントリ数 * 1タグのサイズ(12バイト)
			+ 4; // 次のIFDへのオフセット(4バイト)

		// IFDエントリ数を設定します。
		setter.SetSHORT(entryCount);

		// ImageWidth(256) / ImageLength(257)設定します。
		setter.SetIFDEntryWithLONGValue(ImageWidth, imageWidth);
		setter.SetIFDEntryWithLONGValue(ImageLength, imageLength);

		// BitsPerSample(258)を設定します。
		if (samplesPerPixel <= 2) // 2サンプル以下は値フィールドにおさまるので直接記録。これ以上は別に記録。
		{
			// Count is samplesPerPixel, and both 2-byte halves of the value field carry
			// bitsPerSample; with a count of 1 only the first half counts.
			setter.SetIFDEntryWithSHORTValue(BitsPerSample, samplesPerPixel, bitsPerSample, bitsPerSample);
		}
		else
		{
			// Three or more 2-byte depths exceed the 4-byte field, so the entry points at
			// extraOffsetData and the values follow the IFD; 3 samples reserve 6 bytes.
			setter.SetIFDEntry(BitsPerSample, TYPE_SHORT, samplesPerPixel, extraOffsetData);
			extraOffsetData += samplesPerPixel * Short.SIZE / Byte.SIZE;
		}

		// Compression(259)を設定します。
		setter.SetIFDEntryWithSHORTValue(Compression, 1);

		// PhotoMetricInterpretation(262)を設定します。
		setter.SetIFDEntryWithSHORTValue(PhotometricInterpretation, photoMetricInterpretation);

		// 注意:1つのstripしかない場合はstripOffsetをここに記録しておく必要が有ります

		// StripOffsetsタグ(273)を追加します。ストリップ数により、フィールドの取り扱いが異なります。

		if(stripCount == 1)
		{
			// The 0 is a placeholder: stripOffset is known only at the end of this method, and
			// setStripOffsetIfNeed writes it into this field afterwards.
			setter.SetIFDEntry(StripOffsets, TYPE_LONG, stripCount, 0);
			// 直前に書いたエントリの値フィールド(4バイト)の位置
			stripOffsetsMark = setter.size() - 4;
		}
		else
		{
			// Several 4-byte offsets go into a table after the IFD, which reserves 4 * stripCount
			// bytes.
			setter.SetIFDEntry(StripOffsets, TYPE_LONG, stripCount, extraOffsetData);
			extraOffsetData += Integer.SIZE/Byte.SIZE * stripCount;
			stripOffsetsMark = 0;
		}

		// SamplesPerPixel(277)をセット
		setter.SetIFDEntryWithSHORTValue(SamplesPerPixel, samplesPerPixel);

		// RowsPerStrip(278) をセット
		if(1 >= 65536)
		{
			setter.SetIFDEntryWithLONGValue(RowsPerStrip, 1);
		}
		else
		{
			setter.SetIFDEntryWithSHORTValue(RowsPerStrip, (int)(1));
		}

		// StripByteCounts(279) をセット
		if(stripCount == 1)
		{
			// With one strip, its byte count fits the value field directly.
			setter.SetIFDEntry(StripByteCounts, TYPE_LONG, stripCount, stripByteCount);
		}
		else
		{
			// Otherwise a second table of stripCount longs follows the offsets table, each holding
			// stripByteCount.
			setter.SetIFDEntry(StripByteCounts, TYPE_LONG, stripCount, extraOffsetData);
			extraOffsetData += Integer.SIZE / Byte.SIZE * stripCount;
		}

		// XResolution(282)/YResolution(283)を設定します。
		setter.SetIFDEntry(XResolution, TYPE_RATIONAL, 1, extraOffsetData);
		// Each RATIONAL is two 4-byte integers, so it takes 8 bytes.
		extraOffsetData += 8;

		setter.SetIFDEntry(YResolution, TYPE_RATIONAL, 1, extraOffsetData);
		extraOffsetData += 8;

		// Written only with more than one sample, which matches the 13-entry count chosen above.
		if(samplesPerPixel > 1)
		{
			// PlanarConfiguration(284)を設定します。
			setter.SetIFDEntryWithSHORTValue(PlanarConfiguration, planarConfiguration);
		}

		// ResolutionUnit(296)を設定します。
		setter.SetIFDEntryWithSHORTValue(ResolutionUnit, 2);

		// Pixel data starts right after all extra data. For a 100-pixel, 1-row, 1-bit, 1-sample
		// image: 8 + 2 + 12*12 + 4 = 158, plus 16 for the resolutions gives 174, and the next IFD
		// lands at 174 + 13 = 187.
		this.stripOffset = extraOffsetData;
		nextIFDOffset = stripOffset
			+ stripCount * stripByteCount;//TODO このように仮計算してしまって良いものだろうか

		// The last IFD links to 0, which ends the directory chain; nextIFDOffset is updated either
		// way.
		Log.v(TAG,"Next IFD offset " + (isLast ? 0 : nextIFDOffset));

		// 次のIFDのオフセット(4バイト)を設定します。
		setter.SetLONG(isLast ? 0 : nextIFDOffset);

		// BitsPerSampleの設定値
		if (samplesPerPixel > 2) // 3サンプル以上は値フィールドにおさまらないのでここに記録。
		{
			// Extra data is written in the order its offsets were reserved above: bit depths,
			// strip offsets, byte counts, then both resolutions; changing either order breaks the
			// offsets.
			for (int i = samplesPerPixel; i > 0; i--) {
				setter.SetSHORT(bitsPerSample);
			}
		}

		if(stripCount != 1)
		{
			// StripOffset用のオフセットを設定します。
			for (long i = stripCount; i > 0; i--) {
				// Strips are contiguous, so each offset is the previous one plus stripByteCount.
				setter.SetLONG(stripOffset);
				stripOffset += stripByteCount;
			}
		}
		// StripByteCount用のオフセットを設定します。
		if (stripCount > 1) {
			for (long i = stripCount; i > 0; i--) {
				setter.SetLONG(stripByteCount);
			}
		}

		// Resolution is stored as value*1000 over 1000 to keep three decimals, e.g. 300 dpi
		// becomes 300000/1000; ResolutionUnit 2 marks it per inch.
		float scale = 1000.0F;
		// 解像度を設定します。
		setter.SetRATIONAL((long)(resolution_w * scale), (long)scale);
		setter.SetRATIONAL((long)(resolution_h * scale), (long)scale);
	}

	/**
	 * Writes stripOffset big-endian into the 4 placeholder bytes of the single-strip StripOffsets
	 * entry; the index fits because the buffer starts with this IFD.
	 */
	private void setStripOffsetIfNeed(byte[] w)
	{
		if(stripOffsetsMark != 0)
		{
			w[stripOffsetsMark+0] = (byte)(stripOffset >> 24);
			w[stripOffsetsMark+1] = (byte)(stripOffset >> 16);
			w[stripOffsetsMark+2] = (byte)(stripOffset >> 8);
			w[stripOffsetsMark+3] = (byte)(stripOffset >> 0);
		}
	}

	/**
	 *
	 * イメージデータ用のOutputStreamラッパー
	 *
	 */
	private static class HeaderOutputStream extends DataOutputStream
	{
		/**
		 * Once any write fails it stays true, and later writes still run; callers check it once
		 * after building.
		 */
		boolean failed = false;

	    public HeaderOutputStream(OutputStream out) {
	       super(out);
        }

	    public boolean isFailed() {
	    	return failed;
	    }

	    /**
	     * Writes one 12-byte entry: 2-byte tag, 2-byte type, 4-byte count and a 4-byte value or
	     * offset, big-endian as DataOutputStream writes. The (int) casts keep only the low 32
	     * bits. An I/O error is logged and sets failed instead of throwing.
	     */
	    void SetIFDEntry(int inTag, int inType, long inNum, long inOff) {
	       try {
	           writeShort(inTag);
	           writeShort(inType);
	           writeInt((int)inNum);
	           writeInt((int)inOff);
	        } catch (Throwable e) {
	            Log.e(TAG, "SetIFDEntry failed. " + e);
	            failed = true;
	        }
        }

	    void SetIFDEntryWithLONGValue(int inTag, long inVal1) {
	        SetIFDEntry(inTag, TYPE_LONG, 1, inVal1);
	    }

	    void SetIFDEntryWithSHORTValue(int inTag, int inVal1) {
	        SetIFDEntryWithSHORTValue(inTag, 1, inVal1, 0);
	    }

	    void SetIFDEntryWithSHORTValue(int inTag, int inVal1, int inVal2) {
	        SetIFDEntryWithSHORTValue(inTag, 2, inVal1, inVal2);
	    }

	    /**
	     * The 4-byte value field holds two shorts, left to right; the one-value overload passes
	     * count 1 and 0 as padding.
	     */
	    void SetIFDEntryWithSHORTValue(int inTag, long inNum, int inVal1, int inVal2) {
            try {
                writeShort(inTag);
                writeShort(TYPE_SHORT);
                writeInt((int)inNum);

                writeShort((short)inVal1);
                writeShort((short)inVal2);

            } catch (Throwable e) {
                Log.e(TAG, "SetIFDEntryWithSHORTValue failed. " + e);
                failed = true;
            }
        }

		void SetSHORT(int inValue) {
           try {
               writeShort(inValue);

            } catch (Throwable e) {
                Log.e(TAG, "SetSHORT failed. " + e);
                failed = true;
            }
        }

		/**
		 * A TIFF LONG is 4 bytes, so the long is cut to its low 32 bits.
		 */
		void SetLONG(long inValue) {
	       try {
	           writeInt((int)inValue);

	        } catch (Throwable e) {
	            Log.e(TAG, "SetLONG failed. " + e);
	            failed = true;
	        }
	    }

		void SetRATIONAL(long inNume, long inDeno) {
	       try {
	           writeInt((int)inNume);
	           writeInt((int)inDeno);

	        } catch (Throwable e) {
	            Log.e(TAG, "SetRATIONAL failed. " + e);
	            failed = true;
	        }
	    }
	}
}
