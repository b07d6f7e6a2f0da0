package com.baidu.diting.guide;

/**
 * Declared in the order UNINIT, RERADY, BUSY, and the ordinals follow that order.
 */
enum HomepageGuideController$State {
    UNINIT,
    RERADY,
    BUSY;
}
