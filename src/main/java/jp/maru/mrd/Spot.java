/*
 * Shows an ad content's image frames in a centered square, either plainly or with a folded-paper
 * corner effect and a rotated title, and puts an information mark in the image's bottom-right
 * corner. SpotLoader hands content in through the spotLoader* callbacks, which notify the listener
 * and then call _setContent; that resets the frame and timestamps and rebuilds the shadow alpha
 * images. A shared daemon AnimationChecker thread polls every attached, visible Spot about every
 * 100 ms: it advances animation frames and ends the 3-second notice strip. onLayout sizes the
 * image square, and applyIconRectChanged derives the mark, notice and tap-feedback shapes from it.
 * onTouchEvent switches between highlight, mark-pressed and notice states and calls the loader
 * when the finger lifts.
 */
package jp.maru.mrd;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * mrd広告表示用のデータを保持し、広告を表示するビューです。
 */
public class Spot extends View {
	public static final int DEFAULT_TITLE_TEXT_MAX_LENGTH = 12;
	/**
	 * Scaled by density for the shared text paints, and by _imgFactor for the rotated title drawn
	 * in onDraw.
	 */
	public static final float DEFAULT_TITLE_TEXT_SIZE = 10.0f;
	public static final Align DEFAULT_TITLE_TEXT_ALIGN = Align.CENTER;
	
	// 描画の基準となる画像サイズ
	private static final int DRAW_IMG_SIZE = 114;
	
	/**
	 * Text anchor points for the corner mark, the notice strip and the tap feedback. The
	 * constructor already calls applyIconRectChanged, which overwrites these starting numbers.
	 */
	private int _privacyPositionX = 100;
	private int _privacyPositionY = 100;
	private int _privacyNoticePositionX = 100;
	private int _privacyNoticePositionY = 100;
	private int _privacyTapFeedbackPositionX = 57;
	private int _privacyTapFeedbackPositionY = 57;
	
	private Paint _textPaint = new Paint();
	private Paint _titleShadowPaint = new Paint();
	private Paint _privacyMarkPaint = new Paint();
	private Paint _privacyTextPaint = new Paint();
	private Paint _largeInfoMarkPaint = new Paint();
	
	/**
	 * Square area inside the view where the frame is drawn, centered by onLayout. Every mark,
	 * notice and feedback rectangle is derived from it.
	 */
	private Rect _imageBounds = new Rect(0, 0, DRAW_IMG_SIZE, DRAW_IMG_SIZE);
	private Rect _frameDrawBounds = new Rect(0, 0, DRAW_IMG_SIZE, DRAW_IMG_SIZE);
	private Path _iconPath = new Path();
	private Path _privacyMarkPath = new Path();
	private Path _privacyNoticePath = new Path();
	private Path _privacyTapFeedbackPath = new Path();
	/**
	 * Source rectangle for the current frame. onDraw resizes it to the frame bitmap, and
	 * _createTmpBitmap also uses it as the destination for the background.
	 */
	private final Rect _curImageRect = new Rect(0, 0, DRAW_IMG_SIZE, DRAW_IMG_SIZE);
	private Rect _privacyMarkBounds = new Rect(0, 0, DRAW_IMG_SIZE, DRAW_IMG_SIZE);
	private Rect _privacyNoticeBounds    = new Rect(0, 100, DRAW_IMG_SIZE, DRAW_IMG_SIZE);
	private Rect _privacyTapFeedbackBounds = new Rect(DRAW_IMG_SIZE / 2, DRAW_IMG_SIZE / 2, DRAW_IMG_SIZE, DRAW_IMG_SIZE);
	/**
	 * Touch state: _isInTouched draws the highlight overlay, _isPrivacyMarkPressed draws the large
	 * feedback mark, and _isPrivacyNoticeTouchesBegan records a press that began on the notice
	 * strip.
	 */
	private boolean _isInTouched = false;
	private boolean _isAttached = false;
	private boolean _isPrivacyMarkPressed = false;
	private boolean _isPrivacyNoticeTouchesBegan = false;

	private Paint _shadowPaint = null;
	private Paint _spotPaint = null;
	private Paint _highlightPaint = null;
	private Paint _privacyPaint = null;
	private boolean _shouldDrawShadow = true;
	private float _shadowRadius = 2.0f;
	
	/**
	 * One checker for all Spot instances. Creating it when the class initializes starts its
	 * polling thread.
	 */
	private static AnimationChecker _sharedAnimationChecker = new AnimationChecker();
	
	private SpotLoader _spotLoader;
	private SpotContent _content;

	private boolean _shouldDrawAnimation = true;
	private boolean _shouldUseInformationMark = true;
	private int _curFrame = 0;
	/**
	 * One blurred alpha image per frame, with at most GIF_ANIMATION_MAX_FRAME_COUNT slots.
	 * getAndSet empties each slot before its old bitmap is recycled.
	 */
	private AtomicReferenceArray<Bitmap> _shadowImages;
	/**
	 * _contentChangedAt is the time origin passed to imageIndexForDelay. A
	 * _privacyNoticeShowStarted above 0 means the notice strip is showing, and 0 means it is not.
	 */
	private long _contentChangedAt = 0;
	private long _privacyNoticeShowStarted = 0;
	/**
	 * Set in onLayout to the smaller of width/114 and height/114, and used to scale the rotated
	 * title text.
	 */
	private float _imgFactor;

	private Paint _paperPaint = new Paint();
	private Paint _paperGradationPaint = new Paint();
	private Paint _titlePaint = new Paint();
	private Paint _backGroundPaint = new Paint();
	private Path _paperPath = new Path();
	private Path _backGroundPath = new Path();
	/**
	 * Fixed area of _tmpBmp where the mask and the frame are composited.
	 */
	private Rect _spotImageRect = new Rect(20, 20, 120, 120);
	
	/**
	 * Offscreen work surfaces, each 114 × density pixels square, built once in the constructor
	 * (the paper bitmap is rebuilt when its color changes).
	 */
	private Canvas _tmpCanvas = new Canvas();
	private Bitmap _tmpBmp;
	private Bitmap _maskBmp;
	private Bitmap _paperBmp;
	private Bitmap _backGroundBmp;
	
