/*
 * Builds an image view for one card holding two bitmaps: the R.drawable.m_back image, and a card
 * image found from the card key through CardFileNameService and Constant.
 * decodeSampledBitmapFromResource decodes both near 86 by 124 pixels, using calculateInSampleSize
 * to pick the shrink factor. The constructor picks init1 or init2 by deck, and init2 flips
 * mIsFrontShowing first, so deck 2 opens on the card image while deck 1 opens on m_back.
 * updateDrawableBitmap shows whichever drawable the flag selects, and updateTranslation offsets
 * the view by its place in a pile.
 */
package com.prilato.cardsdeal.util.card;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.prilato.cardsdeal.R;
import com.prilato.cardsdeal.util.Constant;
import com.prilato.cardsdeal.util.service.CardFileNameService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressLint("ViewConstructor")
public class CardView extends ImageView {

    private static Logger log = LoggerFactory.getLogger(CardView.class);

    /**
     * Passed to setCameraDistance in both init methods; it sets how far the virtual camera sits
     * from the view, which shapes the perspective of rotations about the X and Y axes.
     */
    final int CAMERA_DISTANCE = 8000;

    /**
     * Horizontal mirror about the view's centre, created only by init1 or init2 and rescaled in
     * onSizeChanged.
     */
    private Matrix mHorizontalFlipMatrix;
    /**
     * Decoded as the object is built and decoded again by either init method, which replaces it;
     * for a deck other than 1 or 2 this first copy is the one kept.
     */
    private BitmapDrawable mFrontBitmapDrawable = new BitmapDrawable(getResources(), decodeSampledBitmapFromResource(getResources(), R.drawable.m_back,
            86, 124));
    private BitmapDrawable mBackBitmapDrawable;

    /**
     * true makes updateDrawableBitmap show mFrontBitmapDrawable, false shows mBackBitmapDrawable.
     */
    private boolean mIsFrontShowing = true;

    public CardView(Context context, int cardKey, int deck) {
        super(context);
        log.info("cardKey " + cardKey + " deck " + deck);

        // Only 1 and 2 are handled; any other deck runs neither init, so no card image is loaded
        // and no drawable is set on the view.
        switch (deck) {
            case 1:
                init1(context, cardKey);
                break;

            case 2:
                init2(context, cardKey);
                break;
        }
    }

    public void init1(Context context, int cardKey) {

        mHorizontalFlipMatrix = new Matrix();
        setCameraDistance(CAMERA_DISTANCE);
        mFrontBitmapDrawable = new BitmapDrawable(getResources(), decodeSampledBitmapFromResource(getResources(), R.drawable.m_back,
                86, 124));
        mBackBitmapDrawable = new BitmapDrawable(getResources(), decodeSampledBitmapFromResource(getResources(),
                Constant.getResourceId(context, CardFileNameService.findCardFileName(cardKey, 2)),
                86, 124));

        updateDrawableBitmap();
    }

    public void init2(Context context, int cardKey) {
        // Runs before updateDrawableBitmap below, so this deck's card starts with mIsFrontShowing
        // false and shows mBackBitmapDrawable, the card image.
        toggleFrontShowing();

        mHorizontalFlipMatrix = new Matrix();
        setCameraDistance(CAMERA_DISTANCE);
        mFrontBitmapDrawable = new BitmapDrawable(getResources(), decodeSampledBitmapFromResource(getResources(), R.drawable.m_back,
                86, 124));
        mBackBitmapDrawable = new BitmapDrawable(getResources(), decodeSampledBitmapFromResource(getResources(),
                Constant.getResourceId(context, CardFileNameService.findCardFileName(cardKey, 2)),
                86, 124));

        updateDrawableBitmap();
    }

    /**
     * Doubles the factor while both halved sides divided by it stay above the request, e.g. a 344
     * by 496 bitmap with request 86 by 124 gives halves 172 and 248, the loop reaches 2, then 248
     * / 2 = 124 is not above 124, so 2 is returned and the decode is 172 by 248. A bitmap no
     * larger than the request gets 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        int halfHeight;
        int halfWidth;

        if (height > reqHeight || width > reqWidth) {
            halfHeight = height / 2;
            halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only pass: BitmapFactory fills outWidth and outHeight without allocating pixels,
        // which calculateInSampleSize needs; the recycle below covers a bitmap returned anyway.
        options.inJustDecodeBounds = true;
        // Set once and kept for the second decode; RGB_565 uses two bytes per pixel and has no
        // alpha channel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeResource(res, resId, options);

        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Second pass decodes real pixels at 1/inSampleSize of each side.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Only flips the flag; the image on screen changes at the next updateDrawableBitmap call.
     */
    public void toggleFrontShowing() {
        mIsFrontShowing = !mIsFrontShowing;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Scale -1 on X about the centre (w / 2, h / 2, halved with integer division) mirrors the
        // view; redone on each size change so the pivot follows.
        mHorizontalFlipMatrix.setScale(-1f, 1f, w / 2, h / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void updateDrawableBitmap() {
        setImageDrawable(mIsFrontShowing
                ? mFrontBitmapDrawable : mBackBitmapDrawable);
    }

    /**
     * Shifts the card one pixel right and one down per pile position, e.g. numInPile 3 moves it 3
     * pixels each way, so stacked cards stay visible.
     */
    public void updateTranslation(int numInPile) {
        setTranslationX(numInPile * 1);
        setTranslationY(numInPile * 1);
    }
}
