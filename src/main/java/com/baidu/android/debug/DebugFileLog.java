package com.baidu.android.debug;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.baidu.android.common.utils.IOUtils;
import com.baidu.android.storage.IStorage;
import com.baidu.android.storage.StorageFactory;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

/**
 * <p>
 * 
 * <p>
 * Description:
 * 
 * <p>
 * A simple file logger that writes to the SD card, k-rolling files are
 * supported.
 * 
 */
public class DebugFileLog {

	private static final String TAG = "FileLog";
	private static final String LOG_PREFIX = "log_";

	/** k-rolling log file size (approximate 250K) */
	private static final long ROLL_OVER_SIZE = 250 * 1000L;
	/**
	 * A new file index is chosen only when the newest file is over 500 000 bytes at open time;
	 * ROLL_OVER_SIZE only decides how often that check runs.
	 */
	private static final long MAX_FILE_SIZE = 500 * 1000L; // 500K
	private static final int MSG_OPEN_FILE = 1;
	private static final int MSG_WRITE_LOG = 2;
	private static DebugFileLog instance;
	private SimpleFormatter formatter = new SimpleFormatter();
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd_HH-mm-ss");
	private File logFile = null;
	private HandlerThread thread = null;
	private Handler handler = null;
	private PrintWriter writer = null;
	private FileOutputStream outputStream = null;
	/**
	 * Counts characters appended since the last size check, not bytes on disk.
	 */
	private long logCounter;// 日志计数，用来判断数据量是否已经满足翻转的要求
	private IStorage storage;

	protected boolean ready;

	private DebugFileLog() {
		// Empty by design
	}

	/**
	 * Get the singleton instance.
	 * 
	 * @return The singleton instance.
	 */
	public static DebugFileLog getInstance() {
		if (instance == null) {
			instance = new DebugFileLog();
		}
		return instance;
	}

	/**
	 * Initialize the logger.
	 * <p>
	 * This method will initialize the base file and start a working thread.
	 */
	public synchronized void start(Context context, String app_id) {
		StopWatch watch = new StopWatch();
		watch.getElapsedTime();

		if (thread == null) {

			this.storage = StorageFactory.getStorage(context, app_id);

			// Logging thread, run at background priority.
			thread = new HandlerThread("FileLogThread", Process.THREAD_PRIORITY_BACKGROUND);
			thread.start();

			// File opening and all writes run on this one looper thread, so writer and logFile are
			// only touched there after start.
			handler = new Handler(thread.getLooper()) {
				@Override
				public void handleMessage(Message msg) {
					try {
						super.handleMessage(msg);
						switch (msg.what) {
						case MSG_OPEN_FILE:
							openLogFile();
							break;
						case MSG_WRITE_LOG:
							DebugFileLog.LogItem entry = (DebugFileLog.LogItem) msg.obj;
							String data;
							if (entry.payload instanceof Throwable) {
								data = formatter.format(entry.timeMillis, entry.level, entry.tag, formatThrowable((Throwable) entry.payload));
							} else {
								data = formatter.format(entry.timeMillis, entry.level,
										entry.tag, entry.payload);
							}
							Log.d(TAG, data);
							writer.append(data);
							writer.flush();

							// Checks run every ~250 000 chars. A file at 499 000 bytes at one
							// check is kept and grows about 250 000 more before the next check
							// moves on to a new index.
							logCounter += data.length();
							if (logCounter > ROLL_OVER_SIZE) {
								logCounter = 0;
								Log.d(TAG, "Check Size: mLogCounter:" + logCounter);
								handler.sendEmptyMessage(MSG_OPEN_FILE);
							}
							break;
						}
					} catch (IOException e) {
						e.printStackTrace();
						IOUtils.closeQuietly(writer);
						ready = false;
					}
				}
			};
			// The first open is queued, so ready stays false until it runs and entries logged
			// before then are dropped.
			handler.sendEmptyMessage(MSG_OPEN_FILE);
		}

		watch.getLapTime();
		watch.stop();
	}

	/**
	 * Entries are dropped, not buffered, while the logger is not ready.
	 */
	private void enqueue(Level level, String tag, Object payload) {
		if (isReady()) {
			LogItem item = new LogItem(level, System.currentTimeMillis(), tag, payload);
			handler.obtainMessage(MSG_WRITE_LOG, 0, 0, item).sendToTarget();
		}
	}

	/**
	 * Needs storage, which only start() sets. The file name has one-second resolution and the
	 * stream does not append, so two crashes in the same second share one file and the later
	 * overwrites it.
	 */
	private void writeCrashLog(String tag, Throwable ex) {
		String msg = formatter.format(System.currentTimeMillis(), Level.ERROR, tag, formatThrowable(ex));
		PrintWriter pw = null;
		try {
			File crash = storage.getFile("crash/" + dateFormat.format(new Date()) + ".txt", true);
			pw = new PrintWriter(new FileOutputStream(crash));
			pw.append(" ------------------  ");
			pw.append(msg);
		} catch (Exception ex1) {
			ex1.printStackTrace();
		} finally {
			IOUtils.closeQuietly(pw);
		}
	}

