package com.baidu.diting.yellowpage.entity.v2;

import com.baidu.diting.yellowpage.entity.YCategorySubItemEntity;

/**
 * A sub-category of the index (subCategories): name, url, type.
 */
public class YCategoryEntityV2 extends YCategorySubItemEntity {
}
