package com.baidu.diting.guide;

/**
 * Declares no fields or methods, so its instances hold no state.
 */
public class HomepageGuideController {

}
