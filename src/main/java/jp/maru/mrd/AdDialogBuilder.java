/*
 * Builds an ad dialog: a dimmed mask fills the window and centers a bordered panel. The panel
 * holds a close button row, an image frame and a row with attribution text, all sized by scaling a
 * design size to the screen. createDialog wires listeners into the controller. The image loader
 * listener replaces the wait cover (alt text over a spinner) with the loaded still image or
 * looping animation. A tap on the image or on the wait cover lays a "Connecting ..." cover over
 * the frame. The click result listener then either removes that cover or, two seconds after a
 * failure, turns it into a failure notice. Spinners are eight-frame rotating line animations, and
 * the close and attribution images are bitmaps drawn on a canvas.
 */
package jp.maru.mrd;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * AdDialogを生成するヘルパークラス.
 *
 *
 */
class AdDialogBuilder {
    protected final static int DEBUG = 0;
	private final static String TM_MARK_TEXT = "\u2122";

	final static int kWRAP_CONTENT = LinearLayout.LayoutParams.WRAP_CONTENT;
	final static int kMATCH_PARENT = LinearLayout.LayoutParams.FILL_PARENT;

	/**
	 * Receives the outcome of a tap on the dialog image. coverInfo and buttonParent must both be
	 * set before it is registered, as createDialog does, because both callbacks read them. Each
	 * callback goes through post on the frame, so the view changes run on the UI thread whatever
	 * thread calls it.
	 */
	static class DialogClickAgentResultListenerImpl implements SpotLoader.DialogClickAgentResultListener {
        CoverInfo coverInfo;
        ViewGroup buttonParent;

		public void didReceiveResult() {
            buttonParent.post(new RemoveCoverRunnable(this));
		}

		public void didFailToLoad() {
            // The 2000 ms delay keeps "Connecting ..." on screen for two seconds before the
            // failure text replaces it.
            buttonParent.postDelayed(new ConnectFailedRunnable(this), 2000);
		}
	}

	// clears the "Connecting ..." cover once the second click has been answered
	static class RemoveCoverRunnable implements Runnable {
		final DialogClickAgentResultListenerImpl listener;

		RemoveCoverRunnable(DialogClickAgentResultListenerImpl listener) {
			this.listener = listener;
		}

		/**
		 * Runs on the UI thread, just before the dialog is dismissed and the jump URL opens.
		 */
		public void run() {
			this.listener.buttonParent.removeView(this.listener.coverInfo.layout);
		}
	}

	// keeps the cover after the click gave no landing URL: stops its spinner and shows the failure
	static class ConnectFailedRunnable implements Runnable {
		final DialogClickAgentResultListenerImpl listener;

		ConnectFailedRunnable(DialogClickAgentResultListenerImpl listener) {
			this.listener = listener;
		}

		/**
		 * Runs on the UI thread. The cover stays on top, so the image takes no more taps; the dialog
		 * is closed with its close button or the mask.
		 */
		@SuppressWarnings("deprecation")
		public void run() {
			CoverInfo coverInfo = this.listener.coverInfo;
			coverInfo.activityIndicator.setBackgroundDrawable(null);
			coverInfo.textView.setText("Could not connect.");
			coverInfo.layout.setOnClickListener(new FailedCoverClickListener(this));
		}
	}

	// logs clicks on the cover layout after the store failed to open
	static class FailedCoverClickListener
		implements View.OnClickListener
	{
		final ConnectFailedRunnable failureRunnable;

		FailedCoverClickListener(ConnectFailedRunnable runnable)
		{
			this.failureRunnable = runnable;
		}

		public void onClick(View view)
		{
			if (Config.LOG_LEVEL_ > 0)
				Log.v("mrd", "coverInfo.layout clicked:" + this.failureRunnable.listener.coverInfo.layout);
		}
	}