	private ContentChangedListener _contentChangedListener = null;
	
	private float _density = 1.0f;

	private Resources _resources;
	
	private final static int GIF_ANIMATION_MAX_FRAME_COUNT = 15;
	private static final float DEFAULT_PRIVACY_MARK_SIZE = 11.0f;
	private static final String INFO_MARK_TEXT = "\u24D8";
	private static final String INFO_TM_TEXT = "\u2122";
	private static final String INFO_ADS_TEXT = INFO_MARK_TEXT+"Ads by Asta"+INFO_TM_TEXT;
	private static final float DEFAULT_LARGE_INFO_MARK_SIZE = 90.0f;
	/**
	 * The notice strip stays for 3000 ms after new content arrives or after the mark is released.
	 */
	private static final int PRIVACY_NOTICE_DISPOSAL_DELAY_MILLI_SEC = 3 * 1000;
	private final static float DEFAULT_SPOT_SHADOW_SPREAD_RATIO = 0.05f;
	/**
	 * sqrt(2)/2 × 0.95 ≈ 0.672. onDraw multiplies the image height by it to place the title along
	 * the rotated diagonal: a 114-pixel image gives about 76.6.
	 */
	private final static float DIAGONAL_HALF_SCALE = (float)((Math.sqrt(2.0d)/2.0f)  * (1-DEFAULT_SPOT_SHADOW_SPREAD_RATIO));

	/**
	 * Reused by _createTmpBitmap so that no new transfer modes are made on each frame.
	 */
	private final PorterDuffXfermode PORTER_DST_OVER = new PorterDuffXfermode(Mode.DST_OVER);
	private final PorterDuffXfermode PORTER_SRC_OUT = new PorterDuffXfermode(Mode.SRC_OUT);
	
	/**
	 * Daemon polling loop that calls _refreshAnimDraw on every registered Spot. The WeakHashMap is
	 * used as a weak set, so views that are collected drop out on their own.
	 */
	private static class AnimationChecker implements java.lang.Runnable {
		// モバイル広告表示用View群を格納するMap
        private Map<Spot, Object> _Spots = new WeakHashMap<Spot, Object>();
        /**
         * コンストラクタ。
         * <p>
         * 監視スレッドを生成します。
         */
        private AnimationChecker() {
        	Thread thread = new Thread(this);
        	// Daemon, so this endless loop does not keep the process alive.
        	thread.setDaemon(true);
            thread.start();
        }

		@Override
		public void run() {
			// The outer loop logs any exception and starts polling again. The inner catch ignores
			// interrupts, so the thread never exits.
			while (true) {
				try {
					while (true) {
						try {
							long started = System.currentTimeMillis();
							_stRefreshAnimDraw();
							// Keeps a roughly 100 ms cadence: if a refresh takes 30 ms the thread
							// sleeps 70 ms. If the refresh takes 90 ms or more, the remaining
							// delay is 10 or less and there is no sleep.
							long delay = 100 - System.currentTimeMillis()
									+ started;
							if (delay > 10) {
								Thread.sleep(delay, 0);
							}
						} catch (InterruptedException err) {
						}
					}
				} catch (Exception err) {
					Log.w("mrd", "exception:" + err.getMessage());
					Log.w("mrd", "***" + Arrays.toString(err.getStackTrace()));
				}
			}
		}
		
		/**
		 * Synchronized like addSpot and removeSpot, so the key set cannot change while it is being
		 * iterated.
		 */
		private synchronized void _stRefreshAnimDraw() {
            Set<Spot> spots = _Spots.keySet();
            for (Spot spot : spots) {
                if (spot == null) {
                    continue;
                }
                // Runs on the checker thread, which is why _refreshAnimDraw only calls
                // postInvalidate.
                spot._refreshAnimDraw();
            }
		}
		
        /**
         * モバイル広告View群からViewを削除します。
         * <p>
         * この処理はViewが非表示になったとき、またはウィンドウから外れたときに実行されます。
         * @see android.view.View#onDetachedFromWindow()
         * @param spot 広告を表示するViewのreference
         */
        public synchronized void removeSpot(Spot spot) {
            _Spots.remove(spot);
        }
        
        /**
         * モバイル広告View群へViewを追加します。
         * <p>
         * この処理はViewがウィンドウ上で表示状態になったときに実行されます。
         * @see android.view.View#onAttachedToWindow()
         * @param spot 広告を表示するViewのreference
         */
        public synchronized void addSpot(Spot spot) {
            // The value is only a marker, and a repeated add of the same spot keeps a single
            // entry.
            _Spots.put(spot, this);
        }
	}

	public Spot(Context context) {
		this(context, null);
	}
	
