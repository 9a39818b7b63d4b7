package jp.maru.mrd;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Decodes a whole GIF (87a or 89a) into its frames. Each frame is a separate bitmap of the full
 * logical screen, already composited over the frames before it as their disposal methods say.
 */
class GifDecoder {
	static final int STATUS_OK = 0;
	static final int STATUS_FORMAT_ERROR = 1;
	static final int STATUS_OPEN_ERROR = 2;

	private static final int _MAX_STACK_SIZE = 4096;

	private final ArrayList<Bitmap> _frames = new ArrayList<Bitmap>();
	private final ArrayList<Integer> _delays = new ArrayList<Integer>();
	/**
	 * 0 repeats forever; 1 when the file has no NETSCAPE2.0 loop block.
	 */
	private int _loopCount = 1;

	private byte[] _data;
	private int _pos;
	private int _width;
	private int _height;
	private int[] _globalTable;
	private int[] _canvas;

	// graphic control extension of the next image
	private int _dispose = 0;
	private boolean _transparency = false;
	private int _transIndex = 0;
	private int _delay = 0;

	/**
	 * Reads and decodes the whole stream, then closes it. Answers STATUS_OK when at least one frame
	 * was decoded; a file cut short after complete frames keeps those frames.
	 */
	int read(InputStream is) {
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[8192];
			int n;
			while ((n = is.read(chunk)) != -1)
				buffer.write(chunk, 0, n);
			_data = buffer.toByteArray();
		} catch (IOException e) {
			return STATUS_OPEN_ERROR;
		} finally {
			try {
				is.close();
			} catch (IOException ignore) {
			}
		}
		try {
			_readContents();
		} catch (RuntimeException e) {
			// truncated or malformed data: keep the frames read so far
		}
		return _frames.isEmpty() ? STATUS_FORMAT_ERROR : STATUS_OK;
	}

	int getFrameCount() {
		return _frames.size();
	}

	Bitmap getFrame(int n) {
		return _frames.get(n);
	}

	/**
	 * The frame's delay in ms.
	 */
	int getDelay(int n) {
		return _delays.get(n);
	}

	int getLoopCount() {
		return _loopCount;
	}

	private void _readContents() {
		String id = new String(_data, 0, 6, java.nio.charset.StandardCharsets.US_ASCII);
		if (! id.startsWith("GIF"))
			return;
		_pos = 6;
		_width = _readShort();
		_height = _readShort();
		int packed = _readByte();
		_pos += 2; // background colour index, pixel aspect ratio
		if ((packed & 0x80) != 0)
			_globalTable = _readColorTable(2 << (packed & 7));
		_canvas = new int[_width * _height];
		while (true) {
			int code = _readByte();
			if (code == 0x2C) {
				_readImage();
			} else if (code == 0x21) {
				int label = _readByte();
				if (label == 0xF9) {
					_readGraphicControl();
				} else if (label == 0xFF) {
					_readApplication();
				} else {
					_skipBlocks();
				}
			} else {
				// 0x3B ends the file; anything else is not GIF data
				return;
			}
		}
	}

	private void _readGraphicControl() {
		_readByte(); // block size
		int packed = _readByte();
		_dispose = (packed >> 2) & 7;
		_transparency = (packed & 1) != 0;
		_delay = _readShort() * 10;
		_transIndex = _readByte();
		_skipBlocks();
	}

	private void _readApplication() {
		int size = _readByte();
		String app = new String(_data, _pos, size, java.nio.charset.StandardCharsets.US_ASCII);
		_pos += size;
		if (app.equals("NETSCAPE2.0")) {
			int blockSize;
			while ((blockSize = _readByte()) > 0) {
				int start = _pos;
				if (_readByte() == 1)
					_loopCount = _readShort();
				_pos = start + blockSize;
			}
		} else {
			_skipBlocks();
		}
	}

	private void _readImage() {
		int ix = _readShort();
		int iy = _readShort();
		int iw = _readShort();
		int ih = _readShort();
		int packed = _readByte();
		boolean interlace = (packed & 0x40) != 0;
		int[] table = _globalTable;
		if ((packed & 0x80) != 0)
			table = _readColorTable(2 << (packed & 7));
		if (table == null)
			throw new IllegalStateException("no colour table");

		byte[] pixels = _decodeImageData(iw * ih);
		// Disposal 3 restores what was under this frame once the next frame comes.
		int[] saved = _dispose == 3 ? _canvas.clone() : null;

		int pass = 1;
		int inc = 8;
		int iline = 0;
		for (int i = 0; i < ih; i++) {
			int line = i;
			if (interlace) {
				if (iline >= ih) {
					pass++;
					switch (pass) {
					case 2: iline = 4; break;
					case 3: iline = 2; inc = 4; break;
					case 4: iline = 1; inc = 2; break;
					default: break;
					}
				}
				line = iline;
				iline += inc;
			}
			int y = iy + line;
			if (y >= _height)
				continue;
			for (int x = 0; x < iw && ix + x < _width; x++) {
				int index = pixels[i * iw + x] & 0xFF;
				if (_transparency && index == _transIndex)
					continue;
				_canvas[y * _width + ix + x] = index < table.length ? table[index] : 0;
			}
		}
		_frames.add(Bitmap.createBitmap(_canvas, _width, _height, Bitmap.Config.ARGB_8888));
		_delays.add(_delay);

		// prepare the canvas for the next frame
		if (_dispose == 2) {
			for (int y = iy; y < iy + ih && y < _height; y++)
				for (int x = ix; x < ix + iw && x < _width; x++)
					_canvas[y * _width + x] = 0;
		} else if (saved != null) {
			_canvas = saved;
		}
		_dispose = 0;
		_transparency = false;
		_delay = 0;
	}

	/**
	 * LZW-decodes the image's data sub-blocks into npix colour indices; missing pixels stay 0.
	 */
	private byte[] _decodeImageData(int npix) {
		byte[] pixels = new byte[npix];
		int minCodeSize = _readByte();
		int clear = 1 << minCodeSize;
		int endOfInfo = clear + 1;
		int available = clear + 2;
		int codeSize = minCodeSize + 1;
		int codeMask = (1 << codeSize) - 1;
		int oldCode = -1;
		int first = 0;
		short[] prefix = new short[_MAX_STACK_SIZE];
		byte[] suffix = new byte[_MAX_STACK_SIZE];
		byte[] stack = new byte[_MAX_STACK_SIZE + 1];
		for (int code = 0; code < clear; code++)
			suffix[code] = (byte)code;

		int datum = 0;
		int bits = 0;
		int count = 0;
		int pi = 0;
		boolean ended = false;
		while (true) {
			if (count == 0) {
				count = _readByte();
				if (count == 0)
					break; // block terminator
			}
			datum |= _readByte() << bits;
			bits += 8;
			count--;
			while (! ended && bits >= codeSize) {
				int code = datum & codeMask;
				datum >>= codeSize;
				bits -= codeSize;
				if (code == clear) {
					codeSize = minCodeSize + 1;
					codeMask = (1 << codeSize) - 1;
					available = clear + 2;
					oldCode = -1;
					continue;
				}
				if (code == endOfInfo || code > available) {
					ended = true;
					break;
				}
				if (oldCode == -1) {
					if (pi < npix)
						pixels[pi++] = suffix[code];
					oldCode = code;
					first = code;
					continue;
				}
				int inCode = code;
				int top = 0;
				if (code == available) {
					stack[top++] = (byte)first;
					code = oldCode;
				}
				while (code >= clear) {
					stack[top++] = suffix[code];
					code = prefix[code];
				}
				first = suffix[code] & 0xFF;
				stack[top++] = (byte)first;
				while (top > 0 && pi < npix)
					pixels[pi++] = stack[--top];
				if (available < _MAX_STACK_SIZE) {
					prefix[available] = (short)oldCode;
					suffix[available] = (byte)first;
					available++;
					if ((available & codeMask) == 0 && available < _MAX_STACK_SIZE) {
						codeSize++;
						codeMask += available;
					}
				}
				oldCode = inCode;
			}
		}
		return pixels;
	}

	private int[] _readColorTable(int ncolors) {
		int[] table = new int[ncolors];
		for (int i = 0; i < ncolors; i++) {
			int r = _readByte();
			int g = _readByte();
			int b = _readByte();
			table[i] = 0xFF000000 | (r << 16) | (g << 8) | b;
		}
		return table;
	}

	private void _skipBlocks() {
		int size;
		while ((size = _readByte()) > 0)
			_pos += size;
	}

	private int _readByte() {
		if (_pos >= _data.length)
			throw new IllegalStateException("unexpected end of GIF data");
		return _data[_pos++] & 0xFF;
	}

	private int _readShort() {
		return _readByte() | (_readByte() << 8);
	}
}