	/**
	 * Print a info log entry to the log level category INFO.
	 * 
	 * @param tag
	 *            an identifying tag
	 * @param payload
	 *            data
	 */
	public static void info(String tag, Object payload) {
		getInstance().enqueue(Level.INFO, tag, payload);
	}

	/**
	 * Print a info log entry to the log level category DEBUG.
	 * 
	 * @param tag
	 *            an identifying tag
	 * @param payload
	 *            data
	 */
	public static void debug(String tag, Object payload) {
		getInstance().enqueue(Level.DEBUG, tag, payload);
	}

	/**
	 * Print a info log entry to the log level category ERROR.
	 * 
	 * @param tag
	 *            an identifying tag
	 * @param payload
	 *            data
	 */
	public static void error(String tag, Object payload) {
		getInstance().enqueue(Level.ERROR, tag, payload);
	}

	/**
	 * Write a crash report with level ERROR to its own file in the crash folder.
	 * 
	 * @param tag
	 *            an identifying tag
	 * @param ex
	 *            the crash cause
	 */
	public static void logCrash(String tag, Throwable ex) {
		getInstance().writeCrashLog(tag, ex);
	}

	/**
	 * True when the file logger is ready to accept logging data.
	 * 
	 * @return boolean
	 */
	public boolean isReady() {
		return ready;
	}

	private void openLogFile() throws IOException {
		File file = resolveLogFile();
		// Cleared first so that a failed or missing file leaves the logger off.
		ready = false;
		if (file != null) {
			if (!file.exists()) {
				if (!file.createNewFile()) {
					Log.e(TAG, "Unable to create new log file");
				}
			}

			// Append mode, so reopening the current file continues it rather than truncating.
			FileOutputStream fos = new FileOutputStream(file, true);

			if (fos != null) {
				IOUtils.closeQuietly(writer);
				writer = new PrintWriter(fos);
				outputStream = fos;
				ready = true;
			} else {
				Log.e(TAG, "Failed to create the log file (no stream)");
			}
		}
	}

	/**
	 * Files are named log_.N.log, where N is the index between the first and second dots.
	 */
	private File resolveLogFile() throws IOException {
		File dir = storage.getFile("logs/", false);
		if (!dir.exists()) {
			dir.getParentFile().mkdirs();
		}

		File[] files = dir.listFiles(new FileFilter() {
			public boolean accept(File pathname) {
				return pathname.getName().startsWith(LOG_PREFIX);
			}
		});

		if (files != null && files.length > 0) {
			Arrays.sort(files, FILE_NAME_COMPARATOR);
			// The last name in string order is taken as the current file.
			File last = files[files.length - 1];
			long size = getFileSize(last);

			if (size > MAX_FILE_SIZE) {
				// For "log_.3.log" the split gives ["log_", "3", "log"], so index is 3 and the
				// next file is "log_.4.log".
				int index = Integer.parseInt(last.getName().split("\\.")[1]);
				logFile = storage.getFile("logs/" + LOG_PREFIX + "." + (index + 1) + ".log", true);
			} else {
				logFile = last;
			}
		} else {
			logFile = storage.getFile("logs/" + LOG_PREFIX + "." + 0 + ".log", true);
			if (logFile == null) {
				Log.e(TAG, "Unable to open log file from " + "external storage");
			}
		}
		return logFile;
	}

	/**
	 * Walks the cause chain and appends each throwable's full trace. The leading newline starts
	 * the traces below the header line.
	 */
	private String formatThrowable(Throwable e) {
		// use a fresh builder each time, so we don't have stale chars
		StringBuilder builder = new StringBuilder();
		builder.append("\n");
		while (e != null) {
			String trace = Log.getStackTraceString(e);
			builder.append(trace).append("\n");
			e = e.getCause();
		}
		return builder.toString();
	}

	/**
	 * Returns 0 when the file is missing or cannot be read. The size comes from available() on a
	 * fresh stream.
	 */
	private static long getFileSize(File file) {
		long size = 0;
		FileInputStream fis = null;
		try {
			if (file.exists()) {
				fis = new FileInputStream(file);
				size = fis.available();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(fis);
		}
		return size;
	}

	private static Comparator<File> FILE_NAME_COMPARATOR = new Comparator<File>() {
		@Override
		public int compare(File lhs, File rhs) {
			return compareByName(lhs, rhs);
		}

		public int compareByName(File f1, File f2) {
			// Plain string order of file names.
			return f1.getName().compareTo(f2.getName());
		}
	};

	/**
	 * A holder object for log items.
	 */
	public static class LogItem {
		Level level;
		long timeMillis;
		String tag;
		Object payload;

		public LogItem(Level level, long timeMillis, String tag, Object payload) {
			this.level = level;
			this.timeMillis = timeMillis;
			this.tag = tag;
			this.payload = payload;
		}
	}
}
