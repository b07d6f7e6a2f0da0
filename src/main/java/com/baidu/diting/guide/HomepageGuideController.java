/*
 * Holds only a nested three-value State enum.
 */
package com.baidu.diting.guide;

public class HomepageGuideController {

    enum State {
        UNINIT,
        RERADY,
        BUSY;
    }
}