	/**
	 * Receives the loaded dialog image. contentView, coverInfoForWaitImage and controller must all
	 * be set before registration, which createDialog does in that order.
	 */
	static class DialogImageLoaderResultListenerImpl implements SpotLoader.DialogImageLoaderResultListener {
		ImageView contentView;
		CoverInfo coverInfoForWaitImage;
        SpotLoader controller;

		public void didReceiveResult(DialogImageContent content) {
            // With no content or no frames, only the spinner is dropped. The wait cover with its
            // alt text stays over the frame and still passes taps to the image click listener.
            if (content==null || content.getImageCount() < 1) {
                coverInfoForWaitImage.activityIndicator.setBackgroundDrawable(null);
                return;
            }
			// Two or more frames become a looping AnimationDrawable timed by the content's delays;
			// a single frame is shown as a plain bitmap.
			if (content.getImageCount() > 1) {
				AnimationDrawable animation = _makeAnimationDrawable(content,controller.getActivity());
				contentView.setImageDrawable(animation);
				animation.setOneShot(false);
				// The start is queued through the view, so it runs on the UI thread after this
				// callback has returned.
				contentView.post(new StartAnimationRunnable(this, animation));
			} else {
				Bitmap bitmap = content.getImageAt(0);
				contentView.setImageBitmap(bitmap);
			}
			// The image only becomes tappable now; createDialog leaves it unclickable until
			// content arrives.
			contentView.setClickable(true);
			ViewGroup parent = (ViewGroup)contentView.getParent();
			// The parent is the image frame; removing the wait cover uncovers the image that lies
			// beneath it.
			parent.removeView(coverInfoForWaitImage.layout);
		}
	}

	// starts the dialog image's animation once its view is attached
	static class StartAnimationRunnable implements Runnable {
		final DialogImageLoaderResultListenerImpl listener;
		final AnimationDrawable animation;

		StartAnimationRunnable(DialogImageLoaderResultListenerImpl listener, AnimationDrawable animation) {
			this.listener = listener;
			this.animation = animation;
		}

		public void run() {
			this.animation.start();
		}
	}

	/**
	 * Lays a spinner over "Connecting ..." text across the whole image frame and stores the new
	 * views in coverInfo, replacing any earlier ones. It reads the frame's current width and
	 * height, so it must run after layout, as it does from a tap. Example: a 628 by 524 frame
	 * gives half = 262, an indicator 262 wide and 262 high, and a text row 628 by 262 below it.
	 */
	static void makeCoverForFrame(final FrameLayout imageFrame,CoverInfo coverInfo) {
		Context activity = imageFrame.getContext();
		final LinearLayout coverLayout = new LinearLayout(activity);
		coverLayout.setBackgroundColor(getBaseBackgroundColor());
		coverLayout.setOrientation(LinearLayout.VERTICAL);
		
		// activity indicator
		View activityIndicator = new View(activity);
		final AnimationDrawable indicatorAnim = _makeIndicatorAnimation(Color.WHITE);
		activityIndicator.setBackgroundDrawable(indicatorAnim);
		// The spinner's start is queued through its view so it runs on the UI thread once this
		// method is done.
		activityIndicator.post(new Runnable(){
			public void run() {
				indicatorAnim.start();
			}
		});
		int indicatorSize = imageFrame.getWidth();
		int half = imageFrame.getHeight() / 2;
		if (indicatorSize > half) indicatorSize = half;
		LinearLayout.LayoutParams indicatorParams =
			new LinearLayout.LayoutParams(indicatorSize,half);
		indicatorParams.gravity = Gravity.CENTER_HORIZONTAL;
		coverLayout.addView(activityIndicator,indicatorParams);
		
		coverInfo.textView = new TextView(activity);
		coverInfo.textView.setText("Connecting ...");
		coverInfo.textView.setTextColor(Color.WHITE);
		coverInfo.textView.setGravity(Gravity.CENTER);
		indicatorParams = new LinearLayout.LayoutParams(imageFrame.getWidth(),imageFrame.getHeight() /2);
		indicatorParams.gravity = Gravity.CENTER_HORIZONTAL;
		coverLayout.addView(coverInfo.textView,indicatorParams);

		// Being clickable, the cover takes every tap, so the image under it cannot be clicked
		// again while the cover is shown.
		coverLayout.setClickable(true);
		coverInfo.layout = coverLayout;
		coverInfo.activityIndicator = activityIndicator;
		imageFrame.addView(coverLayout);
	}

