package com.obvovan.mfc.brprint.scan;

/**
 * Per-page record of image geometry and the file offsets of the page's three objects. Despite the
 * "Size" names, lObjSize, lContentObjSize and lPageObjectObjSize hold offsets used for the xref.
 */
class  ObjFile_Info {
		private static final int BRIMG_JPEG		=0;		//jpeg

		int nFileFormat;		//ファイルフォーマット
		long lImgPixelX;		//画像の横のサイズ
		long lImgPixelY;		//画像の縦のサイズ
		long lResoX;			//画像解像度X
		long lResoY;			//画像解像度Y
		long lImgSize;			//画像のサイズ
		/**
		 * Offset of the image object, not a size.
		 */
		long lObjSize;			//オブジェクトのサイズ
		long lContentObjSize;		//コンテントオブジェクトのサイズ
		long lPageObjectObjSize;		//ページオブジェクト用のサイズ
		
		/*構造体の初期化*/
		public ObjFile_Info(final BrImgPDFCreate creator)
		{
			owner = creator;
			nFileFormat=BRIMG_JPEG;		//ファイルフォーマット		
			lImgPixelX=0;		//画像の横のサイズ		
			lImgPixelY=0;		//画像の縦のサイズ		
			lResoX=0;			//画像解像度X			
			lResoY=0;			//画像解像度Y			
			lImgSize=0;			//画像のサイズ			
			lObjSize=0;			//オブジェクトのサイズ		
			lContentObjSize=0;		//コンテントオブジェクトのサイズ		
			lPageObjectObjSize=0;	//ページオブジェクト用のサイズ		
		}
		
		private final BrImgPDFCreate owner;
};
