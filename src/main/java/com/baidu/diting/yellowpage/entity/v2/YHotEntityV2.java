package com.baidu.diting.yellowpage.entity.v2;

import com.baidu.diting.yellowpage.entity.YHotEntity;

/**
 * A main category of the index (mainCategories): name, image, url, type.
 */
public class YHotEntityV2 extends YHotEntity {
}