	/**
	 * Builds the cover shown until the image loads: a text row a quarter of the image height tall
	 * on top, with a spinner below. Its size comes from the passed image size, since the frame has
	 * not been laid out yet. Example: 628 by 524 gives text 628 by 131 and an indicator 262 by
	 * 262. Taps go to clickListener, and the caller must add the returned layout to the frame.
	 */
	static LinearLayout makeCoverForWaitImage(final FrameLayout imageFrame,int imageWidth,int imageHeight,
	        CoverInfo coverInfo,String text,View.OnClickListener clickListener) {
		Context activity = imageFrame.getContext();
		LinearLayout coverLayout = new LinearLayout(activity);
		coverLayout.setBackgroundColor(getBaseBackgroundColor());
		coverLayout.setOrientation(LinearLayout.VERTICAL);
		coverLayout.setGravity(Gravity.TOP);
		
		// activity indicator
		View activityIndicator = new View(activity);
		final AnimationDrawable indicatorAnim = _makeIndicatorAnimation(Color.WHITE);
		activityIndicator.setBackgroundDrawable(indicatorAnim);
		activityIndicator.post(new Runnable(){
			public void run() {
				indicatorAnim.start();
			}
		});
		int indicatorSize = imageHeight / 2;
		if (imageWidth < indicatorSize) indicatorSize = imageWidth;
		LinearLayout.LayoutParams indicatorParams =
			new LinearLayout.LayoutParams(indicatorSize,imageHeight / 2);
		indicatorParams.gravity = Gravity.CENTER_HORIZONTAL;
		
		coverInfo.textView = new TextView(activity);
		coverInfo.textView.setText(text);
		coverInfo.textView.setTextColor(Color.WHITE);
		coverInfo.textView.setGravity(Gravity.TOP | Gravity.LEFT);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(imageWidth,imageHeight /4);
		textParams.gravity = Gravity.CENTER_HORIZONTAL;
		coverLayout.addView(coverInfo.textView,textParams);
		
		coverLayout.addView(activityIndicator,indicatorParams);

		coverLayout.setClickable(true);
		coverLayout.setOnClickListener(clickListener);
		coverInfo.layout = coverLayout;
		coverInfo.activityIndicator = activityIndicator;
		return coverLayout;
	}

	/**
	 * Eight frames of 100 ms each make one full turn every 800 ms, repeated forever. Each frame
	 * draws a single line one 45 degree step further on, in the given color with a round-joined
	 * stroke 40 units wide.
	 */
	private static AnimationDrawable _makeIndicatorAnimation(int indicatorColor) {
		AnimationDrawable animation = new AnimationDrawable();
		int numFrames = 8;
		for(int i=0;i<numFrames;++i) {
			float offset = i / (float)numFrames;
			Shape shape = makeLineShape(offset);
			ShapeDrawable activityIndicatorShape = new ShapeDrawable(shape);
			Paint p = activityIndicatorShape.getPaint();
			p.setColor(indicatorColor);
			p.setStrokeWidth(40);
			p.setStyle(Style.STROKE);
			p.setStrokeJoin(Join.ROUND);
			animation.addFrame(activityIndicatorShape, 100);
		}
		animation.setOneShot(false);
		return animation;
	}

