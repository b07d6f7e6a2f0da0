/*
 * Empty marker class with no fields, so its type alone carries the meaning.
 */
package com.baidu.diting.timeline.event;

public class CallLogResetEvent {

}
