package com.baidu.android.debug;

import java.text.SimpleDateFormat;

/**
 * <p>Class SimpleFormatter.java
 * 
 * <p>Description: Formats log messages as simple and as small as possible,
 * optimized for file logging.
 */
final class SimpleFormatter {

	public static final String SEPARATOR = "-";
	private static final int INITIAL_CAPACITY = 256;
	private static final SimpleDateFormat TIME_FORMAT;
	/** Thread safer, recycled buffer to build strings */
	StringBuffer buffer = new StringBuffer(INITIAL_CAPACITY);

	static {
		TIME_FORMAT = new SimpleDateFormat("yy/MM/dd HH:mm:ss");
	}

	private String separator;

	public SimpleFormatter() {
		separator = SEPARATOR;
	}

	/**
	 * Format a log message as a string.
	 * 
	 * @param timeMillis
	 *            the time stamp as System.currentTimeMillis()
	 * @param level
	 *            the log level
	 * @param tag
	 *            the component or class name, optional
	 * @param payload
	 *            the log data as an object
	 * @return a string build as timeStamp:[level]<separator>[tag]<separator>payload
	 */
	public String format(long timeMillis, Level level, String tag, Object payload) {
		// The buffer is reused across calls, so it is emptied before each message.
		if (buffer.length() > 0) {
			buffer.delete(0, buffer.length()); // clear
		}
		// Output is "yy/MM/dd HH:mm:ss:[level]-[tag]-payload" plus a newline. A null level drops
		// its bracket, and a null tag or payload drops that part and its separator.
		buffer.append(TIME_FORMAT.format(timeMillis));
		buffer.append(':');

		if (level != null) {
			buffer.append('[').append(level).append(']');
		}

		if (tag != null) {
			buffer.append(separator);
			buffer.append('[').append(tag).append(']');
		}

		if (payload != null) {
			buffer.append(separator).append(payload);
		}
		buffer.append("\n");
		return buffer.toString();
	}
}
