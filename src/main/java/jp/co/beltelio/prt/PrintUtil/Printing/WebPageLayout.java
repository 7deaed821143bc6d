/*
 * Prints a web page captured as either a Picture or a Bitmap. It scales the page to fit the page
 * width, never enlarging it, and slices the scaled height into page-sized pieces.
 * calcTotalPageCount and drawPage share getRatioSrcToDest, so the page count matches the slices
 * drawPage cuts. When both sources are null every size is 0 and no pages are counted.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Picture;

public class WebPageLayout extends PageLayout
{
  private static final String TAG = "PrintUtil.WebPageLayout";

  private final float _srcDpi = 72;
  private String _url;
  private Context _context = null;
  private Picture   _picture = null;
  private Bitmap    _bitmap = null;

  /**
   * Bitmap source; the context is passed on to PrintImage when drawing.
   */
  public WebPageLayout(Bitmap bmp, String url, Context context)
  {
    _bitmap = bmp;
    _url = url;
    _context = context;
  }

  /**
   * Picture source; no context is kept, and the Picture branch of drawPage does not use one.
   */
  public WebPageLayout(Picture pic, String url)
  {
    _picture = pic;
    _bitmap = null;
    _url = url;
  }

  @Override
  public eDocumentType getDocumentType()
  {
    return eDocumentType.Web;
  }

  @Override
  public String getURL() {
    return _url;
  }

  @Override
  public void calcTotalPageCount(CGSize pageSize)
  {
    // E.g. a 1190x3000 source on a 595x842 page gives ratio 0.5 and a scaled height of 1500, so
    // ceil(1500/842) = 2 pages.
    float ratio = getRatioSrcToDest(pageSize);
    float destImageHeight = 0;

    if(_picture!=null)
    {
      destImageHeight = _picture.getHeight();
    }
    else if(_bitmap!=null)
    {
      destImageHeight =_bitmap.getHeight();
    }
    destImageHeight *= ratio;

    setTotalPageCount((int)Math.ceil(destImageHeight/pageSize.height));
  }

  @Override
  public ContentOrientation getContentOrientation(int contentPageIndex, boolean noTrimming) {
    return ContentOrientation.Auto;
  }



  @Override
  public void drawPage(GraphicsContext g, int contentPageIndex, CGSize pageSize, CGSize printableRect, boolean autoRotation, boolean pasteMode, final PrintJob.Progress progress){
    float ratio = getRatioSrcToDest(pageSize);
    float width = 0;
    float height = 0;

    if(_picture!=null) {
      width = _picture.getWidth();
      height = _picture.getHeight();
    } else if(_bitmap!=null) {
      width = _bitmap.getWidth();
      height = _bitmap.getHeight();
    }

    // Page height in source units: with ratio 0.5 and height 842 each piece is 1684 source pixels,
    // so page 1 starts at 1684.
    float destPieceHeight = pageSize.height / ratio;
    CGRect crop = CGRect.Make(0,
                              contentPageIndex * destPieceHeight,
                              width,
                              destPieceHeight);

    // The last piece is cut at the source bottom: in the example page 1 ends at 3368 > 3000, so
    // its height becomes 1316 and it fills 658 of the page.
    float bottom = crop.getBottom();
    if(bottom>height) {
      crop.size.height -= bottom - height;
    }

    if(_picture!=null) {
      // The Progress adapter forwards cancellation and progress to the job's Progress and treats a
      // null one as never cancelled.
      g.drawPicture(_picture, crop,
                    CGRect.Make(0, 0,
                                crop.size.width*ratio,
                                crop.size.height*ratio), new Progress()
      {
        @Override
        public boolean isCancelled() {
          return progress == null ? false : progress.isCancelled();
        }
  
        @Override
        public void setProgress(float progressInLogicalPage) {
          if(progress != null) {
            progress.setProgressInLogicalPage(progressInLogicalPage);
          }
        }
      }
      );
    } else if(_bitmap!=null) {
      // まず切り取る。 ( _srcDpiの座標系ですら、drawImageはアスペクトを自動で判断したりするので、不要な所を捨てる。
      Bitmap bmp = Bitmap.createBitmap(_bitmap,
                                       (int)Math.floor(crop.getLeft()),
                                       (int)Math.floor(crop.getTop()),
                                       (int)Math.floor(crop.getRight()),
                                       (int)Math.floor(crop.getBottom()) - (int)Math.floor(crop.getTop())    // drawImageはアスペクトを自動で判断したりするので、不要な所を捨てる。
                                       );
      // Bitmap.createBitmap takes x, y, width and height; left is 0, so the right edge equals the
      // width, and the height is the difference of the floored edges.
      g.drawImage(new PrintImage(bmp, _context),
                  CGRect.Make(0, 0,
                              crop.size.width*ratio,
                              crop.size.height*ratio),
                              new Progress()
                              {
                                @Override
                                public boolean isCancelled() {
                                  return progress == null ? false : progress.isCancelled();
                                }

                                @Override
                                public void setProgress(float progressInLogicalPage)
                                {
                                  if(progress != null) {
                                    progress.setProgressInLogicalPage(progressInLogicalPage);
                                  }
                                }
                              }
                              );
    }
  }

  protected float getRatioSrcToDest(CGSize pageSize)
  {
    float srcImageWidth = 0;
    if(_picture!=null)
    {
      srcImageWidth = _picture.getWidth();
    }
    else if(_bitmap!=null)
    {
      srcImageWidth =_bitmap.getWidth();
    }
    // Only shrinks: a page at least as wide as the source gives 1, and a 595-wide page over a
    // 1190-wide source gives 0.5.
    float ratio = (pageSize.width >= srcImageWidth ? 1 : (pageSize.width/srcImageWidth));
    return ratio;
  }
}
