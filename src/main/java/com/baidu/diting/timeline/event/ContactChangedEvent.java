/*
 * Empty class with no fields or methods, usable only as a type.
 */
package com.baidu.diting.timeline.event;

public class ContactChangedEvent {

}
