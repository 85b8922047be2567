package zendaria;

import zendaria.utils.Logger;

class RCConfigLicenseCallback implements zendaria.modules.License.LicenseCallback {

	@Override
	public void onValid()
	{
		Logger.log("[+]\t授权成功");
		// RCConfig.appContext must be set first. Each call runs init again and starts another
		// worker.
		RiskManager.getInstance().init(RCConfig.appContext);
	}

	@Override
	public void onInvalid()
	{
		Logger.log("[-]\t授权失败");
	}
}
