/*
 * Shows one preview page scaled into the view, with a white page-number strip along the bottom.
 * onMeasure passes the spec sizes to calcSize, which picks the smaller of the width and height fit
 * scales and fixes the image rectangle, the text strip and possibly a narrower width. onDraw then
 * either paints a cached bitmap from the drawer, or starts an asynchronous cache build behind a
 * progress bar, or has the drawer paint directly; the page number is drawn in every case. Touches
 * are mapped back through the inverse of the same transform, so calcSize must run before onDraw or
 * findLogicalPageIndex.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import jp.co.beltelio.prt.PrintUtil.Printing.CGPoint;
import jp.co.beltelio.prt.PrintUtil.Printing.CGRect;
import jp.co.beltelio.prt.PrintUtil.Printing.CGSize;
import jp.co.beltelio.prt.PrintUtil.Printing.Util;
import jp.co.beltelio.prt.PrintUtil.Printing.eColorSpaceType;

/*
 * プレビュー用View。
 */
class PreviewView extends View {
    private static final String TAG = "PrintUtil.PreviewView";

    /**
     * Sizes are converted from dip to px once, when the view is constructed, using its context.
     */
    private int _margin_x = Util.dipToPx(this.getContext(), MARGIN_X); // px
    private int _margin_y = Util.dipToPx(this.getContext(), MARGIN_Y);
    private int _textSize = Util.dipToPx(this.getContext(), TEXT_SIZE);
    private int _textAreaHight = Util.dipToPx(this.getContext(), TEXT_AREA_HIGHT);
    private int _textAreaBottomMargin = Util.dipToPx(this.getContext(), TEXT_AREA_BOTTOM_MARGIN);
    
    static final int BACKGROUND_COLOR = Color.BLACK;
    static final int MARGIN_X = 6;
    static final int MARGIN_Y = 8;
    static final int TEXT_SIZE = 14;
    static final int TEXT_AREA_HIGHT = 16;
    static final int TEXT_AREA_BOTTOM_MARGIN = 6;
    
    private PreviewLayout _previewLayout;
    private PreviewDrawer _drawer;
    /**
     * When true and the height limits the scale, the image is centred across the full width; when
     * false, the view shrinks to the image's width.
     */
    private boolean _fill_width;
    private int _pageCount;
    private CGRect _imageArea, _textArea;
    private float _imageScale;
    /**
     * Non-null while a cache build has been requested, so repeated onDraw calls do not start
     * another build.
     */
    private PreviewDrawer.OnBuildDrawingCacheFinishedListener _listener;
    
	private ProgressBar _progressBar;
	private float _pageNumberAreaTopOffset;
			
    public PreviewView(PreviewLayout previewLayout, PreviewDrawer drawer, ProgressBar progressBar, int pageCount,
    					View.OnTouchListener listener, Context context) {
        super(context);

        _previewLayout = previewLayout;
        _drawer = drawer;
        _progressBar = progressBar;
        _pageCount = pageCount;
        _fill_width = _drawer.showLogicalPage();
        // The View's own drawing cache is turned on only when the drawer supplies no cache bitmap.
        if (!_drawer.useDrawingCache()) {
            setDrawingCacheEnabled(true);
        }
        if (listener != null) {
            setOnTouchListener(listener);
        }
        setClickable(true);
    }
    
	@Override
    protected void finalize() throws Throwable {
		// Removes any listener still registered with the drawer.
		unregisterOnBuildDrawingCacheFinishedListener();
		super.finalize();
    }

    public int getPageIndex() {
        return _drawer.getPageIndex();
    }
    
	// Event 対応
    public int findLogicalPageIndex(MotionEvent event) {
    	// The forward matrix maps page-frame points to view points: rotate -90 and shift down by
    	// the frame height when rotated, then scale, then offset by the image origin. Its inverse
    	// maps the touch back. For example, with origin (6,8), scale 0.5 and no rotation, a touch
    	// at (56,108) becomes (100,200).
    	float[] pt = new float[] { event.getX(), event.getY() };
    	Matrix mt = new Matrix();
    	mt.preTranslate(_imageArea.getLeft(), _imageArea.getTop());
		mt.preScale(_imageScale, _imageScale);
        if (_drawer.getLogicalPageRotate()) {
        	// 論理面が回転している場合
            mt.preTranslate(0, _drawer.getPageFrameSize().height);
            mt.preRotate(-90);
        }
        Matrix nt = new Matrix();
        mt.invert(nt);
        mt = nt;
        mt.mapPoints(pt);
        return _drawer.findLogicalPageIndex(CGPoint.Make(pt[0], pt[1]));
    }
    
    // Click対応
    public boolean inImageArea(float x, float y) {
    	return _imageArea.getRectF().contains(x, y);
    }
    
    // Long Click対応
    public int flipDisabled() {
    	return _drawer.flipDisabled();
    }
    
