/*
 * Builds a multi-page PDF from JPEG files by appending fixed byte fragments and decimal numbers to
 * one output file, with no document model held in memory. BrImgPdfOpen writes the header and
 * allocates the per-page slots. Each BrImgPdfFileWrite call appends three objects for one image:
 * the image, its content stream and its page. It records the file offset of each object in a slot.
 * BrImgPdfClose appends the page tree and the catalog, then builds the cross-reference table from
 * the recorded offsets, writes the trailer and closes the file. All state is static, so calls must
 * run Open, then FileWrite once per page, then Close, and only one document can be built at a time
 * across all instances.
 */
package com.obvovan.mfc.brprint.scan;

import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BrImgPDFCreate {

	private static final byte[] mbyPdfHeader= { 0x25 ,0x50 ,0x44 ,0x46 ,0x2d ,0x31 ,0x2e ,0x33 ,0x0d ,0x0a };//"%PDF-1.3\r\n";	10	

/**
 * Number of slots BrImgPdfOpen allocates in mcOFileInfo. GetNewPageInfo indexes them by the page
 * count with no bound check, so a document can hold at most this many pages.
 */
private static final int MAX_PAGE = 256;		//最大ページ数

/**
 * Chunk size WriteImgData uses to copy image bytes into the output.
 */
private static final int DATA_BUFF_SIZE = 1024*256;
/**
 * Scratch size for one content stream; the text it holds is only a few dozen bytes.
 */
private static final int CHAR_BUFF_SIZE = 1024;

/**
 * Fractional parts of page sizes are padded to this many digits, so 5 hundredths becomes "05"
 * rather than "5".
 */
private static final int MIN_CHAR_NUMBER = 2;
/**
 * The content stream's closing line break is written but not counted in its /Length value.
 */
private static final int CRLF_CHAR_NUMBER = 2;
/**
 * Cross-reference offsets are zero-padded to this width. With the 10-byte mbyXrefObj_nref suffix,
 * each entry is the fixed 20 bytes the PDF format expects.
 */
private static final int XREF_LINE_SIZE = 10;

/**
 * Points per inch: pixels / dpi * 72 gives the image size in points.
 */
private static final int PSDPI = 72;		//デフォルトdpi
/**
 * Serves both as the number of objects per page and as the first page object number. Page n
 * (0-based) gets image 3n+3, content stream 3n+4 and page 3n+5, so page 0 uses objects 3, 4, 5 and
 * page 1 uses 6, 7, 8.
 */
private static final int IMAGE_OBJ_NUMBER = 3;		//画像オブジェクトサイズ
private static final int ContStr_OBJ_NUMBER = 4;			//ContentStreamオブジェクト用サイズ
private static final int PAGE_OBJ_NUMBER = 5;		//ページオブジェクト用サイズ
/**
 * Sizes are scaled by 100 before the integer division so two decimal places survive; the result is
 * printed as value/100 "." value%100.
 */
private static final int IMAGESIZE_MULPLE_100 = 100;					//画像サイズに掛ける値

private static final int PAGEOBJ_ALL = 3;		//1ページあたりのオブジェクト数
private static final int POSITION_OBJSIZE = 0;		//画像オブジェクトの位置
private static final int POSITION_CONT_OBJSIZE = 1;		//コンテントオブジェクトの位置
private static final int POSITION_PAGE_OBJSIZE = 2;		//ページオブジェクトの位置

	/*変数・オブジェクト*/
	static int nObjPageCnt = 0;			//ページ数
	/**
	 * One slot per page, holding that page's three object offsets; WriteReferObject reads them
	 * back in page order.
	 */
	static ObjFile_Info[] mcOFileInfo;			//ページ情報保存エリア
	/**
	 * Being non-null marks a document as open. Its length() is read before each object is written,
	 * to get that object's byte offset.
	 */
	static File mfPdfFileName = null;			//Pdfファイル名
	/**
	 * Open only during one BrImgPdfFileWrite call and reset to null afterwards.
	 */
	static FileInputStream mImginStream = null;			//画像読み込みクラス
	/**
	 * A plain FileOutputStream, so each write reaches the file at once and File.length() stays
	 * exact. Wrapping it in a buffer would make every recorded offset stale.
	 */
	static FileOutputStream mPDFoutStream = null;			//PDF書き込みクラス

	//オブジェクトアドレス保存変数
	static long mlCtrgOffset = 0;		//カタログアドレス保存
	/**
	 * Offset of the page tree; the second in-use cross-reference entry.
	 */
	static long mlPageTreeOffset = 0;		//ページツリーアドレス保存
	/**
	 * Offset where the cross-reference table starts; written after startxref in the trailer.
	 */
	static long mlReferOffset = 0;		//リファレンスアドレス保存

	int nObjCnt = 0;

/** PDF作成関連*/

	private static final byte[] mbyJpegPageTreeObj_obj = { 0x20 ,0x30 ,0x20 ,0x6f ,0x62 ,0x6a ,0x0d ,0x0a };//" 0 obj\r\n";	8
	private static final byte[] mbyJpegPageTreeObj_bracket = { 0x3c ,0x3c ,0x0d ,0x0a };//"<<\r\n";	4
	private static final byte[] mbyJpegPageTreeObj_Type = { 0x20 ,0x20 ,0x2f ,0x54 ,0x79 ,0x70 ,0x65 ,0x20 ,0x2f ,0x58 ,0x4f ,0x62 ,0x6a ,0x65 ,0x63 ,0x74 ,0x0d ,0x0a };//"  /Type /XObject\r\n";	18
	private static final byte[] mbyJpegPageTreeObj_SubType = { 0x20 ,0x20 ,0x2f ,0x53 ,0x75 ,0x62 ,0x74 ,0x79 ,0x70 ,0x65 ,0x20 ,0x2f ,0x49 ,0x6d ,0x61 ,0x67 ,0x65 ,0x0d ,0x0a };//"  /Subtype /Image\r\n";	19
	private static final byte[] mbyJpegPageTreeObj_Filter = { 0x20 ,0x20 ,0x2f ,0x46 ,0x69 ,0x6c ,0x74 ,0x65 ,0x72 ,0x20 ,0x2f ,0x44 ,0x43 ,0x54 ,0x44 ,0x65 ,0x63 ,0x6f ,0x64 ,0x65 ,0x0d ,0x0a };//"  /Filter /DCTDecode\r\n";		22
	private static final byte[] mbyJpegPageTreeObj_Width = { 0x20 ,0x20 ,0x2f ,0x57 ,0x69 ,0x64 ,0x74 ,0x68 ,0x20 };//"  /Width ";	9
	private static final byte[] mbyJpegPageTreeObj_Height = { 0x20 ,0x20 ,0x2f ,0x48 ,0x65 ,0x69 ,0x67 ,0x68 ,0x74 ,0x20 };//"  /Height ";	10
	private static final byte[] mbyJpegPageTreeObj_Length = { 0x20 ,0x20 ,0x2f ,0x4c ,0x65 ,0x6e ,0x67 ,0x74 ,0x68 ,0x20 };//"  /Length ";	10
	private static final byte[] mbyJpegPageTreeObj_Bit = { 0x20 ,0x20 ,0x2f ,0x42 ,0x69 ,0x74 ,0x73 ,0x50 ,0x65 ,0x72 ,0x43 ,0x6f ,0x6d ,0x70 ,0x6f ,0x6e ,0x65 ,0x6e ,0x74 ,0x20 ,0x38 ,0x0d ,0x0a };//"  /BitsPerComponent 8\r\n";	23
	private static final byte[] mbyJpegPageTreeObj_Color = { 0x20 ,0x20 ,0x2f ,0x43 ,0x6f ,0x6c ,0x6f ,0x72 ,0x53 ,0x70 ,0x61 ,0x63 ,0x65 ,0x20 ,0x2f ,0x44 ,0x65 ,0x76 ,0x69 ,0x63 ,0x65 ,0x52 ,0x47 ,0x42 ,0x0d ,0x0a };//"  /ColorSpace /DeviceRGB\r\n";	26
	private static final byte[] mbyJpegPageTreeObj_bracketend = { 0x3e ,0x3e ,0x0d ,0x0a };//">>\r\n"; 	
	private static final byte[] mbyJpegPageTreeObj_Stream = { 0x73 ,0x74 ,0x72 ,0x65 ,0x61 ,0x6d ,0x0d ,0x0a };//"stream\r\n";	8
	private static final byte[] mbyJpegPageTreeObj_CRLF = { 0x0d ,0x0a };//"\r\n";	2
	private static final byte[] mbyJpegPageTreeObj_endstream = { 0x65 ,0x6e ,0x64 ,0x73 ,0x74 ,0x72 ,0x65 ,0x61 ,0x6d ,0x0d ,0x0a };//"endstream\r\n";	11
	private static final byte[] mbyJpegPageTreeObj_endobj = { 0x65 ,0x6e ,0x64 ,0x6f ,0x62 ,0x6a ,0x0d ,0x0a };//"endobj\r\n";	8

	private static final byte[] mbyCntStreamObj_obj = mbyJpegPageTreeObj_obj;//" 0 obj\r\n";	8
	private static final byte[] mbyCntStreamObj_length = { 0x09 ,0x3c ,0x3c ,0x2f ,0x4c ,0x65 ,0x6e ,0x67 ,0x74 ,0x68 ,0x20 };//" <</Length ";	11
	private static final byte[] mbyCntStreamObj_bracketend = { 0x3e ,0x3e ,0x0d ,0x0a };//">>\r\n";	4
	private static final byte[] mbyCntStreamObj_stream = { 0x09 ,0x73 ,0x74 ,0x72 ,0x65 ,0x61 ,0x6d ,0x0d ,0x0a };//" stream\r\n";	9
	private static final byte[] mbyCntStreamObj_q = { 0x09 ,0x71 ,0x0d ,0x0a };//" q\r\n";	4
	private static final byte[] mbyCntStreamObj_t = { 0x09 };//" ";	1
	private static final byte[] mbyCntStreamObj_00 = { 0x30 ,0x20 ,0x30 };//"0 0";	3
	private static final byte[] mbyCntStreamObj_cm = { 0x63 ,0x6d ,0x0d ,0x0a };//"cm\r\n";	4
	private static final byte[] mbyCntStreamObj_tIm = { 0x09 ,0x2f ,0x49 ,0x6d };//" /Im";	4
	private static final byte[] mbyCntStreamObj_Do = { 0x20 ,0x44 ,0x6f ,0x0d ,0x0a };//" Do\r\n";	5
	private static final byte[] mbyCntStreamObj_Q = { 0x09 ,0x51 ,0x0d ,0x0a };//" Q\r\n";	4
	private static final byte[] mbyCntStreamObj_endstream = { 0x09 ,0x65 ,0x6e ,0x64 ,0x73 ,0x74 ,0x72 ,0x65 ,0x61 ,0x6d ,0x0d ,0x0a };//" endstream\r\n";	12
	private static final byte[] mbyCntStreamObj_endobj = mbyJpegPageTreeObj_endobj;//"endobj\r\n";	8
	/**
	 * These counts are the loop bounds for copying the matching arrays above, so each must equal
	 * its array's length.
	 */
	private static final int mnCntStreamObj_tIm = 4;			//タブ+/Im = 4
	private static final int mnCntStreamObj_q = 4;			//タブ+q+CRLF = 4
	private static final int mnCntStreamObj_cm = 4;			//cm+CRLF = 4
	private static final int mnCntStreamObj_t = 1;			//タブ = 1
	private static final int mnCntStreamObj_00= 3;			//"0 0" = 3
	private static final int mnCntStreamObj_Do = 5;			//アルファベット数　+　空白　＋　CRLF
	private static final int mnCntStreamObj_Q = 4;			//タブ+Q+CRLF = 4

	private static final byte[] mbyPageEndObj_obj =mbyJpegPageTreeObj_obj;// " 0 obj\r\n";	8
	private static final byte[] mbyPageEndObj_bracket = { 0x09 ,0x3c ,0x3c ,0x0d ,0x0a };//" <<\r\n";	5
	private static final byte[] mbyPageEndObj_bracketend = { 0x3e ,0x3e ,0x0d ,0x0a };//">>\r\n";	4
	private static final byte[] mbyPageEndObj_Type = { 0x09 ,0x2f ,0x54 ,0x79 ,0x70 ,0x65 ,0x20 ,0x2f ,0x50 ,0x61 ,0x67 ,0x65 ,0x0d ,0x0a };//" /Type /Page\r\n";	14
	private static final byte[] mbyPageEndObj_Parent = { 0x09 ,0x2f ,0x50 ,0x61 ,0x72 ,0x65 ,0x6e ,0x74 ,0x20 ,0x32 ,0x20 ,0x30 ,0x20 ,0x52 ,0x0d ,0x0a };//" /Parent 2 0 R\r\n";	16
	private static final byte[] mbyPageEndObj_Resources = { 0x09 ,0x2f ,0x52 ,0x65 ,0x73 ,0x6f ,0x75 ,0x72 ,0x63 ,0x65 ,0x73 ,0x0d ,0x0a };//" /Resources\r\n";	13
	private static final byte[] mbyPageEndObj_bracket2 = { 0x09 ,0x09 ,0x3c ,0x3c ,0x0d ,0x0a };//"  <<\r\n";	6
	private static final byte[] mbyPageEndObj_XObject = { 0x09 ,0x09 ,0x2f ,0x58 ,0x4f ,0x62 ,0x6a ,0x65 ,0x63 ,0x74 ,0x20 ,0x3c ,0x3c ,0x2f ,0x49 ,0x6d };//"  /XObject <</Im";	16
	private static final byte[] mbyPageEndObj_R = { 0x20 ,0x30 ,0x20 ,0x52 ,0x3e ,0x3e ,0x0d ,0x0a };//" 0 R>>\r\n";	8
	private static final byte[] mbyPageEndObj_ProcSet = { 0x09 ,0x09 ,0x2f ,0x50 ,0x72 ,0x6f ,0x63 ,0x53 ,0x65 ,0x74 ,0x20 ,0x5b ,0x2f ,0x50 ,0x44 ,0x46 ,0x20 ,0x2f ,0x49 ,0x6d ,0x61 ,0x67 ,0x65 ,0x43 ,0x5d ,0x0d ,0x0a };//"  /ProcSet [/PDF /ImageC]\r\n";	27
	private static final byte[] mbyPageEndObj_bracketend2 = { 0x09 ,0x09 ,0x3e ,0x3e ,0x0d ,0x0a };//"  >>\r\n";	6
	private static final byte[] mbyPageEndObj_MediaBox = { 0x09 ,0x2f ,0x4d ,0x65 ,0x64 ,0x69 ,0x61 ,0x42 ,0x6f ,0x78 ,0x20 ,0x5b ,0x30 ,0x20 ,0x30 ,0x20 };//" /MediaBox [0 0 ";	16
	private static final byte[] mbyPageEndObj_MediaBoxEnd = { 0x5d ,0x0d ,0x0a };//"]\r\n";	3
	private static final byte[] mbyPageEndObj_Contents = { 0x09 ,0x2f ,0x43 ,0x6f ,0x6e ,0x74 ,0x65 ,0x6e ,0x74 ,0x73 ,0x20 ,0x5b };//" /Contents [";	12
	private static final byte[] mbyPageEndObj_ContentsEnd = { 0x20 ,0x30 ,0x20 ,0x52 ,0x5d ,0x0d ,0x0a };//" 0 R]\r\n";	7
	private static final byte[] mbyPageEndObj_t = { 0x09 };//タブ	1
	private static final byte[] mbyPageEndObj_endobj = mbyJpegPageTreeObj_endobj;//"endobj\r\n";	8

	private static final byte[] mbyPageTreeObj_obj = { 0x32 ,0x20 ,0x30 ,0x20 ,0x6f ,0x62 ,0x6a ,0x0d ,0x0a ,0x09 ,0x3c ,0x3c ,0x0d ,0x0a ,0x09 ,0x2f ,0x54 ,0x79 ,0x70 ,0x65 ,0x20 ,0x2f ,0x50 ,0x61 ,0x67 ,0x65 ,0x73 ,0x0d ,0x0a ,0x09 ,0x2f ,0x4b ,0x69 ,0x64 ,0x73 ,0x5b ,0x0d ,0x0a };//"2 0 obj\r\n	<<\r\n	/Type /Pages\r\n	/Kids[\r\n";	38
	private static final byte[] mbyPageTreeObj_tab = { 0x09 ,0x09 };//タブ2つ	2
	private static final byte[] mbyageTreeObj_R = { 0x20 ,0x30 ,0x20 ,0x52 ,0x0d ,0x0a };//" 0 R\r\n";	6
	private static final byte[] mbyPageTreeObj_Count = { 0x09 ,0x5d ,0x0d ,0x0a ,0x09 ,0x2f ,0x43 ,0x6f ,0x75 ,0x6e ,0x74 ,0x20 };//"	]\r\n	/Count ";	12
	private static final byte[] mbyPageTreeObj_endobj = { 0x0d ,0x0a ,0x09 ,0x3e ,0x3e ,0x0d ,0x0a ,0x65 ,0x6e ,0x64 ,0x6f ,0x62 ,0x6a ,0x0d ,0x0a };//"\r\n	>>\r\nendobj\r\n";	15

	private static final byte[] mbyCatarogObj = { 0x31 ,0x20 ,0x30 ,0x20 ,0x6f ,0x62 ,0x6a ,0x0d ,0x0a ,0x20 ,0x20 ,0x3c ,0x3c ,0x0d ,0x0a ,0x20 ,0x20 ,0x20 ,0x20 ,0x2f ,0x54 ,0x79 ,0x70 ,0x65 ,0x20 ,0x2f ,0x43 ,0x61 ,0x74 ,0x61 ,0x6c ,0x6f ,0x67 ,0x0d ,0x0a ,0x20 ,0x20 ,0x20 ,0x20 ,0x2f ,0x50 ,0x61 ,0x67 ,0x65 ,0x73 ,0x20 ,0x32 ,0x20 ,0x30 ,0x20 ,0x52 ,0x0d ,0x0a ,0x20 ,0x20 ,0x3e ,0x3e ,0x0d ,0x0a ,0x65 ,0x6e ,0x64 ,0x6f ,0x62 ,0x6a ,0x0d ,0x0a };//"1 0 obj\r\n  <<\r\n    /Type /Catalog\r\n    /Pages 2 0 R\r\n  >>\r\nendobj\r\n";	67

	private static final byte[] mbyXrefObj_xref = { 0x78 ,0x72 ,0x65 ,0x66 ,0x0d ,0x0a ,0x30 ,0x20 };//"xref\r\n0 ";	8
	private static final byte[] mbyXrefObj_0ref = { 0x0d ,0x0a ,0x30 ,0x30 ,0x30 ,0x30 ,0x30 ,0x30 ,0x30 ,0x30 ,0x30 ,0x30 ,0x20 ,0x36 ,0x35 ,0x35 ,0x33 ,0x35 ,0x20 ,0x66 ,0x0d ,0x0a };//"\r\n0000000000 65535 f\r\n";	22
	private static final byte[] mbyXrefObj_nref = { 0x20 ,0x30 ,0x30 ,0x30 ,0x30 ,0x30 ,0x20 ,0x6e ,0x0d ,0x0a };//" 00000 n\r\n";	10

	private static final byte[] mbyTrailerObj_trailer = { 0x74 ,0x72 ,0x61 ,0x69 ,0x6c ,0x65 ,0x72 ,0x0d ,0x0a ,0x3c ,0x3c ,0x0d ,0x0a ,0x20 ,0x20 ,0x20 ,0x20 ,0x2f ,0x53 ,0x69 ,0x7a ,0x65 ,0x20 };//"trailer\r\n<<\r\n    /Size ";	23
	private static final byte[] mbyTrailerObj_Root = { 0x0d ,0x0a ,0x20 ,0x20 ,0x20 ,0x20 ,0x2f ,0x52 ,0x6f ,0x6f ,0x74 ,0x20 ,0x31 ,0x20 ,0x30 ,0x20 ,0x52 ,0x0d ,0x0a ,0x3e ,0x3e ,0x0d ,0x0a ,0x73 ,0x74 ,0x61 ,0x72 ,0x74 ,0x78 ,0x72 ,0x65 ,0x66 ,0x0d ,0x0a };//"\r\n    /Root 1 0 R\r\n>>\r\nstartxref\r\n";	34		
	private static final byte[] mbyTrailerObj_EOF = { 0x0d ,0x0a ,0x25 ,0x25 ,0x45 ,0x4f ,0x46 ,0x0d ,0x0a };//"\r\n%%EOF\r\n";	9

	/**
	 * Counts completed pages. The write methods also use it as the 0-based index of the page being
	 * written, so it may only advance after that page's three objects are out.
	 */
	static int GetAllPage()
	{
	return nObjPageCnt;
	}

	/******************************************************************************
	 GetNewPageInfo

	 Description    : 新しいページの情報を設定し、設定した情報を返す
	 Parameter(In)  : vSetPageInfo 設定するページ情報
	 Parameter(Out) : なし
	 Return value   : 新しいページの情報格納アドレス
	******************************************************************************/
	static ObjFile_Info GetNewPageInfo(ObjFile_Info vSetPageInfo)
	{
	// Copies the values into the slot preallocated by BrImgPdfOpen rather than storing the
	// caller's object. The caller's local info can then be reused.
	mcOFileInfo[nObjPageCnt].nFileFormat = vSetPageInfo.nFileFormat;
	mcOFileInfo[nObjPageCnt].lImgPixelX = vSetPageInfo.lImgPixelX; 
	mcOFileInfo[nObjPageCnt].lImgPixelY = vSetPageInfo.lImgPixelY;
	mcOFileInfo[nObjPageCnt].lResoX = vSetPageInfo.lResoX;
	mcOFileInfo[nObjPageCnt].lResoY = vSetPageInfo.lResoY;
	mcOFileInfo[nObjPageCnt].lImgSize = vSetPageInfo.lImgSize;
	mcOFileInfo[nObjPageCnt].lObjSize = vSetPageInfo.lObjSize;
	mcOFileInfo[nObjPageCnt].lContentObjSize = vSetPageInfo.lContentObjSize;
	mcOFileInfo[nObjPageCnt].lPageObjectObjSize = vSetPageInfo.lPageObjectObjSize;
	// Advancing here moves every object-number formula on to the next page.
	nObjPageCnt = nObjPageCnt + 1;
	// Returns the slot just filled, never null, since BrImgPdfOpen fills every slot.
	return mcOFileInfo[nObjPageCnt-1];
	}

	/******************************************************************************
	 GetPageInfo

	 Description    : ページの情報を保存するエリアのアドレスを返す
	 Parameter(In)  : nPageNum ページ番号（通算）
	 Parameter(Out) : なし
	 Return value   : ページ情報
			エラーの場合 → NULL
	******************************************************************************/
    static ObjFile_Info GetPageInfo(int nPageNum)
    {
	// Only pages already committed by GetNewPageInfo are returned; an index at or past the count
	// gives null.
	if(nPageNum >= GetAllPage())
	{
		return null;
	}

	return mcOFileInfo[nPageNum];
    }
	/******************************************************************************
	 WritCatalogObject

	 Description    : カタログオブジェクトを作成する関数
	 Parameter(In)  : None
	 Parameter(Out) : なし
	 Return value   : 成功した場合　→　true
			 書き込みエラーの場合　→　false
	******************************************************************************/
    static  boolean WritCatalogObject( )
  {
	// The offset is taken before writing, so it points at the first byte of the catalog block.
	mlCtrgOffset = mfPdfFileName.length();		//アドレス保存
	try 
	{
			mPDFoutStream.write(mbyCatarogObj);
	} catch (IOException e) 
	{
		return false;	
	}
	return true;	
  }

	/******************************************************************************
	 WriteContStrObject

	 Description    : コンテントオブジェクトを作成する関数
	 Parameter(In)  : vpPageInfo 新しいページ情報
			vSelPageNum ページ番号（各ファイルごと）
	 Parameter(Out) : なし
	 Return value   : 成功した場合　→　true
			 書き込みエラーの場合　→　false
	******************************************************************************/
    static  boolean WriteContStrObject( ObjFile_Info vpPageInfo, int vSelPageNum )
  {
	// Holds the stream body so its exact length is known before the /Length value is written ahead
	// of it.
	final byte[] chpCharBuff = new byte[CHAR_BUFF_SIZE];

	int nPos = 0;
	int nCont = 0;
	int lContImgWidth = 0;
	int lContImgHeight = 0;
	long lPageResource = 0;

	// Offset of this content object, later listed as the second cross-reference entry for the
	// page.
	vpPageInfo.lContentObjSize = mfPdfFileName.length();		//アドレス保存
	// Content stream object number 3n+4 for page index n = GetAllPage(), e.g. 7 for the second
	// page.
	lPageResource = GetAllPage() * IMAGE_OBJ_NUMBER + ContStr_OBJ_NUMBER;
	// Example: 2480 px at 300 dpi gives 2480*100 = 248000, /300 = 826 (integer division), *72 =
	// 59472, printed as 594.72. A zero lResoX throws ArithmeticException.
	lContImgWidth = (int)(vpPageInfo.lImgPixelX * IMAGESIZE_MULPLE_100 / vpPageInfo.lResoX  * PSDPI);
	lContImgHeight = (int)(vpPageInfo.lImgPixelY * IMAGESIZE_MULPLE_100 / vpPageInfo.lResoY * PSDPI);

	for(nCont = 0; nCont< mnCntStreamObj_q; nCont++)
	{
		chpCharBuff[nPos + nCont] = mbyCntStreamObj_q[nCont];
	}
	nPos += nCont;
	for(nCont = 0; nCont< mnCntStreamObj_t; nCont++)
	{
		chpCharBuff[nPos + nCont] = mbyCntStreamObj_t[nCont];
	}
	nPos += nCont;
	//大きさＸ
	String chpTmp = String.valueOf(lContImgWidth / IMAGESIZE_MULPLE_100);

	for(nCont = 0; nCont< chpTmp.length(); nCont++)
	{
		chpCharBuff[nPos + nCont] = (byte)chpTmp.charAt(nCont);
	}
	nPos += nCont;

	//. 
	chpCharBuff[nPos] = (byte)'.';
	nPos += 1;
	// The remainder is the two decimals in hundredths; 59472 % 100 = 72.
	chpTmp = String.valueOf(lContImgWidth % IMAGESIZE_MULPLE_100);

	// A one-digit remainder gets a leading '0': 61200 % 100 = 0 gives "00", so the size prints as
	// 612.00.
	if(chpTmp.length() >= MIN_CHAR_NUMBER)
	{
		for(nCont = 0; nCont< chpTmp.length(); nCont++)
		{
			chpCharBuff[nPos + nCont] = (byte)chpTmp.charAt(nCont);
		}
		nPos += nCont;
	}
	else
	{
		chpCharBuff[nPos] = (byte)'0';

		nPos += 1;
		for(nCont = 0; nCont < chpTmp.length(); nCont++)
		{
			chpCharBuff[nPos + nCont] = (byte)chpTmp.charAt(nCont);
		}
		nPos +=nCont;
	}

	//space 
	chpCharBuff[nPos] = (byte)' ';
	nPos += 1;
	//0 0
	for(nCont = 0; nCont< mnCntStreamObj_00; nCont++)
	{
		chpCharBuff[nPos + nCont] = mbyCntStreamObj_00[nCont];
	}
	nPos += nCont;

	//space 
	chpCharBuff[nPos] = (byte)' ';
	nPos += 1;
	//大きさＹ
	chpTmp = String.valueOf(lContImgHeight / IMAGESIZE_MULPLE_100);

	// The height uses the same rules: 3508 px at 300 dpi gives 350800/300 = 1169, *72 = 84168,
	// printed 841.68.
	for(nCont = 0; nCont< chpTmp.length(); nCont++)
	{
		chpCharBuff[nPos + nCont] = (byte)chpTmp.charAt(nCont);
	}
	nPos += nCont;

	//. 
	chpCharBuff[nPos] = (byte)'.';
	nPos += 1;
	chpTmp = String.valueOf(lContImgHeight % IMAGESIZE_MULPLE_100);

	if(chpTmp.length() >= MIN_CHAR_NUMBER)
	{
		for(nCont = 0; nCont< chpTmp.length(); nCont++)
		{
			chpCharBuff[nPos + nCont] = (byte)chpTmp.charAt(nCont);
		}
		nPos += nCont;
	}
	else
	{
		chpCharBuff[nPos] = (byte)'0';
		nPos += 1;

		for(nCont = 0; nCont < chpTmp.length(); nCont++)
		{
			chpCharBuff[nPos + nCont] = (byte)chpTmp.charAt(nCont);
		}
		nPos += nCont;
	}

	//space 
	chpCharBuff[nPos] = (byte)' ';
	nPos += 1;

	//0 0
	for(nCont = 0; nCont< mnCntStreamObj_00; nCont++)
	{
		chpCharBuff[nPos + nCont] = mbyCntStreamObj_00[nCont];
	}
	nPos += nCont;

	//space 
	chpCharBuff[nPos] = (byte)' ';
	nPos += 1;

	// Follows the six matrix numbers (width 0 0 height 0 0), which scale the unit image to the
	// page size.
	for(nCont = 0; nCont< mnCntStreamObj_cm; nCont++)
	{
		chpCharBuff[nPos + nCont] = mbyCntStreamObj_cm[nCont];
	}
	nPos += nCont;

	for(nCont = 0; nCont< mnCntStreamObj_tIm; nCont++)
	{
		chpCharBuff[nPos + nCont] = mbyCntStreamObj_tIm[nCont];
	}
	nPos += nCont;

	//page　number
	chpTmp = String.valueOf(GetAllPage() + 1);
	// The image name suffix is page index + 1 (/Im1 for the first page). WritePageObject maps this
	// same name to image object 3n+3.
	for(nCont = 0; nCont< chpTmp.length(); nCont++)
	{
		chpCharBuff[nPos + nCont] = (byte)chpTmp.charAt(nCont);
	}
	nPos += nCont;

	for(nCont = 0; nCont< mnCntStreamObj_Do; nCont++)
	{
		chpCharBuff[nPos + nCont] = mbyCntStreamObj_Do[nCont];
	}
	nPos += nCont;

	for(nCont = 0; nCont< mnCntStreamObj_Q; nCont++)
	{
		chpCharBuff[nPos + nCont] = mbyCntStreamObj_Q[nCont];
	}
	// The two lines cancel out, so nPos still counts the whole buffer, trailing line break
	// included.
	nPos += nCont - CRLF_CHAR_NUMBER;
	nPos += CRLF_CHAR_NUMBER;			//末尾のCRLFはLengthに含めない

	// Trims the scratch buffer to exactly the bytes built.
	byte[] tmpbuff = new byte[nPos];
	System.arraycopy(chpCharBuff, 0, tmpbuff, 0, nPos);

	try 
	{

			//コンテントオブジェクトを書き込む
		WriteValueInStream(mPDFoutStream,(int)lPageResource);
		// The object number was written just above; this fragment completes the object header.
		mPDFoutStream.write(mbyCntStreamObj_obj);
		mPDFoutStream.write(mbyCntStreamObj_length);
		// Declares the stream length without its final CRLF_CHAR_NUMBER bytes, as the constant's
		// comment intends.
		WriteValueInStream(mPDFoutStream, nPos - CRLF_CHAR_NUMBER);
		mPDFoutStream.write(mbyCntStreamObj_bracketend);
		mPDFoutStream.write(mbyCntStreamObj_stream);
		mPDFoutStream.write(tmpbuff);

		mPDFoutStream.write(mbyCntStreamObj_endstream);
		mPDFoutStream.write(mbyCntStreamObj_endobj);
		// Writes one extra zero byte after the object. Later offsets come from the file length, so
		// they already include it.
		mPDFoutStream.write(0);

	} 
	catch (IOException e) 
	{
		return false;	
	}
	return true;
  }

	/******************************************************************************
	 WriteImgData

	 Description    : 画像ファイルを読み込みPDFファイルに書き込む関数
	 Parameter(In)  : lImgSize 画像サイズ
			vPageNum ページ番号
	 Parameter(Out) : なし
	 Return value   : 書き込んだサイズが画像サイズと一致した場合　→　true
			 それ以外の場合　→　false
	******************************************************************************/
    static boolean WriteImgData( long lImgSize, boolean InputFlag, int vPageNum) throws IOException
    {
/*JPEG*/
	int nCntRetWrite = 0;
	long lCntReSize = 0;
	// Reads the image opened by BrImgPdfFileWrite from its current position to end of file.
	byte[] temp = new byte[DATA_BUFF_SIZE];

	while(true)
	{
		// read returns -1 at end of file, which fails the 0 < check and ends the loop.
		nCntRetWrite = mImginStream.read(temp);
		if( 0 < nCntRetWrite)
		{
			// A full chunk is written as is; a shorter final chunk is copied to an exact-size
			// array so no stale bytes from the previous read get written.
			if( nCntRetWrite	== DATA_BUFF_SIZE )
			{
				mPDFoutStream.write(temp);
			}
			else
			{
				byte[] tmpwrite = new byte[nCntRetWrite];
				System.arraycopy(temp, 0, tmpwrite, 0, nCntRetWrite);				
				mPDFoutStream.write(tmpwrite);
			}
	
			lCntReSize += nCntRetWrite;
		}
		else
		{
			break;
		}
	}
	
	// True only when the bytes copied match the size the /Length entry already declared, e.g. a
	// 150000-byte file copied as 150000 bytes.
	if(lCntReSize == lImgSize)
	{
		return true;
	}
	else
	{
	return false;	
	}	
    }

	/******************************************************************************
	 WriteImgObject

	 Description    : 画像用オブジェクトの共通部分を書き込む関数
	 Parameter(In)  : vpPageInfo 新しいページ情報
			vSelPageNum ページ番号（各ファイルごと）
	 Parameter(Out) : なし
	 Return value   : 成功した場合　→　true
			 書き込みエラーの場合　→　false
	******************************************************************************/
    static boolean WriteImgObject(ObjFile_Info vpPageInfo, int vSelPageNum )
    {
	// Offset of the image object, the first of the page's three cross-reference entries.
	vpPageInfo.lObjSize = mfPdfFileName.length();			//PDFファイルのサイズを読み込む
	return WriteJpegObject(vpPageInfo, vSelPageNum);
    }

	/******************************************************************************
	 WriteJpegObject

	 Description    : Jpegオブジェクトを作成する関数
	 Parameter(In)  : vpPageInfo 新しいページ情報
			vSelPageNum ページ番号（各ファイルごと）
	 Parameter(Out) : なし
	 Return value   : 成功した場合　→　true
			 書き込みエラーの場合　→　false
	******************************************************************************/
    static boolean WriteJpegObject(ObjFile_Info vpPageInfo, int vSelPageNum )
    {
	long lImgSize  = 0;
	long lPageResource = 0;
	boolean bRetWrite = true;
	lImgSize = vpPageInfo.lImgSize;

	// Image object number 3n+3 for page index n, equal to GetAllPage() * IMAGE_OBJ_NUMBER +
	// IMAGE_OBJ_NUMBER as used elsewhere.
	lPageResource = GetAllPage() * IMAGE_OBJ_NUMBER + 3;

	try 
	{
			//イメージオブジェクトを書き込む
			WriteValueInStream(mPDFoutStream,(int)lPageResource);
			mPDFoutStream.write(mbyJpegPageTreeObj_obj);

			mPDFoutStream.write(mbyJpegPageTreeObj_bracket);
			mPDFoutStream.write(mbyJpegPageTreeObj_Type);
			mPDFoutStream.write(mbyJpegPageTreeObj_SubType);
			mPDFoutStream.write(mbyJpegPageTreeObj_Filter);
			mPDFoutStream.write(mbyJpegPageTreeObj_Width);
			// Pixel dimensions go in unscaled; only the page and content stream use the
			// dpi-derived point sizes.
			WriteValueInStream(mPDFoutStream, (int)vpPageInfo.lImgPixelX);
			mPDFoutStream.write(mbyJpegPageTreeObj_CRLF);

			mPDFoutStream.write(mbyJpegPageTreeObj_Height);
			WriteValueInStream(mPDFoutStream, (int)vpPageInfo.lImgPixelY);
			mPDFoutStream.write(mbyJpegPageTreeObj_CRLF);

			mPDFoutStream.write(mbyJpegPageTreeObj_Length);
			// The stream length is the image file's size as measured before copying, so it is
			// fixed before the raw bytes follow.
			WriteValueInStream(mPDFoutStream, (int)vpPageInfo.lImgSize);
			mPDFoutStream.write(mbyJpegPageTreeObj_CRLF);

			mPDFoutStream.write(mbyJpegPageTreeObj_Bit);
			mPDFoutStream.write(mbyJpegPageTreeObj_Color);
			mPDFoutStream.write(mbyJpegPageTreeObj_bracketend);
			mPDFoutStream.write(mbyJpegPageTreeObj_Stream);

			// Copies the JPEG bytes unchanged into the stream, which the fragments above declare
			// as already encoded.
			WriteImgData(lImgSize, true, vSelPageNum);
			mPDFoutStream.write(mbyJpegPageTreeObj_CRLF);
			mPDFoutStream.write(mbyJpegPageTreeObj_endstream);
			mPDFoutStream.write(mbyJpegPageTreeObj_endobj);

	} catch (IOException e) 
	{
		bRetWrite = false;
	}
	return bRetWrite;
    }

	/******************************************************************************
	 WritePDFHeader

	 Description    : PDFヘッダを作成する関数
	 Parameter(In)  : None
	 Parameter(Out) : なし
	 Return value   : 成功した場合　→　true
			 書き込みエラーの場合　→　false
	******************************************************************************/
    static boolean WritePDFHeader()
  {
	// With no open stream nothing is written, yet true is still returned.
	if(null != mPDFoutStream)
	{
		try 
		{
			mPDFoutStream.write(mbyPdfHeader);
	
		} catch (IOException e) 
		{
			return false;
		}
	}

	return true;
  }

	/******************************************************************************
	 WritePageObject

	 Description    : ページオブジェクトを作成する関数
	 Parameter(In)  : vpPageInfo 新しいページ情報
	 Parameter(Out) : なし
	 Return value   : 成功した場合　→　true
			 書き込みエラーの場合　→　false
	******************************************************************************/
    static boolean WritePageObject(ObjFile_Info  vpPageInfo )
    {
	// Offset of the page object, the third cross-reference entry for this page.
	vpPageInfo.lPageObjectObjSize = mfPdfFileName.length();		//ページオブジェクトのアドレスを保持
	int lPageImgWidth = 0;
	int lPageImgHeight = 0;
	// Same formula as in WriteContStrObject, so the page box matches the drawn image exactly.
	lPageImgWidth = (int)(vpPageInfo.lImgPixelX * IMAGESIZE_MULPLE_100 / vpPageInfo.lResoX  * PSDPI);
	lPageImgHeight = (int)(vpPageInfo.lImgPixelY * IMAGESIZE_MULPLE_100 / vpPageInfo.lResoY * PSDPI);
	try 
	{
			int nAllPage = GetAllPage();
			// Page object number 3n+5; WritePageTreeObject lists the same numbers as kids.
			WriteValueInStream(mPDFoutStream, (int)(nAllPage * IMAGE_OBJ_NUMBER + PAGE_OBJ_NUMBER));
			mPDFoutStream.write(mbyPageEndObj_obj);
			mPDFoutStream.write(mbyPageEndObj_bracket);
			mPDFoutStream.write(mbyPageEndObj_Type);
			mPDFoutStream.write(mbyPageEndObj_Parent);
			mPDFoutStream.write(mbyPageEndObj_Resources);
			mPDFoutStream.write(mbyPageEndObj_bracket2);
			mPDFoutStream.write(mbyPageEndObj_XObject);
			// Writes the image name suffix n+1, a space, then image object 3n+3, binding the name
			// the content stream draws to this page's image.
			WriteValueInStream(mPDFoutStream, GetAllPage()+1);
			mPDFoutStream.write(0x20);
			WriteValueInStream(mPDFoutStream, GetAllPage() * IMAGE_OBJ_NUMBER + IMAGE_OBJ_NUMBER);
			mPDFoutStream.write(mbyPageEndObj_R);
			mPDFoutStream.write(mbyPageEndObj_ProcSet);
			mPDFoutStream.write(mbyPageEndObj_bracketend2);
			mPDFoutStream.write(mbyPageEndObj_MediaBox);
	/* 整数部と小数点以下2桁で書き込む */
			WriteValueInStream(mPDFoutStream, (int)lPageImgWidth / IMAGESIZE_MULPLE_100);

			mPDFoutStream.write(0x2e);
	
			// The fraction is always written as two characters: 72 stays "72", 5 becomes "05".
			String chpTmp = String.valueOf(lPageImgWidth % IMAGESIZE_MULPLE_100);
			char[] chTmpBuff = new char[MIN_CHAR_NUMBER];
			if(chpTmp.length() >= MIN_CHAR_NUMBER)
			{
				for(int iCnt = 0; (iCnt < chpTmp.length() && iCnt < MIN_CHAR_NUMBER);iCnt++)
				{
					//必ず２文字にする
					chTmpBuff[iCnt] = (char)chpTmp.charAt(iCnt);
				}
			}
			else
			{
				// Only reached for a one-digit remainder, so charAt(0) is that digit.
				chTmpBuff[0] = (char)'0';				
				chTmpBuff[1] = (char)chpTmp.charAt(0);
			}
			byte[] TmpBufByte = new byte[chTmpBuff.length];

			for(int nCnt=0; nCnt<chTmpBuff.length; nCnt++)
			TmpBufByte[nCnt] = (byte)chTmpBuff[nCnt];
			mPDFoutStream.write(TmpBufByte);

					
			mPDFoutStream.write(0x20);

						/* 整数部と小数点以下2桁で書き込む */
			WriteValueInStream(mPDFoutStream, (int)lPageImgHeight / IMAGESIZE_MULPLE_100);

		mPDFoutStream.write(0x2e);

	
			chpTmp = String.valueOf(lPageImgHeight % IMAGESIZE_MULPLE_100);

			//２文字にします
			if(chpTmp.length() >= MIN_CHAR_NUMBER)
			{
				for(int iCnt = 0; (iCnt < chpTmp.length() && iCnt < MIN_CHAR_NUMBER);iCnt++)
				{
					//必ず２文字にする
					chTmpBuff[iCnt] = (char)chpTmp.charAt(iCnt);
				}
			}
			else
			{
				chTmpBuff[0] = (char)'0';
				chTmpBuff[1] = (char)chpTmp.charAt(0);
			}
			TmpBufByte = new byte[chTmpBuff.length];

			for(int nCnt=0; nCnt<chTmpBuff.length; nCnt++)
				TmpBufByte[nCnt] = (byte)chTmpBuff[nCnt];
					mPDFoutStream.write(TmpBufByte);
			mPDFoutStream.write(mbyPageEndObj_MediaBoxEnd);

			mPDFoutStream.write(mbyPageEndObj_Contents);
		
			// Points the page at its content stream, object 3n+4.
			WriteValueInStream(mPDFoutStream, (int)(GetAllPage() * IMAGE_OBJ_NUMBER + ContStr_OBJ_NUMBER));
			mPDFoutStream.write(mbyPageEndObj_ContentsEnd);
			mPDFoutStream.write(mbyPageEndObj_t);
			mPDFoutStream.write(mbyPageEndObj_bracketend);
			mPDFoutStream.write(mbyPageEndObj_endobj);

	} catch (IOException e) 
	{
		return false;	
	}

	return true;
    }

	/******************************************************************************
	 WritePageTreeObject

	 Description    : ページツリーオブジェクトを作成する関数
	 Parameter(In)  : None
	 Parameter(Out) : なし
	 Return value   : 成功した場合　→　true
			 書き込みエラーの場合　→　false
	******************************************************************************/
    static boolean WritePageTreeObject()
    {

	try{

	//ページツリーのアドレスを保持
	mlPageTreeOffset = mfPdfFileName.length();
	// Kids are listed in page order, page i as object 3i+5 (5, 8, 11, ...).
	mPDFoutStream.write(mbyPageTreeObj_obj);

	for(int i = 0;i < GetAllPage(); i++)
	{
		mPDFoutStream.write(mbyPageTreeObj_tab);
		WriteValueInStream(mPDFoutStream, (int)(i * IMAGE_OBJ_NUMBER + PAGE_OBJ_NUMBER));
		mPDFoutStream.write(mbyageTreeObj_R);
	}
	mPDFoutStream.write(mbyPageTreeObj_Count);
	// The page count goes after the kids list.
	WriteValueInStream(mPDFoutStream, GetAllPage());
	mPDFoutStream.write(mbyPageTreeObj_endobj);

	} 
	catch (IOException e) 
	{
		return false;
	}
	return true;
    }

	/******************************************************************************
	 WriteReferObject

	 Description    : リファレンスオブジェクトを作成する
	 Parameter(In)  : None
	 Parameter(Out) : なし
	 Return value   : 成功した場合　→　true
			 書き込みエラーの場合　→　false
	******************************************************************************/
    static boolean WriteReferObject()
    {
	int i = 0;
	int nCnt = 0;

	String chpTmp = null;
	int nTmpsub = 0;

	char[] compbuff = new char[XREF_LINE_SIZE];

	// Everything written before this offset must already have its offset recorded, since the table
	// is built in one pass.
	mlReferOffset = mfPdfFileName.length();
	// Entry count, free entry 0 included: catalog 1, page tree 2, then three per page. For two
	// pages, 2*3+3 = 9 entries, numbered 0..8.
	int xref_size = GetAllPage() * IMAGE_OBJ_NUMBER + IMAGE_OBJ_NUMBER;
	ObjFile_Info pPageInfo = null;

	try 
	{
		mPDFoutStream.write(mbyXrefObj_xref);
		WriteValueInStream(mPDFoutStream,xref_size);
		// The free entry 0 comes next, then entries in object-number order.
		mPDFoutStream.write(mbyXrefObj_0ref);

		// Entry 1 is the catalog, even though it was written after all pages.
		chpTmp = String.valueOf(mlCtrgOffset);

		//10桁になるよう先頭を0で埋める
		if(chpTmp.length() < XREF_LINE_SIZE)
		{
			// Left-pads to ten digits. For offset 1234 (length 4), positions 0..5 get '0' and
			// positions 6..9 take characters 0..3, giving "0000001234".
			for(nCnt = 0;nCnt < XREF_LINE_SIZE;nCnt++)
			{
				if(nCnt >= (XREF_LINE_SIZE - chpTmp.length()))
				{
					nTmpsub = nCnt - XREF_LINE_SIZE + chpTmp.length();
					compbuff[nCnt] = (char)chpTmp.charAt(nTmpsub);
				}
				else
				{
					compbuff[nCnt] = (char)String.valueOf(0).charAt(0);
				}
			}
		}
			
		byte[] write_buf = new byte[compbuff.length];
		for(int i2 = 0; i2 < compbuff.length; i2++)
			write_buf[i2] = (byte)compbuff[i2];
		mPDFoutStream.write(write_buf);
	mPDFoutStream.write(mbyXrefObj_nref);

		chpTmp = String.valueOf(mlPageTreeOffset);
			//10桁になるよう先頭を0で埋める
		if(chpTmp.length() < XREF_LINE_SIZE)
		{
			for(nCnt = 0;nCnt < XREF_LINE_SIZE;nCnt++)
			{
				if(nCnt >= (XREF_LINE_SIZE - chpTmp.length()))
				{
					nTmpsub = nCnt - XREF_LINE_SIZE + chpTmp.length();
					compbuff[nCnt] = (char)chpTmp.charAt(nTmpsub);
				}
				else
				{
					compbuff[nCnt] = (char)String.valueOf(0).charAt(0);
				}
			}
		}
			
		write_buf = new byte[compbuff.length];
		for(int i2 = 0; i2 < compbuff.length; i2++)
			write_buf[i2] = (byte)compbuff[i2];
		mPDFoutStream.write(write_buf);
	mPDFoutStream.write(mbyXrefObj_nref);

		// Per page, the image, content and page offsets give entries 3n+3, 3n+4, 3n+5, matching
		// the numbers used when they were written.
		for(i =0; i < GetAllPage(); i++)
		{
			pPageInfo = GetPageInfo(i);

			for(int nCountRef = 0; nCountRef < IMAGE_OBJ_NUMBER; nCountRef++)
			{
			   if(0 == nCountRef)
			   {
					chpTmp = String.valueOf(pPageInfo.lObjSize);
			   }
			   else if (1 == nCountRef)
			   {
					chpTmp = String.valueOf(pPageInfo.lContentObjSize);
			   }
			   else if (2 == nCountRef)
			   {
					chpTmp = String.valueOf(pPageInfo.lPageObjectObjSize);
			   }

			   if(chpTmp.length() < XREF_LINE_SIZE)
			   {
				for(nCnt = 0;nCnt < XREF_LINE_SIZE;nCnt++)
				{
					if(nCnt >= (XREF_LINE_SIZE - chpTmp.length()))
					{
						nTmpsub = nCnt - XREF_LINE_SIZE + chpTmp.length();
						compbuff[nCnt] = (char)chpTmp.charAt(nTmpsub);
					}
					else
					{
						compbuff[nCnt] = (char)String.valueOf(0).charAt(0);
					}
				}
			   }
			
			   write_buf = new byte[compbuff.length];
			   for(int i2 = 0; i2 < compbuff.length; i2++)
				write_buf[i2] = (byte)compbuff[i2];
	
			   mPDFoutStream.write(write_buf);

			      mPDFoutStream.write(mbyXrefObj_nref);			//10バイト
	    }
	  }
	} 
	catch (IOException e) 
	{
		return false;
	}
	return true;
   }

	/******************************************************************************
	 WriteTrailerObject

	 Description    : トレーラーオブジェクトを作成する

	 Parameter(In)  : None
	 Parameter(Out) : なし
	 Return value   : 成功した場合　→　true
			 書き込みエラーの場合　→　false
	******************************************************************************/
    static boolean WriteTrailerObject()
    {
	try{
		// Appended right after the cross-reference table, whose start was saved in mlReferOffset.
		mPDFoutStream.write(mbyTrailerObj_trailer);
		// Same entry count as the cross-reference header, pages*3+3.
		WriteValueInStream(mPDFoutStream,GetAllPage() * IMAGE_OBJ_NUMBER + IMAGE_OBJ_NUMBER);
	
		mPDFoutStream.write(mbyTrailerObj_Root);
			
		// The table offset is narrowed to int for printing.
		WriteValueInStream(mPDFoutStream, (int)mlReferOffset);
		mPDFoutStream.write(mbyTrailerObj_EOF);
	} 
	catch (IOException e) 
	{
		return false;
	}
	return true;
    }

	/********************************************************************************
	 WriteValueInStream

	 Description    : 数値をテキストで書き込む
	 Parameter(In)  : vpFilePointer 書き込み先
			vnWrite writeするデータ
	 Parameter(Out) : なし
	 Return value   : 書き込んだデータの数
	******************************************************************************/
    static int WriteValueInStream( FileOutputStream vpFilePointer, int vnWrite) throws IOException
    {
	int nLeng = 0;
	int nCont = 0;

	// Prints the value in decimal through String.valueOf and writes one byte per character; digits
	// and a minus sign are ASCII, so the cast is exact.
	String chpTmp = String.valueOf(vnWrite);
	nLeng = chpTmp.length();
	//ファイルに書き込む
	for(nCont =0; nCont < nLeng; ++nCont)
	{
		vpFilePointer.write((byte)chpTmp.charAt(nCont));
	}

	// The number of characters written, e.g. 3 for 594.
	return nLeng;
    }

	/******************************************************************************
	 BrImgPdfOpen

	 Description    : PDFファイルを作成します。もし同じ名前のファイルがある場合は上書きされます。
	 Parameter(In)  : szOutPdfFileName 作成するファイル名 また該当するパス
	 Parameter(Out) : なし
	 Return value   : 成功した場合　→　true
			 エラーの場合 既にPDFファイルを開いている場合など　→　false
	******************************************************************************/
	public boolean BrImgPdfOpen(String szOutPdfFileName)
	{
		boolean bRetOpen = false;



	 //確認
	if((null == szOutPdfFileName) || ( 0 == szOutPdfFileName.length() ) )
	{
		// A null or empty path is rejected before any state changes.
		bRetOpen = false;
		return bRetOpen;
	}


	 //既にPDFファイルを開いている場合
	if((null != mfPdfFileName))
	{
		// The static file reference means a second open fails until BrImgPdfClose clears it, even
		// from another instance.
		bRetOpen = false;
		return bRetOpen;
	}

	// Resets the page count so object numbers start again at 3 for the new document.
	nObjPageCnt =0;
	mfPdfFileName = new File(szOutPdfFileName);			//Pdfファイル名を設定

	//ページ情報保存エリアを確保
	mcOFileInfo = new ObjFile_Info[MAX_PAGE];
	// Every slot is created up front, so GetNewPageInfo only copies values in and never allocates.
	for(int icTmp = 0;icTmp < MAX_PAGE;icTmp++)
	{
		mcOFileInfo[icTmp] = new ObjFile_Info(this);
	}

	 try
	 {
	   //Pdfファイルを作る
	   if(!mfPdfFileName.exists())
	   {
	 	// FileOutputStream below truncates an existing file, so an older file of that name is
	 	// overwritten.
	 	mfPdfFileName.createNewFile();
	   }

	if(null==mPDFoutStream)
	{
		// Opened before the header write because WritePDFHeader writes through this static stream.
		mPDFoutStream = new FileOutputStream(mfPdfFileName);

		if(null != mPDFoutStream)					//Pdfファイルを作成する
		{
			// On a failed header write the stream is closed and cleared. mfPdfFileName stays set,
			// so a reopen is refused until BrImgPdfClose runs.
			if(false == WritePDFHeader())
			{
				mPDFoutStream.close();
				mPDFoutStream = null;
				bRetOpen = false;
				return bRetOpen;
			}
			nObjCnt =0;
			bRetOpen = true;
			return bRetOpen;
		}
	}
	} catch(IOException e)
	{
		bRetOpen = false;
		return bRetOpen;
	}

		return bRetOpen;
	}

	/******************************************************************************
	 BrImgPdfFileWrite

	 Description    : JPEGオブジェクト、コンテントストリームオブジェクト、ページオブジェクトを作成する
	 Parameter(In)  : szInImgFileName 書き込みを行なうファイル
			dpi 画像の解像度
	 Parameter(Out) : なし
	 Return value   : 成功した場合　→　true
			 エラーの場合 対象外のファイルの場合など　→　false
	******************************************************************************/
	public boolean BrImgPdfFileWrite(String szInImgFileName, int dpi)
	{
			// Adds one page per call. It returns false without writing anything when the path
			// lacks the substring checked below.
			boolean bResultWriteFile = false;
			boolean bRetWrite = false;
			ObjFile_Info pPageInfo = new ObjFile_Info(this);
			ObjFile_Info pNewPageInfo = null;

			File imagefile = new File(szInImgFileName);

			BitmapFactory.Options options = new BitmapFactory.Options();
			bRetWrite = true;
			// With inJustDecodeBounds set, BitmapFactory.decodeFile fills only outWidth and
			// outHeight and decodes no pixels.
			options.inJustDecodeBounds = true;

		 // Only paths containing "jpq" are processed; others fall through to return false.
		 if (szInImgFileName.contains("jpq"))
		 {
			/* 画像ファイル */
			if(null != mPDFoutStream)
			{
				/*ファイルの読み込み*/
				if(mImginStream == null)
				{
				 try
				 {
					// This stream is the one WriteImgData reads from during WriteJpegObject.
					mImginStream = new FileInputStream(szInImgFileName);

				 } catch (FileNotFoundException e)
				 {
					return bResultWriteFile;
				 }

				if(mImginStream != null)
				{
					// Reads only the dimensions. If the file cannot be decoded, BitmapFactory
					// leaves outWidth and outHeight at -1.
					BitmapFactory.decodeFile(szInImgFileName, options);

						pPageInfo.lImgPixelY = options.outHeight;
						pPageInfo.lImgPixelX = options.outWidth;

						pPageInfo.lResoY = dpi;
						pPageInfo.lResoX = dpi;
			
						pPageInfo.nFileFormat = 0;

						// The file size becomes the /Length of the image stream and the byte count
						// WriteImgData checks against.
						pPageInfo.lImgSize = imagefile.length();
				}
				}
			}
			/* jpegオブジェクトの書き込み */
			if(true == WriteImgObject(pPageInfo, 0))
			{
				// The image, content and page objects are written in that order. Each uses
				// GetAllPage() as the current index, so GetNewPageInfo must run after all three.
				if(true == WriteContStrObject(pPageInfo, 0))
				{
	/* pageオブジェクトを書き込む */
				  WritePageObject(pPageInfo);
				}
			}
			/* 新しいページのインフォメーションを設定する */
			pNewPageInfo = GetNewPageInfo(pPageInfo);
			// GetNewPageInfo above copies the offsets recorded by the three writes into the slot
			// and advances the page count, whether or not the writes succeeded.
			if( null == pNewPageInfo)
			{
				bRetWrite = false;
			}

			/*ファイルを閉じる*/	
			if(mImginStream != null)
			{
				// Closing and clearing the input lets the next call open a new image.
				try {
					mImginStream.close();
					bResultWriteFile = bRetWrite;
				} catch (IOException e) 
				{
				}
				mImginStream = null;
			}
			else
			{
				bResultWriteFile = bRetWrite;
			}
		}
		return bResultWriteFile;
	}

	/******************************************************************************
	 BrImgPdfClose

	 Description    : ページツリー、カタログ、リファレンス、トレーラーを書き込みPDFファイルを閉じる
	 Parameter(In)  : None
	 Parameter(Out) : なし
	 Return value   : 成功した場合　→　true
			 書き込みエラーの場合など　→　false
	******************************************************************************/
public boolean BrImgPdfClose()
{

	boolean bResult = true;

	// The page tree is written first because it lists every page already added; with no open
	// stream the close reports failure.
	if( (mPDFoutStream != null) &&(true == WritePageTreeObject()) ) 
	{
		// The catalog is written last among the objects but is still object 1. The cross-reference
		// table relies on the offset recorded here, not on file order.
		if(true != WritCatalogObject() )					//カタログオブジェクトの作成
		{
			bResult = false;
		}
		else if(false == WriteReferObject())					//リファレンスオブジェクトの作成
		{
				bResult = false;
		}
		else if(false ==WriteTrailerObject())						//トレーラーオブジェクトの作成
		{
				bResult = false;
     	}
    }
	else
	{
		if (bResult == true)
		{
	    	bResult = false;
    	}
	}
	// The stream is closed even after a write failure, so the file handle is always released.
	if( null != mPDFoutStream)
	{
		try {
			mPDFoutStream.close();

		} catch (IOException e) 
		{
			bResult = false;
		}

		mPDFoutStream = null;
		// Resetting the count here means a later open starts object numbering fresh; BrImgPdfOpen
		// resets it too.
		nObjPageCnt = 0;
		
	}

  if(null != mfPdfFileName)
  {
	// Clearing the file reference is what allows the next BrImgPdfOpen call.
	mfPdfFileName = null;
  }
  return bResult;
}
};
