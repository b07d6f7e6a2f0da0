/*
 * Chooses the dual-SIM implementation for a device from its lowercased model name. Models
 * containing "xt390" or "xt532" go to one fixed detector each, and all others try three
 * implementations in turn, keeping the first that returns non-null.
 */
package com.baidu.diting.dualsim.models;

import android.content.Context;

import com.baidu.diting.dualsim.commons.DualSimUtils;
import com.baidu.diting.dualsim.commons.Log;

/**
 * 摩托罗拉这边肯能存在多个双网通机型的情况，这里需要选择匹配程度最高的机型
 */
public class MotoPriorityDetector implements IDualDetector {

	@Override
	public ISimInterface detect(Context context, boolean force) {
		ISimInterface inter = null;
		Log.d("DaulSim", new Object[]{"MotoPriorityDetector detecting"});
		String model = DualSimUtils.getModel();
		if (model == null) {
			model = "";
		}
		model = model.toLowerCase();

		// Checks run in order, so a name containing both "xt390" and "xt532" takes the first
		// branch. A null model becomes "" and reaches the fallback chain.
		if (model.indexOf("xt390") > -1) {
			inter = new MTKDualSim().detect(context, force);
		} else if (model.indexOf("xt532") > -1) {
			inter = new KTouchDualSim().detect(context, force);
		} else {

			// 依次尝试各个摩托罗拉双卡实现，取第一个检测成功的
			inter = new MotoDualSim2().detect(context, force);

			if (inter == null) {
				inter = new MotoDualSim().detect(context, force);
			}

			if (inter == null) {
				inter = new MotoDualSim1().detect(context, force);
			}

		}

		return inter;
	}

	@Override
	public int getDetectorId() {
		return 49;
	}

}
