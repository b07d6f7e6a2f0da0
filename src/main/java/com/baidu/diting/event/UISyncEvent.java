/*
 * Container for UI sync events that carry no data, so subscribers react to the type alone.
 */
package com.baidu.diting.event;

public class UISyncEvent
{
  public static class YellowPageUISyncEvent
  {
  }
}