	/**
	 * Draws one spoke inside a 1000 by 1000 box centered at (500, 500), from radius 270 in to
	 * radius 81; PathShape scales the box to the view. Example: offset 0.25 gives an angle of
	 * pi/2, so the line runs from (500, 770) to (500, 581), straight below the center in screen
	 * coordinates.
	 */
	private static Shape makeLineShape(float offset) {
		Path p = new Path();
		float base = 500;
		float edge = 270;
		double rad = offset * 2.0 * Math.PI;
		float sin = edge * (float)Math.sin(rad);
		float cos = edge * (float)Math.cos(rad);
		p.moveTo(base + cos, base + sin);
		p.lineTo(base + cos * 0.3f, base + sin * 0.3f);
		Shape shape = new PathShape(p,2 * base,2 * base);
		return shape;
	}

	/**
	 * Picks the fullscreen translucent theme only when the host window has FLAG_FULLSCREEN set, so
	 * the dialog's status bar state follows the activity's.
	 */
	Dialog createDialogBase(Activity activity) {
		int theme = android.R.style.Theme_Translucent_NoTitleBar;
		boolean isFullScreen = (activity.getWindow().getAttributes().flags &
		        WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
		if (isFullScreen) theme = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
		Dialog dialog = new Dialog(activity,theme);
		return dialog;
	}

	/**
	 * The mask fills the window width in the half-transparent mask color and centers the panel;
	 * createDialog makes a tap on it close the dialog.
	 */
	LinearLayout makeOuterLayout(Activity activity) {
		LinearLayout outerLayout = new LinearLayout(activity);
		outerLayout.setGravity(Gravity.CENTER);
		outerLayout.setBackgroundColor(getMaskColor());		
		outerLayout.setLayoutParams(new LinearLayout.LayoutParams(
				kMATCH_PARENT,kWRAP_CONTENT));
		return outerLayout;
	}

	/**
	 * A 2 px stroke in borderColor is layered over a fill. With two or more colors the fill is a
	 * fixed grey diagonal gradient and the array values are ignored. With one color it is a flat
	 * fill, and an empty array throws.
	 */
	Drawable borderedBackgroundShape(int[] colors,int borderColor) {
		ShapeDrawable shape = new ShapeDrawable();
		Paint p = shape.getPaint();
		p.setColor(borderColor);
		p.setStrokeWidth(2);
		p.setStyle(Style.STROKE);

		Drawable drawable;
		if (colors.length >= 2) {
			ShapeDrawable.ShaderFactory fshader = new ShapeDrawable.ShaderFactory() {
				@Override
				public Shader resize(int width, int height)
				{
					// Example: for a 680 by 659 panel, diff is about 149.8, so the gradient runs
					// from about (102, 741) to (578, -82), beyond the bottom-left and top-right
					// corners.
					final double rate = 1.732;
					double temp = (width - height / rate) / 2.0;
					float diff = (float) temp;
					LinearGradient linear = new LinearGradient(
							diff - diff / 4 - 10, height + diff / 4 * (float) rate + 17,
							width - diff + diff / 4 + 10, -diff / 4 * (float) rate - 17,
							new int[] { 0xFFCCCCCC, 0xFFFFFFFF, 0xFFEEEEEE, 0xFFBBBBBB },
							new float[] { 0, 0.4f, 0.6f, 1 }, Shader.TileMode.CLAMP);
					return linear;
				} };

			PaintDrawable gradientShape = new PaintDrawable();
			gradientShape.setShape(new RectShape());
			gradientShape.setShaderFactory(fshader);
			drawable = new LayerDrawable(new Drawable[] {gradientShape, shape });
		} else {
			Drawable fillDrawable = new PaintDrawable(colors[0]);
			drawable = new LayerDrawable(new Drawable[] { fillDrawable,shape });
		}
		return drawable;
	}

	static int getBaseBackgroundColor()
	{
		return 0xFF150000;
	}

	static int getMaskColor()
	{
		return 0x88000000;
	}

	/**
	 * Fills a new DisplayMetrics from the activity's default display; createDialog takes the pixel
	 * sizes and density from it.
	 */
	static DisplayMetrics displayMetricsForActivity(Activity activity)
	{
		Display d = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics;
		metrics = new DisplayMetrics();
		d.getMetrics(metrics);
		return metrics;
	}

	/**
	 * Adds one BitmapDrawable per frame in order, each shown for its getDelayAt value in
	 * milliseconds; the caller sets whether it loops.
	 */
	private static AnimationDrawable _makeAnimationDrawable(DialogImageContent content,Activity context) {
		AnimationDrawable animation = new AnimationDrawable();
		Resources res = context.getResources();
		int imageCount = content.getImageCount();
		for(int i=0;i<imageCount;++i) {
			Bitmap bitmap = content.getImageAt(i);
			int delay = content.getDelayAt(i);
			Drawable d = new BitmapDrawable(res,bitmap);
			animation.addFrame(d, delay);
		}
		return animation;
	}
	
	static String getTitleOfCloseButton()
	{
		return "Close";
	}
	
	/**
	 * Builds the full view tree and registers its listeners with the controller, but does not show
	 * the dialog.
	 */
	Dialog createDialog(final SpotLoader controller,SpotContent content) {
		final Activity activity = controller.getActivity();
		Dialog dialog = createDialogBase(activity);
		LinearLayout outerLayout = makeOuterLayout(activity);
		DisplayMetrics metrics = displayMetricsForActivity(activity);
		// The margin is 10 dp: 20 dp in total comes off the width and 30 dp off the height.
		int screenMargin = 10;
		int innerWidth = metrics.widthPixels - (int)(screenMargin * 2 * metrics.density);
		int innerHeight = metrics.heightPixels - (int)(screenMargin * 3 * metrics.density);
		int designWidth = 324;
		int designHeight = 314;
		float scaleByWidth = ((float)innerWidth) / designWidth;
		float scaleByHeight = ((float)innerHeight) / designHeight;
		float scale;
		// The 324 by 314 design is fitted by the smaller ratio. Example: landscape 1280 by 720 at
		// density 2 leaves 1240 by 660, with ratios 3.83 and 2.10, so the height ratio wins.
		// Example: a 1600 by 2560 tablet at density 2 leaves 1560 by 2500, where the width ratio
		// 4.81 wins. Since 800 dp is over 500, another 60 dp is taken off, giving 1440 / 324 =
		// 4.44.
		if (scaleByWidth >= scaleByHeight) {
			scale =  scaleByHeight;
		} else {
			if(metrics.widthPixels / metrics.density > 500) {
				scale = ((float)(innerWidth-(int)(60 * metrics.density))) / designWidth;
			} else {
				scale =  scaleByWidth;
			}
		}
		int dialogWidth = (int)(designWidth * scale);
		int dialogHeight = (int)(designHeight * scale);
		int margin = (int)(2 * scale);
		// image size snapped to whole dp
		int imageWidth   = (int)((int)((int)(300 * scale) / metrics.density) * metrics.density);
		int imageHeight  = (int)((int)((int)(250 * scale) / metrics.density) * metrics.density);
		int buttonHeight = (int)(32 * scale);
		
		LinearLayout.LayoutParams params;
		RelativeLayout.LayoutParams relParams;
		
		LinearLayout dialogLayout = new LinearLayout(activity);
		dialogLayout.setOrientation(LinearLayout.VERTICAL);
		int[] colors = {Color.WHITE,Color.WHITE};
		Drawable bgDrawable = controller.getDialogBackgroundImage();
		if (bgDrawable==null) {
			bgDrawable = borderedBackgroundShape(colors, Color.WHITE);
		}
		dialogLayout.setBackgroundDrawable(bgDrawable);
		// Clickable, so taps on the panel are consumed and do not reach the mask's close listener.
		dialogLayout.setClickable(true);
		params = new LinearLayout.LayoutParams(dialogWidth,dialogHeight);
		dialogLayout.setLayoutParams(params);
		dialogLayout.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
		
		RelativeLayout closeButtonContainerLayout = new RelativeLayout(activity);
		closeButtonContainerLayout.setLayoutParams(new LinearLayout.LayoutParams(kMATCH_PARENT,buttonHeight));

		// close button
		View.OnClickListener closeClickListener = new View.OnClickListener() {
			// The controller does the closing; it gets the dialog, the tapped view and the spot
			// currently being touched.
			public void onClick(View v) {
				controller.dialogCloseButtonWasClicked(dialog,v,controller.getActiveDialogTouchedSpot());
			}
		};
		ImageView closeButton = new ImageView(activity);
		int internalMargin = margin;
		// Example: at scale 2.1, buttonHeight is 67 and margin is 4, so the close button is 59
		// high and 118 wide.
		relParams = new RelativeLayout.LayoutParams(
				(buttonHeight-internalMargin*2)*2, buttonHeight-internalMargin*2);
		relParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		relParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		relParams.rightMargin = internalMargin;
		relParams.bottomMargin = internalMargin;
		closeButton.setLayoutParams(relParams);
		Drawable closeButtonDrawable = controller.getDialogCloseButtonImage();
		// With no supplied image, a bitmap of exactly the layout size is drawn.
		if (closeButtonDrawable==null) {
			closeButton.setImageBitmap(_makeCloseButtonBitmap(relParams.width,relParams.height,metrics));
		} else {
			closeButton.setImageDrawable(closeButtonDrawable);
		}
		closeButton.setOnClickListener(closeClickListener);
		
		// A tap on the mask around the panel acts like the close button.
		outerLayout.setOnClickListener(closeClickListener);
		outerLayout.setClickable(true);
		
		FrameLayout imageFrame = new FrameLayout(activity);

		// One CoverInfo serves every tap on this dialog; each makeCoverForFrame call overwrites
		// its fields with the new cover's views.
		final CoverInfo coverInfo = new CoverInfo();
		DialogClickAgentResultListenerImpl clickResultListener = new DialogClickAgentResultListenerImpl();
		clickResultListener.coverInfo = coverInfo;
		clickResultListener.buttonParent = imageFrame;
		CoverInfo coverInfoForWaitImage = new CoverInfo();
		// The cover is built before the result listener is registered and the click reported, so
		// coverInfo already holds its views when either result callback reads them.
		View.OnClickListener imageClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				AdDialogBuilder.makeCoverForFrame(imageFrame,coverInfo);
				controller.setDialogClickAgentResultListenr(clickResultListener);
				controller.dialogImageWasClicked(dialog,v,controller.getActiveDialogTouchedSpot());
			}
		};