    public void calcSize(int[] size) {
        CGSize pageFrameSize = _drawer.getPageFrameSize();
        // The strip sits above a bottom margin, at y = view height - (strip height + margin); its
        // width is set at the end of calcSize.
        _textArea = CGRect.Make(0, size[1]-(_textAreaHight+_textAreaBottomMargin), 0, _textAreaHight);
        
        int width;
    	float measureWidth = size[0] - _margin_x*2;
        // Example in px: size 400x600, margins 6 and 8 and a 22 px strip give measureWidth 388 and
        // height 562. With a 200x400 frame, rate_x is 1.94 and rate_y is 1.405, so the height
        // limits the scale.
        float rate_x = measureWidth/pageFrameSize.width;
        float height = _textArea.origin.y - _margin_y*2;
        float rate_y = height/pageFrameSize.height;
        
        _imageArea = CGRect.Make(0, 0, 0, 0);
        // The width limits the scale: the image fills the measured width and is centred vertically
        // in the space above the strip.
        if (rate_x <= rate_y) {
        	_imageScale = rate_x;
        	_imageArea.size.width  = measureWidth;
            _imageArea.size.height = pageFrameSize.height * _imageScale;
        	_imageArea.origin.x    = _margin_x;
            _imageArea.origin.y    = _margin_y + (height - _imageArea.size.height) / 2;
            width = size[0];
        } else {
        	_imageScale = rate_y;
            _imageArea.size.width  = pageFrameSize.width * _imageScale;
        	_imageArea.size.height = height;
        	// In the example the image is 281 wide, so centring puts x at 6 + (388 - 281) / 2 =
        	// 59.5.
        	if (_fill_width) {
            	_imageArea.origin.x = _margin_x + (measureWidth - _imageArea.size.width) / 2;
            	width = size[0];
        	} else {
                _imageArea.origin.x = _margin_x;
                // Otherwise the width reported back is 281 + 12 = 293, hugging the image.
                width = (int) (_imageArea.size.width + _margin_x*2);
        	}
        	_imageArea.origin.y = _margin_y;
        }
        
        _textArea.size.width = width;
        size[0] = width;
    }
    
	@Override
    protected void onDraw(Canvas canvas) {
        if (_drawer.useDrawingCache()) {
            // Get CacheImage
            Bitmap cacheImage = _drawer.getDrawingCache();
            // Draw CacheImage on Canvas
            if(cacheImage != null) {
            	canvas.save();
                canvas.translate(_imageArea.getLeft(), _imageArea.getTop());
                // The smaller ratio fits the cache bitmap inside the image area at any bitmap
                // resolution, keeping its aspect ratio.
                float scale = Math.min(_imageArea.size.width  / (float)cacheImage.getWidth(),
                		               _imageArea.size.height / (float)cacheImage.getHeight());
                canvas.scale(scale, scale);
                Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
                if (getColorSpaceType() == eColorSpaceType.Gray) {
                	 ColorMatrix colorMatrix = new ColorMatrix();
                	 // Saturation 0 turns the bitmap to grayscale for the Gray colour space.
                	 colorMatrix.setSaturation(0F);
                	 paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                }
                canvas.drawBitmap(cacheImage, 0, 0, paint);
                canvas.restore();
                _drawer.finishDrawingCache(cacheImage);
            } else if (_listener == null) {
            	_progressBar.setIndeterminate(true);
            	_progressBar.setVisibility(View.VISIBLE);
            	_listener = new PreviewDrawer.OnBuildDrawingCacheFinishedListener() {
            		@Override
					public void onBuildDrawingCacheFinished(PreviewDrawer drawer) {
            			_progressBar.setVisibility(View.INVISIBLE);
            			invalidate();
					}
	            };
	            _drawer.registerOnBuildDrawingCacheFinishedListener(_listener);
	            
	            // キャッシュ作成開始。
            	_drawer.startBuildDrawingCache();
            }
        } else {
            canvas.save();
            canvas.translate(_imageArea.getLeft(), _imageArea.getTop());
            // Only the origin is translated here; the drawer receives the scale and colour space
            // and applies them itself.
            _drawer.draw(canvas, getColorSpaceType(), _imageScale);
            canvas.restore();
        }

        drawPageNumber(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// Only the spec sizes are used, not the modes; the height is passed through unchanged and
    	// only the width may shrink.
    	int[] size = new int[] { MeasureSpec.getSize(widthMeasureSpec),
    							 MeasureSpec.getSize(heightMeasureSpec) };
    	calcSize(size);
        setMeasuredDimension(size[0], size[1]);
    }
    
    private eColorSpaceType getColorSpaceType() {
    	// When the layout's flag is set, the layout's colour space overrides the drawer's.
    	return _previewLayout.useLayoutColorSpaceType() // use LayoutColorSpaceType?
    		? _previewLayout.getColorSpaceType() : _drawer.getColorSpaceType();
    }
    
    /**
     * ページ番号を描画
     */
    private void drawPageNumber(Canvas canvas) {
		canvas.save();
        canvas.translate(_textArea.origin.x, _textArea.origin.y);
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		// The white strip spans the whole view width, even where _textArea is narrower.
		canvas.drawRect(new RectF(0, 0, getWidth(), _textArea.size.height), paint);

		String text = new StringBuilder().append(_drawer.getPageIndex()+1)
										 .append("/")
										 .append(_pageCount).toString();
		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(_textSize);
		textPaint.setColor(BACKGROUND_COLOR);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Page index 0-based, so index 2 of 10 reads "3/10". The text is centred horizontally in
		// the strip. Vertically, ascent is negative, so subtracting ascent + descent centres the
		// glyphs on the strip's middle.
		canvas.drawText(text,
						(_textArea.size.width - textPaint.measureText(text))/2,
						(_textArea.size.height - (fm.ascent + fm.descent))/2,
						textPaint);

		canvas.restore();
	}

    private void unregisterOnBuildDrawingCacheFinishedListener() {
    	// Clearing the field makes repeated calls do nothing.
    	if (_listener != null) {
    		_drawer.unregisterOnBuildDrawingCacheFinishedListener(_listener);
    		_listener = null;
    	}
    }
}
