package com.obvovan.mfc.brprint.print;

import android.graphics.Rect;

/**
 * Setting converted Image data<br>
 */
public class ConvertImage$ConvertSetting {

    final ConvertImage convertImage;
    
    /** Scale of each side */
    public float mScale;
    
    /** Cut of input area of data (use when rotated) */
    public Rect InputArea;
    
    /** Input height (use when rotated) */
    public int mUseInputHeight;
    
    /** Input width (use when rotated) */
    public int mUseInputWidth;

    /** to apply the input long side fitting? (The long side of print paper and input data will be matched.) */
    public boolean mLongSideFittingFlag;
    
    /** need rotate of input data? */
    public boolean mRotateFlag;

    /**
     * @param convertImage owning converter
     * @param inputHeight input height
     * @param inputWidth input width
     * @param paperWidth paper width on printing
     * @param paperHeight paper height on printing
     * @param borderless to print of borderless
     */
    public ConvertImage$ConvertSetting(final ConvertImage convertImage, int inputHeight, int inputWidth, int paperWidth, int paperHeight, boolean borderless)
    {
        // initialize
        this.convertImage = convertImage;
        // InputArea is always filled in before the constructor returns.
        InputArea = new Rect();
        mLongSideFittingFlag = false;
        
        // Whether need rotate Picture image or not for suit to paper orientation.
        mRotateFlag =
                paperHeight >= paperWidth
                ? inputWidth < inputHeight
                : inputWidth > inputHeight;

        if( mRotateFlag)
        {
            // Set the input (colored document) size that the long side of print paper and input data is matched.
            mUseInputWidth = inputWidth;
            mUseInputHeight = inputHeight;
        }
        else
        {
            // Set the input (colored document) size that the long side of print paper and input data is matched.
            mUseInputWidth = inputHeight;
            mUseInputHeight = inputWidth;
        }

        // True when the input's height ratio to the paper is the larger one, so fitting the height
        // leaves the width inside the paper. Example: input 3000x2000 on paper 1000x1500 gives 0.5
        // vs 2.0, so this is false.
        boolean singleShotOnPaper = ( (float)mUseInputHeight / (float)paperHeight >= (float)mUseInputWidth / (float)paperWidth );
        // Bordered printing fits the side that overflows first so the whole image shows;
        // borderless fits the other side so the paper is fully covered and the overflow is
        // cropped.
        if( borderless ? !singleShotOnPaper : singleShotOnPaper )
        {
            mScale = (float)paperHeight / (float)mUseInputHeight;
            mLongSideFittingFlag = true;
        }
        else
        {
            mScale = (float)paperWidth / (float)mUseInputWidth;
            mLongSideFittingFlag = false;
        }

        if( borderless )
        {
            int sidePaddingSize;
            if( mLongSideFittingFlag )
            {
                // Half of the input width that falls outside the paper after scaling, rounded to
                // nearest. Example: width 3000, paper 1000, scale 0.5 gives (3000-2000)/2 = 500
                // per side.
                sidePaddingSize = (int)((mUseInputWidth - (float)paperWidth / mScale) / 2.0f + 0.5);
                if( !mRotateFlag )
                {
                    // Unrotated settings swap width and height, so the cropped width lies along
                    // the input's height axis and the padding goes on left and right.
                    InputArea.left = sidePaddingSize;
                    InputArea.right = inputHeight - sidePaddingSize;
                    InputArea.top = 0;
                    InputArea.bottom = inputWidth;
                    return;
                }
            }
            else
            {
                sidePaddingSize = (int)((mUseInputHeight - (float)paperHeight / mScale) / 2.0f + 0.5);
                if( mRotateFlag )
                {
                    InputArea.left = sidePaddingSize;
                    InputArea.right = inputHeight - sidePaddingSize;
                    InputArea.top = 0;
                    InputArea.bottom = inputWidth;
                    return;
                }
            }

            // Remaining cases crop along the input width, trimming top and bottom by the padding.
            InputArea.left = 0;
            InputArea.right = inputHeight;
            InputArea.top = sidePaddingSize;
            InputArea.bottom = inputWidth - sidePaddingSize;
            return;
        }
        else
        {
            // Without borderless nothing is cropped; the area spans the whole input with height on
            // x and width on y, matching the other branches.
            InputArea.left = 0;
            InputArea.right = inputHeight;
            InputArea.top = 0;
            InputArea.bottom = inputWidth;
            return;
        }
    }   
}
