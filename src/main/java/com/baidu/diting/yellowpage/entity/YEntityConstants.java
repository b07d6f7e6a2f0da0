/*
 * String tags for three entity types, kept in one place so that any code comparing type values
 * uses the same strings.
 */
package com.baidu.diting.yellowpage.entity;

public class YEntityConstants {
	
	public static final String ENTITY_TYPE_V = "v";
	public static final String ENTITY_TYPE_POI = "poi";
	public static final String ENTITY_TYPE_DIANPING = "dianping";
	
}