	/**
	 * Sets up the paints at density-scaled sizes and builds the mask, paper and background
	 * bitmaps. It then calls applyIconRectChanged so that the mark paths exist even before the
	 * first layout.
	 */
	public Spot(Context context, AttributeSet attrs) {
		super(context, attrs);
		this._resources = context.getResources();
		this._density = this._resources.getDisplayMetrics().density;
		Align anchorPoint = DEFAULT_TITLE_TEXT_ALIGN;
		this._textPaint.setTextAlign(anchorPoint);
		this._textPaint.setTextSize(DEFAULT_TITLE_TEXT_SIZE * this._density);
		this._textPaint.setAntiAlias(true);
		this._textPaint.setFilterBitmap(true);
		this._textPaint.setARGB(255, 0, 0, 0);
		this._textPaint.setFakeBoldText(true);
		
		this._privacyMarkPaint.setTextAlign(anchorPoint);
		this._privacyMarkPaint.setTextSize(DEFAULT_PRIVACY_MARK_SIZE * this._density);
		this._privacyMarkPaint.setAntiAlias(true);
		this._privacyMarkPaint.setFilterBitmap(true);
		this._privacyMarkPaint.setARGB(255, 0, 0, 255);
		this._privacyMarkPaint.setFakeBoldText(true);
		
		this._privacyTextPaint.setTextAlign(Align.LEFT);
		this._privacyTextPaint.setTextSize(DEFAULT_TITLE_TEXT_SIZE * this._density);
		this._privacyTextPaint.setAntiAlias(true);
		this._privacyTextPaint.setFilterBitmap(true);
		this._privacyTextPaint.setARGB(255, 0, 0, 255);
		this._privacyTextPaint.setFakeBoldText(true);
		
		this._largeInfoMarkPaint.setTextAlign(anchorPoint);
		this._largeInfoMarkPaint.setTextSize(DEFAULT_LARGE_INFO_MARK_SIZE * this._density );
		this._largeInfoMarkPaint.setAntiAlias(true);
		this._largeInfoMarkPaint.setFilterBitmap(true);
		this._largeInfoMarkPaint.setARGB(255, 0, 0, 255);
		this._largeInfoMarkPaint.setFakeBoldText(true);
		
		// Copies the fully configured text paint, so the shadow shares its size, alignment and
		// bold style.
		this._titleShadowPaint = new Paint(this._textPaint);
		this._titleShadowPaint.setColor(0x8A000000);
		this._titleShadowPaint.setShadowLayer(2, 2, 2, 0x8A000000);

		this._spotPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
		this._shadowPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

		// The starting blur radius is 2. applyIconRectChanged replaces it with 5% of the image
		// height.
		this._shadowPaint.setMaskFilter(new BlurMaskFilter(this._shadowRadius,
				BlurMaskFilter.Blur.OUTER));
		// A multiply of 0 on red, green and blue plus an add of 1 per channel turns every pixel
		// near-black while leaving alpha untouched, so extracted shadows are dark.
		this._shadowPaint.setColorFilter(new LightingColorFilter(0xFF000000,
				0x00010101));

		this._highlightPaint = new Paint();
		this._highlightPaint.setColor(0x88FFFFFF);
		this._privacyPaint = new Paint();
		this._privacyPaint.setColor(0xCCFFFFFF);

		this._paperPaint.setColor(Color.WHITE);
		this._paperPaint.setAntiAlias(true);
		this._paperPaint.setStyle(Style.FILL);
		this._paperPaint.setFilterBitmap(true);

		// Starts as a copy of the paper paint; _createPaperBitmap then gives it the gradient
		// shader.
		this._paperGradationPaint.set(this._paperPaint);

		this._backGroundPaint.setStyle(Style.FILL);
		this._backGroundPaint.setFilterBitmap(true);
		this._backGroundPaint.setAntiAlias(true);
		this._backGroundPaint.setColor(Color.rgb(0xaa, 0xaa, 0x99));

		this._titlePaint.set(this._textPaint);
		// Fixed at 114 × density; at density 2 this is 228 × 228.
		this._tmpBmp = Bitmap.createBitmap((int) (DRAW_IMG_SIZE * this._density),
				(int) (DRAW_IMG_SIZE * this._density), Bitmap.Config.ARGB_8888);

		// The composite in _createTmpBitmap needs the mask and background bitmaps, and onDraw
		// needs the paper bitmap.
		this._createMaskBitmap();
		this._createPaperBitmap();
		this._createBackgroundBitmap();

		applyIconRectChanged();
		// Slots are allocated once; _updateShadowImages only replaces their contents.
		this._shadowImages = new AtomicReferenceArray<Bitmap>(new Bitmap[GIF_ANIMATION_MAX_FRAME_COUNT]);
	}

	/*
	 * 紙の色を設定します
	 */
	public void setPaperRollupColor(int color) {
		this._paperPaint.setColor(color);
		// The paper color is baked into the bitmap, so the bitmap has to be rebuilt before the
		// redraw shows the new color.
		this._createPaperBitmap();
		this.invalidate();
	}
	
	/*
	 * 紙の色を取得します。
	 */
	public int getPaperRollupColor() {
		return this._paperPaint.getColor();
	}
	
	/*
	 * タイトルの文字色を設定します。
	 */
	public void setTitleColor(int color) {
		// Only the rotated title in the effect path uses _titlePaint.
		this._titlePaint.setColor(color);
		this.invalidate();
	}
	
	/*
	 * タイトルの文字色を取得します。
	 */
	public int getTitleColor () {
		return this._titlePaint.getColor();
	}
	
	/*
	 * タイトルに影を付ける場合に影の色をを設定します。
	 */
	public void setTitleShadowColor(int color) {
		this._titleShadowPaint.setColor(color);
		// The shadow layer is given the same color so that the text and its shadow match.
		this._titleShadowPaint.setShadowLayer(2, 2, 2, color);
		this.invalidate();
	}
	
	/*
	 * 影の色を取得します。。
	 */
	public int getTitleShadowColor() {
		return this._titleShadowPaint.getColor();
	}
	
	/*
	 * アニメーションを表示するかどうかを設定します。
	 */
	public void setShouldDrawAnimation(boolean flag){
		this._shouldDrawAnimation = flag;
		this.invalidate();
	}
	/*
	 * アニメーション表示状態を取得します。
	 */
	public boolean getShouldDrawAnimation() {
		return this._shouldDrawAnimation;
	}
	/*
	 * プライバシーマークを表示するかどうかを設定します。
	 */
	public void setShouldUseInformationMark(boolean flag){
		this._shouldUseInformationMark = flag;
		this.invalidate();
	}
	/*
	 * プライバシーマーク表示状態を取得します。
	 */
	public boolean getShouldUseInformationMark() {
		return this._shouldUseInformationMark;
	}
	
	/**
	 * スポットローダーに紐づけます
	 * @param loader　SpotLoader
	 */
	public void addToLoader(SpotLoader loader) {
		// A spot belongs to at most one loader, so passing any loader again, even the same one,
		// throws until removeFromLoader is called.
		if (this._spotLoader != null) {
			throw new IllegalArgumentException("Cannot add Spot to multiple loader; spot:" + this);
		}
		this._spotLoader = loader;
		// While detached or hidden the spot is not registered; _updateLoaderEntry calls putSpot
		// once the view becomes visible.
		if (this._isAttached) {
			loader.putSpot(this);
		}
	}
	
