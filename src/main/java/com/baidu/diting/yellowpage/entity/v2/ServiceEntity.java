package com.baidu.diting.yellowpage.entity.v2;

import com.baidu.diting.yellowpage.entity.YHotEntity;

/**
 * A service of the index (services): name, image, url, type.
 */
public class ServiceEntity extends YHotEntity {
}
