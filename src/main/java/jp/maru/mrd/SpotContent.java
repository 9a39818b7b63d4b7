/*
 * Holds an ad's text fields, key and effect flag, together with its image frames and their delays.
 * addImage forces each delay to be at least 100 ms past the previous one, so the stored delays
 * read as increasing times from the start. imageIndexForDelay uses those times to find which frame
 * is showing at a given elapsed time.
 */
package jp.maru.mrd;

import android.graphics.Bitmap;

/**
 * コンテンツデータを保持するクラス.
 * 
 * 
 */
public class SpotContent {
	final static int _GIF_ANIMATION_MAX_FRAME_COUNT = 20;
	private Bitmap[]	_images = new Bitmap[1];
	private int[]		_delays = new int[1];
	private int			_numImages = 0;
	private int			_loopCount = 0;
	
	private String _title;
	private String _expandAltText;
	private String _expandURL;
	private boolean _hasEffect;
	private String _key;

	protected SpotContent() {
	}

	protected void setTitle(String title) {
		_title = title;
	}

	public String getTitle() {
		return _title;
	}

	protected void setExpandAltText(String expandAltText) {
		_expandAltText = expandAltText;
	}

	public String getExpandAltText() {
		return _expandAltText;
	}

	protected void setExpandURL(String expandURL) {
		_expandURL = expandURL;
	}

	public String getExpandURL() {
		return _expandURL;
	}

	protected void setHasEffect(boolean hasEffect) {
		_hasEffect = hasEffect;
	}

	public boolean getHasEffect() {
		return _hasEffect;
	}

	protected void setKey(String key) {
		_key = key;
	}

	public String getKey() {
		return _key;
	}

	/**
	 * 広告画像を取得する
	 */
	public Bitmap getImage() {
		if (_numImages > 0) {
			return getImageAt(0);
		}
		return null;
	}

	public String toString() {
		return super.toString() + "{title:'" + _title + "'}";
	}
	protected void setLoopCount(int count) {
		_loopCount = count;
	}

	public int getLoopCount() {
		return _loopCount;
	}

	synchronized void addImage(Bitmap bitmap,int delay)
	{
		if(bitmap==null)	throw new IllegalArgumentException("Null was passed to addImage()");
		if (_images.length < (_numImages+1)) {
			int newSize = _numImages + 5;
			Bitmap[] temp = new Bitmap[newSize];
			System.arraycopy(_images, 0, temp, 0, _numImages);
			_images = temp;
			
			int[] tempDelay = new int[newSize];
			System.arraycopy(_delays, 0, tempDelay, 0, _numImages);
			_delays = tempDelay;
		}
		_images[_numImages] = bitmap;
		// Example: delays given as 0, 50 and 300 are stored as 100, 200 and 300.
		if(_numImages > 0 ) {
			if ((delay-_delays[_numImages-1]) < 100) {
				// avoid too short delay
				delay = _delays[_numImages-1] + 100;
			}
		} else {
			if(delay < 100) delay = 100;
		}
		_delays[_numImages] = delay;
		++ _numImages;
	}

	public int getImageCount() {
		return _numImages;
	}

	public Bitmap getImageAt(int idx)
	{
		if (idx >= _numImages || idx < 0)
		{
			throw new IndexOutOfBoundsException("wrong index:" + idx);
		}
		return _images[idx];
	}

	public int getDelayAt(int idx)
	{
		if (idx >= _numImages || idx < 0)
		{
			throw new IndexOutOfBoundsException("wrong index:" + idx);
		}
		return _delays[idx];
	}

	/**
	 * Only the first 20 frames count, and the last counted delay is the loop length, which is
	 * never below 100 and so never zero. Example with delays 100, 200 and 300: a delay of 750 is 2
	 * loops plus 150, giving index 1; with loop count 1 the same delay returns the last index, 2.
	 * With no images, reading the last delay throws.
	 */
	public int imageIndexForDelay(int delay)
	{
		int lastFrameIndex = _numImages-1;
		if (_numImages > _GIF_ANIMATION_MAX_FRAME_COUNT) {
			lastFrameIndex = _GIF_ANIMATION_MAX_FRAME_COUNT-1;
		}
		int totalDelays = _delays[lastFrameIndex];
		int loops = delay / totalDelays;
		int lastDelay = totalDelays * loops;

		if (loops > _loopCount && _loopCount > 0) {
			return lastFrameIndex;
		}

		int d = delay - lastDelay;
		for(int i=0;i<=lastFrameIndex;++i) {
			if(d<_delays[i]) {
				return i;
			}
		}

		return lastFrameIndex;
	}
}