	/**
	 * Returns false when there is no loader. It also returns false, and keeps the loader
	 * reference, when the loader's removeSpot gives back null.
	 */
	public boolean removeFromLoader() {
		if (this._spotLoader == null) {
			return false;
		}
		// アタッチされていない場合はローダーに登録されていないため、参照を外すだけでよい
		if (this._isAttached) {
			boolean removed = this._spotLoader.removeSpot(this) != null;
			if (removed) {
				this._spotLoader = null;
			}
			return removed;
		} else {
			this._spotLoader = null;
			return true;
		}
	}
	
	/**
	 * Accepts null to clear the view. The notice timer and the animation clock both start now, so
	 * when the notice ends after 3 s the animation resumes at the frame for 3 s of elapsed time.
	 * postInvalidate is used because the loader callbacks may run off the UI thread.
	 */
	private void _setContent(SpotContent content) {
		this._content = content;
		this._curFrame = 0;
		this._updateShadowImages();
		this._contentChangedAt = System.currentTimeMillis();
		this._privacyNoticeShowStarted = System.currentTimeMillis();
		this._isPrivacyMarkPressed = false;
		this.postInvalidate();
	}

	
	/**
	 * With null content the old shadow bitmaps stay in place. When the next content does arrive,
	 * each old slot is emptied and recycled, then new alpha images are extracted.
	 */
	private void _updateShadowImages() {
		if (this._content == null) {
			return;
		}
		int imgcnt = this._content.getImageCount();
		if (imgcnt > GIF_ANIMATION_MAX_FRAME_COUNT) {
			imgcnt = GIF_ANIMATION_MAX_FRAME_COUNT;
		}
		// Clears slots until it passes the new count and finds an empty slot. Example: old content
		// had 5 frames and new content has 2, so slots 0–4 are recycled and the loop stops at 5.
		// New content with 20 frames is capped at 15.
		for (int i = 0; i < GIF_ANIMATION_MAX_FRAME_COUNT; ++i) {
			if (i >= imgcnt && this._shadowImages.get(i) == null) {
				break;
			}
			Bitmap bmp = this._shadowImages.getAndSet(i, null);
			if (bmp != null) {
				// Recycling under the bitmap's own monitor waits for any other block synchronized
				// on the same bitmap.
				synchronized (bmp) {
					bmp.recycle();
				}
			}
		}
		for (int i = 0; i < imgcnt; ++i) {
			Bitmap bmp = this._content.getImageAt(i);
			int[] offset = new int[2];
			// Uses the blur and near-black filter of _shadowPaint. The offset that extractAlpha
			// writes is not kept.
			this._shadowImages.set(i, bmp.extractAlpha(this._shadowPaint, offset));
		}
	}
	
	/**
	 * Called about every 100 ms from the checker thread. The notice check comes first: while the
	 * notice is still inside its 3 s, polling falls through to normal frame stepping.
	 */
	private void _refreshAnimDraw() {
		SpotContent content = this._content;
		if (content == null) {
			return;
		}
		long now = System.currentTimeMillis();
		if (this._privacyNoticeShowStarted > 0) {
			// Example: the notice started at 1000 and now is 4001, so 4001 − 3000 = 1001 > 1000
			// and the notice is removed. The frame is resynced and one redraw is posted.
			if ((now - PRIVACY_NOTICE_DISPOSAL_DELAY_MILLI_SEC)
					> this._privacyNoticeShowStarted) {
				this._privacyNoticeShowStarted = 0;
				if (this._shouldDrawAnimation) {
					int delay = (int)(now - this._contentChangedAt);
					this._curFrame = content.imageIndexForDelay(delay);
				}
				this.postInvalidate();
				return;
			}
		}
		if (!this._shouldDrawAnimation) {
			//  アニメーション表示しないオプションの場合
			return;
		}
		int size = content.getImageCount();
		// A single frame never changes, so there is nothing to animate.
		if (size <= 1) {
			return;
		}
		int delay = (int)(now - this._contentChangedAt);
		int nextFrame = content.imageIndexForDelay(delay);
		// Redraws only when the frame index actually changes, so polls within the same frame cost
		// nothing.
		if (this._curFrame != nextFrame) {
			this._curFrame = nextFrame;
			this.postInvalidate();
		}
	}
	
	/**
	 * The listener is told before the content is applied. An exception from the listener is
	 * printed and does not stop the update.
	 */
	void spotLoaderDidReceiveContent(SpotLoader loader, SpotContent content) {
		if (Config.LOG_LEVEL_ > 0) {
			Log.v("mrd", "didReceiveContent:" + this);
		}
		if (this._contentChangedListener != null) {
			try {
				this._contentChangedListener.spotDidReceiveContent(this, content);
			} catch (Exception err) {
				err.printStackTrace();
			}
		}
		this._setContent(content);
	}
	
	void spotLoaderDidFailToLoad(SpotLoader loader) {
		if (this._contentChangedListener != null) {
			try {
				this._contentChangedListener.spotDidFailToLoad(this);
			} catch (Exception err) {
				err.printStackTrace();
			}
		}
		// Null content makes onDraw draw nothing.
		this._setContent(null);
	}

	void spotLoaderClearContent(SpotLoader loader) {
		if (this._contentChangedListener != null) {
			try {
				this._contentChangedListener.spotClearContent(this);
			} catch (Exception err) {
				err.printStackTrace();
			}
		}
		this._setContent(null);
	}
	
