/*
 * Always returns a new DefaultGetUpdateInfoStrategy and ignores param.
 */
package com.baidu.duphone.appupdate;

class GetUpdateInfoStrategyFactory {

	public static IGetUpdateInfoStrategy createStrategy(String param){
		return new DefaultGetUpdateInfoStrategy();
		
	}
}
