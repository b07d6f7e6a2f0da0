/*
 * Holds shared timeline settings: the refresh interval and two preference keys.
 */
package com.baidu.diting.timeline;

public class Constants {
	/**
	 * 2 × 60 × 60 × 1000 = 7,200,000 ms, two hours.
	 */
	public static final long UPDATE_INTERVAL_MILLIS = 2 * 60 * 60 * 1000;
    public static final String UPDATE_TIME_KEY = "update_timeline_time";
    public static final String TUTORIAL_SHOWED_KEY = "timeline_tutorial_showed";
}