		// main ImageView
		ImageView imageView = new ImageView(activity);
		imageView.setOnClickListener(imageClickListener);
		FrameLayout.LayoutParams frameParams =
			new FrameLayout.LayoutParams(imageWidth,imageHeight);
		frameParams.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
		imageView.setLayoutParams(frameParams);
		// Set after setOnClickListener, which makes a view clickable, so the image ignores taps
		// until the loader listener turns them back on.
		imageView.setClickable(false);

		// layouts
		imageFrame.setLayoutParams(new LinearLayout.LayoutParams(imageWidth,imageHeight));
		
        // optout button
		RelativeLayout optoutButtonLayout = new RelativeLayout(activity);
		optoutButtonLayout.setLayoutParams(new LinearLayout.LayoutParams(kMATCH_PARENT,buttonHeight));
		View.OnClickListener optoutClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				controller.openOptoutInfoPage();
			}
		};
		ImageView optoutButton = new ImageView(activity);
		int oHeight = (int)(12 * scale);
		// The link's width is a fixed 100 dp, while its height (12 design units) follows the
		// scale.
		relParams = new RelativeLayout.LayoutParams((int)(100 * metrics.density),oHeight);
		relParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		relParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		relParams.leftMargin = margin * 3;
		relParams.bottomMargin = 0;
		optoutButton.setLayoutParams(relParams);
		optoutButton.setImageBitmap(_makeOptoutLinkButtonBitmap((int)(100 * metrics.density),oHeight, metrics));
		optoutButton.setOnClickListener(optoutClickListener);
		
		
		// assembling hierarchy
		dialog.setContentView(outerLayout);
		outerLayout.addView(dialogLayout);
			dialogLayout.addView(closeButtonContainerLayout);
				closeButtonContainerLayout.addView(closeButton);
			dialogLayout.addView(imageFrame);
				imageFrame.addView(imageView);

				DialogImageLoaderResultListenerImpl imgResultListener = new DialogImageLoaderResultListenerImpl();
				imgResultListener.contentView = imageView;
	
				// waitImage
				makeCoverForWaitImage(
						imageFrame,
						imageWidth,
						imageHeight,
						coverInfoForWaitImage,
						content.getExpandAltText(),
						imageClickListener);
	
				imgResultListener.coverInfoForWaitImage = coverInfoForWaitImage;
				imgResultListener.controller = controller;
				// Registered only after the wait cover exists, because the callback removes
				// coverInfoForWaitImage.layout.
				controller.setDialogImageLoaderResultListener(imgResultListener);
				// FrameLayout stacks children in the order they are added, so the wait cover lies
				// on top of the image.
				imageFrame.addView(coverInfoForWaitImage.layout);
			dialogLayout.addView(optoutButtonLayout);
				optoutButtonLayout.addView(optoutButton);
		
		return dialog;
	}

	/**
	 * Holds the views of one cover so later callbacks can change its text, drop its spinner or
	 * remove it from the frame.
	 */
	static class CoverInfo {
		ViewGroup layout;
		TextView textView;
		View activityIndicator;
		Button dlButton;
	}

	/**
	 * Draws a rounded rectangle whose corner radius is 16 percent of the height, floored (59
	 * becomes 9), with a translucent light blue fill. The close title is centered on it in 11 dp
	 * text with its baseline at 65 percent of the height. A faint 1 dp black outline is drawn
	 * last, over the fill's edge.
	 */
	private static Bitmap _makeCloseButtonBitmap(
			final int width,final int height,DisplayMetrics metrics)
	{
		Bitmap	bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);

		canvas.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
		
		Path path = new Path();
		path.reset();
		RectF	rect = new RectF(0,0,width,height);
		path.addRoundRect(rect,
				(float)Math.floor(rect.height()*(0.16f)), (float)Math.floor(rect.height()*(0.16f)), Path.Direction.CW);
		float gradientAlpha = 0.8f;
		paint.setARGB(204, 163, 196, 239);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawPath(path, paint);

		// text
		paint.setARGB((int)(gradientAlpha*255), (int)(0.2*255),(int)(0.2*255),(int)(0.2*255));
		paint.setTextAlign(Paint.Align.CENTER);
		float fontSize = 11.0f;
		paint.setTextSize(fontSize*metrics.density);
		float baselinePoint = height*0.65f;
		String title = getTitleOfCloseButton();
		canvas.drawText(title, width / 2.0f, baselinePoint, paint);

		paint.setARGB(51, 0, 0, 0);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1.0f*metrics.density);

		canvas.drawPath(path, paint);
		return bmp;
	}

	/**
	 * Draws the attribution text left-aligned at x 0 in 9 dp type, with its baseline at 80 percent
	 * of the height, on a transparent bitmap; text wider than the bitmap is cut off at its edge.
	 */
	private static Bitmap _makeOptoutLinkButtonBitmap(
			final int width,final int height,DisplayMetrics metrics)
	{
		Bitmap bmp = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		
		canvas.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
		
		paint.setARGB((int)(0.8f*255),(int)(0.2*255),(int)(0.2*255),(int)(0.2*255));
		paint.setTextAlign(Paint.Align.LEFT);
		float fontSize = 9.0f;
		paint.setTextSize(fontSize*metrics.density);
		float baselineY = height*0.8f;
		canvas.drawText("Ads by Asta™",0,baselineY,paint);

		return bmp;
	}
}
