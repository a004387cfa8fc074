/*
 * Controller with no behaviour of its own: getActivity always returns null, setBaseActivity keeps
 * nothing, and initUIHandler creates no handler.
 */
package com.prirabex.voicegames.ui.controller.pay;

import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;

public class RechargeController extends BaseController {

	public RechargeController(BaseActivity activity) {
		super(activity);
	}

	@Override
	public BaseActivity getActivity() {
		return null;
	}

	@Override
	public void setBaseActivity(BaseActivity activity) {

	}

	@Override
	public void initUIHandler() {

	}


}
