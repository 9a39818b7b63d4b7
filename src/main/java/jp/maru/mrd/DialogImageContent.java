/*
 * Holds the decoded frames of a dialog image in order, with one delay per frame, plus a stored
 * loop count. AdDialogBuilder reads the count, frames and delays to show either a still image or
 * an animation with those frame durations.
 */
package jp.maru.mrd;

import android.graphics.Bitmap;

/**
 * 画像データ(Bitmap)を保持クラス.
 * 
 * 
 */

class DialogImageContent {
	final static int _GIF_ANIMATION_MAX_FRAME_COUNT = 20;
	private Bitmap[]	_images = new Bitmap[1];
	private int[]		_delays = new int[1];
	private int			_numImages = 0;
	private int			_loopCount = 0;

	protected DialogImageContent() {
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
		// Capacity grows to five more than the current count: the arrays start with room for one,
		// and the second add makes room for six. Delays are stored exactly as given.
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
}
