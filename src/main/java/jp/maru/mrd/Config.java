package jp.maru.mrd;

/**
 * Build settings of the SDK.
 */
class Config {
	/**
	 * Verbosity of the "mrd" log: 0 is quiet (release), 1 logs loading and clicks, 2 adds every
	 * touch event, 3 adds every XML parse event of the banner list.
	 */
	static final int LOG_LEVEL_ = 0;
}