	public void setContentChangedListener(ContentChangedListener listener) {
		// Holds a single listener; setting another replaces it.
		this._contentChangedListener = listener;
	}
	
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	if (Config.LOG_LEVEL_ > 0) {
    		Log.v("mrd",
    	            "onLayout:" + this + ", c:" + changed + ",l:" + l+",t:"+ t+",r:"+ r+",b:"+b);
    	}
        super.onLayout(changed, l, t, r, b);
        if (changed) {
    		int w = r - l;
    		int h = b - t;
    		if (w > 0 && h > 0) {
    			this._frameDrawBounds.left = 0;
    			this._frameDrawBounds.right = w;
    			this._frameDrawBounds.bottom = h;

    			float xyscale;
    			float lft;
    			float top;
    			float bottom;
    			float right;
    			float wd;
    			{
    				float xscale = w / (float) DRAW_IMG_SIZE;
    				float yscale = h / (float) DRAW_IMG_SIZE;
    				wd = w >= h ? h : w;
    				lft = (w - wd) / 2.0f;
    				right = lft + wd;
    				top = (h - wd) / 2.0f;
    				bottom = top + wd;
    				xyscale = xscale > yscale ? yscale : xscale;
    			}
    			this._imgFactor = xyscale;
    			this._imageBounds.top = (int) top;
    			this._imageBounds.left = (int) lft;
    			this._imageBounds.right = (int) right;
    			this._imageBounds.bottom = (int) bottom;
    			FontMetrics fmet = this._textPaint.getFontMetrics();
    			if (Config.LOG_LEVEL_ > 0) {
    				Log.v("mrd", "onLayout:" + this + ", fmet:" + fmet);
    			}
    			float fontsz = fmet.bottom - fmet.top;
    			// If the square's bottom edge is above the full font height, the title size is
    			// shrunk in proportion. Example: font height 14 and bottom 10 give the current
    			// size × 10/14; the metrics are then reread.
    			if (bottom < fontsz) {
    				float requiredFontSize = this._textPaint.getTextSize()	* (bottom / fontsz);
    				this._textPaint.setTextSize(requiredFontSize);
    				this._titleShadowPaint.setTextSize(requiredFontSize);
    				this._textPaint.getFontMetrics(fmet);
    				fontsz = fmet.bottom - fmet.top;
    			}
    			// Every mark, notice and feedback shape depends on _imageBounds, so all of them
    			// are rebuilt after it changes.
    			this.applyIconRectChanged();
    		}
    	}
    }
    
    /**
     * The mark is a square of side sz (1.1 × the mark font's ascent) in the image's bottom-right
     * corner. The notice strip runs across the image's bottom, one title-size tall. Example: an
     * ascent of −10 gives sz = 11.
     */
    void applyIconRectChanged() {
		float density = this._resources.getDisplayMetrics().density;
		FontMetrics fmet = this._privacyMarkPaint.getFontMetrics();
		float ratioBaseToA = 1.1f;
		int sz = (int)(-1 * fmet.ascent * ratioBaseToA);
		int mwd = this._imageBounds.width();
		float rwd = (float) DRAW_IMG_SIZE * density;
		float noticeTopPosition = this._imageBounds.bottom - (DEFAULT_TITLE_TEXT_SIZE * density);

		float sizeRatio = (mwd / rwd);
		this._privacyMarkBounds = new Rect(this._imageBounds.right - sz, this._imageBounds.bottom - sz, this._imageBounds.right, this._imageBounds.bottom);
		this._privacyPositionY = this._imageBounds.bottom;
		this._privacyPositionX = this._imageBounds.right - (sz / 2);
		this._privacyNoticeBounds = new Rect(this._imageBounds.left,
				(int)(noticeTopPosition),
				this._imageBounds.right, this._imageBounds.bottom);
		this._privacyNoticePositionY = (int)(this._imageBounds.bottom - 1.1f * density);
		this._privacyNoticePositionX = this._privacyNoticeBounds.left;
		 
		float markPositionFactor = 57f * density;
		int left = 0;
		int top = 0;
		// The feedback area starts 57 × density in from the image's right and bottom edges and
		// ends at the mark's top-left corner. Example: a 114-pixel image at density 1 with sz 11
		// gives a 46 × 46 rectangle from (left+57, top+57).
		if (this._imageBounds.width() > (markPositionFactor)) {
		    left = (int)(this._imageBounds.width() - (markPositionFactor));
		}
		if (this._imageBounds.height() > (markPositionFactor)) {
		    top = (int)(this._imageBounds.height() - (markPositionFactor));
		}
		this._privacyTapFeedbackBounds = new Rect(this._imageBounds.left + left,
                this._imageBounds.top + top,
                (this._privacyMarkBounds.left), (this._privacyMarkBounds.top));

		this._privacyTapFeedbackPositionX = this._privacyTapFeedbackBounds.left + (this._privacyTapFeedbackBounds.width() / 2);
		// The large mark's baseline sits at 90% of the feedback height, horizontally centered.
		this._privacyTapFeedbackPositionY = this._privacyTapFeedbackBounds.top + (int)(this._privacyTapFeedbackBounds.height() * 0.90f);

		// Below 114 × density the notice text scales with the image. Example: a 57-pixel image at
		// density 1 gives ratio 0.5 and text size 5.
		if (this._imageBounds.width() < rwd) {
			this._privacyTextPaint.setTextSize(DEFAULT_TITLE_TEXT_SIZE*density * (sizeRatio));
		} else {
			this._privacyTextPaint.setTextSize(DEFAULT_TITLE_TEXT_SIZE*density);
		}
		float feedBackTextDiamention = this._privacyTapFeedbackBounds.width() < this._privacyTapFeedbackBounds.height() ? this._privacyTapFeedbackBounds.width() : this._privacyTapFeedbackBounds.height();
		// Scales 90 × density by the feedback side relative to (114 × density − sz). Example: 46 /
		// (114 − 11) ≈ 0.447 gives about 40.2.
		float feedBackTextSize = (DEFAULT_LARGE_INFO_MARK_SIZE
				* density
				* (feedBackTextDiamention/(DRAW_IMG_SIZE*density - sz)));
		this._largeInfoMarkPaint.setTextSize(feedBackTextSize);

		// All four paths are reset and rebuilt inside one block locked on _iconPath.
		synchronized (this._iconPath) {
			this._iconPath.reset();
			RectF fromImageRect = new RectF(this._imageBounds);
			this._iconPath.addRect(fromImageRect, Path.Direction.CW);
			this._privacyMarkPath.reset();
			// Once filled, the mark is its square with the top-left corner rounded by a quarter
			// arc from 180° to 270° of the bounds' ellipse.
			this._privacyMarkPath.moveTo(this._privacyMarkBounds.left, this._privacyMarkBounds.bottom);
			this._privacyMarkPath.lineTo(this._privacyMarkBounds.left, this._privacyMarkBounds.bottom - (sz / 2));
			this._privacyMarkPath.addArc(new RectF(this._privacyMarkBounds), 180.0f, 90.0f);
			this._privacyMarkPath.lineTo(this._privacyMarkBounds.right, this._privacyMarkBounds.top);
			this._privacyMarkPath.lineTo(this._privacyMarkBounds.right, this._privacyMarkBounds.bottom);
			this._privacyMarkPath.lineTo(this._privacyMarkBounds.left, this._privacyMarkBounds.bottom);
			this._privacyNoticePath.reset();
			RectF OptoutRect = new RectF(this._privacyNoticeBounds);
			// The corner radius is 16% of the strip height, rounded down: a height of 10 gives 1.
			this._privacyNoticePath.addRoundRect(OptoutRect, (float)Math.floor(OptoutRect.height() * 0.16f), (float)Math.floor(OptoutRect.height() * 0.16f),  Path.Direction.CW);
			this._privacyTapFeedbackPath.reset();
			RectF feedbackRect = new RectF(this._privacyTapFeedbackBounds);
			this._privacyTapFeedbackPath.addRoundRect(feedbackRect, (float)Math.floor(feedbackRect.width() * 0.16f), (float)Math.floor(feedbackRect.height() * 0.16f),  Path.Direction.CW);
		}
		// 5% of the image height, so 114 gives a 5.7 blur. It takes effect on the next
		// _updateShadowImages.
		this._shadowRadius = this._imageBounds.height()
				* DEFAULT_SPOT_SHADOW_SPREAD_RATIO;
		this._shadowRadius = this._imageBounds.height()
				* DEFAULT_SPOT_SHADOW_SPREAD_RATIO;
		BlurMaskFilter maskfilter = new BlurMaskFilter(this._shadowRadius,BlurMaskFilter.Blur.OUTER);
		this._shadowPaint.setMaskFilter(maskfilter);

	}
    
	@Override
	protected void onDraw(Canvas canvas) {
		if (Config.LOG_LEVEL_ > 0) {
			Log.v("mrd", "onDraw in " + this);
		}
		SpotContent content = this._content;
		if (content == null) {
			return;
		}
		String title = content.getTitle();
		Bitmap imageBitmap = null;
		try {
			imageBitmap = content.getImageAt(this._curFrame);
		} catch (IndexOutOfBoundsException ex) {
			this._curFrame = 0;
			imageBitmap = content.getImageAt(0);
		}
		this._curImageRect.right = imageBitmap.getWidth();
		this._curImageRect.bottom = imageBitmap.getHeight();
		// Effect path: the composited image, then the paper overlay, then the title rotated −45°
		// about the square's top-left corner. The canvas is restored by undoing the rotate and
		// translate in reverse order.
		if (content.getHasEffect()) {
			float offsetY;
			float offsetX;
			float y;
			float h = this.getHeight();
			float w = this.getWidth();
			float ih = this._imageBounds.height();
			// Because onLayout centers the square, these offsets land on its top-left corner.
			offsetX = (w / 2f) - (this._imageBounds.width() / 2.0f);
			offsetY = (h / 2f) - (ih / 2.0f);
			float slide = (ih*DIAGONAL_HALF_SCALE);
			y = slide;
			this._createTmpBitmap(imageBitmap);
			canvas.drawBitmap(this._tmpBmp, this._curImageRect, this._imageBounds, this._spotPaint);
			canvas.drawBitmap(this._paperBmp, null, this._imageBounds, this._paperPaint);
			canvas.translate(offsetX, offsetY);
			canvas.rotate(-45);
			if( this._shouldDrawShadow) {
				// The title size follows _imgFactor; for example, a factor of 1.5 gives 15.
				this._titleShadowPaint.setTextSize(DEFAULT_TITLE_TEXT_SIZE*this._imgFactor);
				canvas.drawText(title , 0, y, this._titleShadowPaint);
			}
			this._titlePaint.setTextSize(DEFAULT_TITLE_TEXT_SIZE*this._imgFactor);
			canvas.drawText(title , 0, y, this._titlePaint);
			canvas.rotate(45);
			canvas.translate(-offsetX, -offsetY);
		} else {
			canvas.drawBitmap(imageBitmap, this._curImageRect, this._imageBounds, this._spotPaint);
		}
		if (this._shouldUseInformationMark) {
			// At most one of three states is drawn, in this priority: the notice strip while it
			// shows, the large feedback mark while pressed, and otherwise the corner mark.
			if (this._privacyNoticeShowStarted > 0) {
				canvas.drawPath(this._privacyNoticePath, this._privacyPaint);
				canvas.drawText(INFO_ADS_TEXT, this._privacyNoticePositionX, this._privacyNoticePositionY, this._privacyTextPaint);
			} else {
				if (this._isPrivacyMarkPressed) {
					canvas.drawPath(this._privacyTapFeedbackPath, this._privacyPaint);
					canvas.drawText(INFO_MARK_TEXT, this._privacyTapFeedbackPositionX, this._privacyTapFeedbackPositionY, this._largeInfoMarkPaint);
				} else {
					canvas.drawPath(this._privacyMarkPath, this._privacyPaint);
					canvas.drawText(INFO_MARK_TEXT, this._privacyPositionX, this._privacyPositionY, this._privacyMarkPaint);
				}
			}
		}
		if (this._isInTouched) {
			canvas.drawPath(this._iconPath, this._highlightPaint);
		}
	}
	
	/**
	 * Builds an alpha mask that is opaque black in the top-left and fades out. Two strips fade
	 * along the left and top edges from 45% of the side, each 19% wide and solid for its first
	 * 20%. A diagonal fill stays solid to 30% and is transparent from 45%. Example: wd = 114 gives
	 * start 51.3 and fade width 21.66.
	 */
	private void _createMaskBitmap() {
		int wd = (int) (DRAW_IMG_SIZE * this._density);
		this._maskBmp = Bitmap.createBitmap(wd, wd, Bitmap.Config.ARGB_8888);
		Canvas gradationMaskCanvas = new Canvas(this._maskBmp);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		gradationMaskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		Path path = new Path();
		float start = wd * 0.45f;
		float fadeWidth = wd * 0.19f;
		float breakPoint = 0.2f;
		{
			path.addRect(0, start, fadeWidth, wd, Path.Direction.CW);
			path.close();
			float[] gradationPositions = {0.0f,breakPoint, 1.0f };
			int[] gradationColors = { Color.BLACK, Color.BLACK, Color.TRANSPARENT };
			Shader gradientShader = new LinearGradient(0, start, fadeWidth, start, gradationColors, gradationPositions, TileMode.CLAMP);
			paint.setShader(gradientShader);
			gradationMaskCanvas.drawPath(path, paint);
		}
		{
			path.reset();
			path.addRect(start, 0, wd, fadeWidth, Path.Direction.CW);
			path.close();
			float[] gradationPositions = { 0.0f, breakPoint, 1.0f };
			int[] gradationColors = {	Color.BLACK, Color.BLACK, Color.TRANSPARENT };
			Shader gradientShader = new LinearGradient(start, 0, start, fadeWidth, gradationColors, gradationPositions, TileMode.CLAMP);
			paint.setShader(gradientShader);
			gradationMaskCanvas.drawPath(path, paint);
		}
		path.reset();
		path.moveTo(0, wd);
		path.lineTo(wd, wd);
		path.lineTo(wd, 0);
		path.lineTo(0, 0);
		path.close();
		float[] gradationPositions = { 0.0f, 0.30f, 0.45f, 1.0f };
		int[] gradationColors = { Color.BLACK, Color.BLACK, Color.TRANSPARENT,	Color.TRANSPARENT };
		Shader gradientShader = new LinearGradient(0, 0, wd, wd,gradationColors, gradationPositions, TileMode.CLAMP);
		paint.setShader(gradientShader);
		gradationMaskCanvas.drawPath(path, paint);
	}

	/**
	 * Fills the area between two cubic curves, which run from the bottom-left through (20, 20) ×
	 * density to the top-right, and the closing diagonal. It is painted with the paper color, then
	 * with a diagonal gradient on top.
	 */
	private void _createPaperBitmap() {
		float[] gradationPositions = { 0.08f, 0.1f, 0.3f, 0.6f };
		int[] gradationColors = { 0x33FFFFFF, 0x8CFFFFFF, 0x8CFFFFFF,	0xB4000000};
		Shader gradientShader = new LinearGradient(0, 0, DRAW_IMG_SIZE * this._density, DRAW_IMG_SIZE * this._density * 0.98f,
				gradationColors,
				gradationPositions,
				TileMode.CLAMP);
		this._paperBmp = Bitmap.createBitmap((int) (DRAW_IMG_SIZE * this._density),
				(int) (DRAW_IMG_SIZE * this._density), Bitmap.Config.ARGB_8888);
		Canvas paperCanvas = new Canvas(this._paperBmp);
		this._paperGradationPaint.setShader(gradientShader);
		this._paperPath.moveTo(0, DRAW_IMG_SIZE * this._density);

		this._paperPath.cubicTo(
				17*this._density,
				100*this._density,
				19*this._density,
				20*this._density,
				20*this._density,
				20*this._density);
		this._paperPath.cubicTo(
				35*this._density,
				22*this._density,
				97*this._density,
				20*this._density,
				DRAW_IMG_SIZE * this._density, 0);
		this._paperPath.close();
		paperCanvas.drawPath(this._paperPath, this._paperPaint);
		paperCanvas.drawPath(this._paperPath, this._paperGradationPaint);
	}

	/**
	 * Fills the lower-right triangle below the anti-diagonal with a gradient that is black up to
	 * 50% of the diagonal and turns gray by 60%.
	 */
	private void _createBackgroundBitmap() {
		float[] gradationPositions = { 0.5f, 0.6f, 1.0f };
		int[] gradationColors = { Color.BLACK, 0xffaaaa99, 0xffaaaa99 };
		Shader gradientShader = new LinearGradient(0, 0, DRAW_IMG_SIZE * this._density, DRAW_IMG_SIZE * this._density,
				gradationColors,
				gradationPositions,
				TileMode.CLAMP);
		this._backGroundBmp = Bitmap.createBitmap((int) (DRAW_IMG_SIZE * this._density),
				(int) (DRAW_IMG_SIZE * this._density), Bitmap.Config.ARGB_8888);
		Canvas backgroundcanvas = new Canvas(this._backGroundBmp);
		this._backGroundPath.moveTo(0, DRAW_IMG_SIZE * this._density);
		this._backGroundPath.lineTo(DRAW_IMG_SIZE * this._density, DRAW_IMG_SIZE * this._density);
		this._backGroundPath.lineTo(DRAW_IMG_SIZE * this._density, 0);
		this._backGroundPath.close();
		this._backGroundPaint.setShader(gradientShader);
		backgroundcanvas.drawPath(this._backGroundPath, this._backGroundPaint);
	}

	/**
	 * The order matters. The mask is drawn first; SRC_OUT then keeps the frame only where the mask
	 * is transparent, cutting away the top-left; DST_OVER then puts the background underneath.
	 * Resetting the transfer mode lets onDraw reuse _spotPaint normally.
	 */
	private void _createTmpBitmap(Bitmap imageBitmap) {
		this._tmpCanvas.setBitmap(this._tmpBmp);
		this._tmpCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		this._tmpCanvas.drawBitmap(this._maskBmp, null, this._spotImageRect, this._spotPaint);
		this._spotPaint.setXfermode(this.PORTER_SRC_OUT);
		this._tmpCanvas.drawBitmap(imageBitmap, null, this._spotImageRect, this._spotPaint);
		this._spotPaint.setXfermode(this.PORTER_DST_OVER);
		this._tmpCanvas.drawBitmap(this._backGroundBmp, null, this._curImageRect, this._spotPaint);
		this._spotPaint.setXfermode(null);
		this._backGroundPaint.setXfermode(null);
	}
	
	/**
	 * Disables the view and starts a 200 ms reversing alpha blink with 9999 repeats. The callback
	 * given to the loader re-enables the view and clears the animation. Without content or a
	 * loader, nothing happens.
	 */
	private void _processTouchUp() {
		if (this._content == null || this._spotLoader == null) {
			return;
		}
		Runnable callback = new Runnable() {
			@Override
			public void run() {
				Spot.this.setEnabled(true);
				Spot.this.setAnimation(null);
			}};
		this.setEnabled(false);
		AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
		alphaAnim.setDuration(200);
		alphaAnim.setRepeatCount(9999);
		alphaAnim.setRepeatMode(Animation.REVERSE);
		this.setAnimation(alphaAnim);
		this._spotLoader.processTouchSpot(callback, Spot.this);
	}

	private void _processPrivacyNoticeTouchUp() {
		if (this._content == null || this._spotLoader == null) {
			return;
		}
		// Only reached when a press that began on the notice strip is released.
		this._spotLoader.openOptoutInfoPage();
	}
	
	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		if (Config.LOG_LEVEL_ > 1) {
			Log.v("mrd", "onTouchEvent in " + this + ", event:" + event);
		} else if (Config.LOG_LEVEL_ > 0) {
			Log.v("mrd", "onTouchEvent in " + this);
		}
		boolean  bgInTouch = this._isInTouched;
		boolean bgPrivacy = this._isPrivacyMarkPressed;
		float x = event.getX();
		float y = event.getY();
		boolean inRect = false;
		if (0 < x && x < this.getWidth() && 0 < y && y < this.getHeight()) {
			inRect = true;
		}
		boolean inPrivacyRect = false;
		if (this._privacyMarkBounds.contains((int)x, (int)y)) {
			inPrivacyRect = true;
		}
		boolean inNoticeRect = false;
		if (this._privacyNoticeBounds.contains((int)x, (int)y)) {
			inNoticeRect = true;
		}

		int ac = event.getAction();
		switch (ac) {
		case MotionEvent.ACTION_UP:
			if (this._isPrivacyMarkPressed) {
				// Releasing the mark opens nothing; it starts the 3-second notice strip, and a
				// later tap on the strip calls the loader.
				this._privacyNoticeShowStarted = System.currentTimeMillis();
				this._isPrivacyMarkPressed = false;
				this._isInTouched = false;
			} else if (this._isPrivacyNoticeTouchesBegan) {
				this._isPrivacyNoticeTouchesBegan = false;
				this._processPrivacyNoticeTouchUp();
				this._isInTouched = false;
			} else {
				if (inRect) {
					this._processTouchUp();
				}
				this._isInTouched = false;
			}
			break;
		case MotionEvent.ACTION_DOWN:
			// While the notice shows, a press inside the strip arms the notice action and any
			// other press highlights. Otherwise a press on the mark arms the feedback, but only if
			// the mark is enabled.
			if (this._privacyNoticeShowStarted > 0) {
				if (inNoticeRect) {
					this._isPrivacyNoticeTouchesBegan = true;
				} else {
					this._isInTouched = true;
				}
			} else {
				if (inPrivacyRect && this._shouldUseInformationMark) {
					this._isPrivacyMarkPressed = true;
				} else {
					this._isInTouched = true;
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			this._isInTouched = false;
			this._isPrivacyMarkPressed = false;
			this._isPrivacyNoticeTouchesBegan = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Sliding onto the mark converts a highlight into a mark press. Leaving the view, or
			// moving once a notice or mark press is active, clears the highlight.
			if (inRect && !this._isPrivacyNoticeTouchesBegan && !this._isPrivacyMarkPressed) {
				if (inPrivacyRect && this._shouldUseInformationMark) {
					this._isPrivacyMarkPressed = true;
					this._isInTouched = false;
				} else {
					this._isInTouched = true;
				}
			} else {
				this._isInTouched = false;
			}
			break;
		default:;
		}
		if (bgInTouch != this._isInTouched || bgPrivacy != this._isPrivacyMarkPressed) {
			SpotContent content = this._content;
			if (content == null) {
				return true;
			}
			int delay = (int)(System.currentTimeMillis() - this._contentChangedAt);
			if (this._shouldDrawAnimation) {
				// Resyncs the frame to the animation clock before the forced redraw.
				this._curFrame = content.imageIndexForDelay(delay);
			}
			this.invalidate();
		}
		
		return true;
	}

	/**
	 * _isAttached means registered, that is, attached and visible. Acting only on transitions
	 * stops repeated VISIBLE calls from registering the view twice. When shown, the view is added
	 * to the loader before the checker; when hidden, it leaves the checker first.
	 */
	private void _updateLoaderEntry(int visibility) {
		if (this._isAttached) {
			if (visibility != View.VISIBLE) {
				this._isAttached = false;
				_sharedAnimationChecker.removeSpot(this);
				if (this._spotLoader != null) {
					this._spotLoader.removeSpot(this);
				}
			}
		} else {
			if (visibility == View.VISIBLE) {
				this._isAttached = true;
				if (this._spotLoader != null) {
					this._spotLoader.putSpot(this);
				}
				_sharedAnimationChecker.addSpot(this);
			}
		}
	}


	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		this._updateLoaderEntry(getWindowVisibility());
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Passing GONE forces unregistering whatever the current window visibility is.
		this._updateLoaderEntry(View.GONE);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		this._updateLoaderEntry(visibility);
	}

	@Override
	public boolean equals(Object o) {
		// Identity equality, as Object gives, so each view is its own key in the checker's map.
		return o == this;
	}

	/**
	 * Each call comes before the new content is applied to the view. An exception it throws is
	 * printed and otherwise ignored.
	 */
	public interface ContentChangedListener {
		void spotDidReceiveContent(Spot spot, SpotContent content);
		void spotDidFailToLoad(Spot spot);
		void spotClearContent(Spot spot);
	}
}
