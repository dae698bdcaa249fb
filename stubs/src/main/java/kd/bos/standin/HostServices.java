// The host's plain platform services: the demo host has no product black list, extra languages, hot tips,
// developer cloud, no-code bills or parameter organisations; an attachment link is its own path.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.devportal.api.IDevService;
import kd.bos.inte.api.EnabledLang;
import kd.bos.inte.api.IInteService;
import kd.bos.mservice.attachment.DisposableUrlParam;
import kd.bos.mservice.attachment.IAttachmentService;
import kd.bos.nocode.NoCodeRuntimeService;
import kd.bos.param.service.IParameterHelperService;
import kd.bos.product.ProductSettingService;
import kd.bos.service.tips.IHotTipsService;

public class HostServices implements IInteService, ProductSettingService, IHotTipsService, IDevService,
		IAttachmentService, NoCodeRuntimeService, IParameterHelperService {
	@Override
	public List<EnabledLang> getMultiLangEnabledLang() {
		return new ArrayList<>();
	}

	/** The demo languages are all written left to right. */
	@Override
	public String queryDirectionByLang(String lang) {
		return "ltr";
	}

	@Override
	public List<String> getFormBlackList() {
		return new ArrayList<>();
	}

	@Override
	public void clearCacheInService() {
	}

	@Override
	public boolean enableHotTips() {
		return false;
	}

	@Override
	public List<Object> getHotTips(String pageId) {
		return new ArrayList<>();
	}

	@Override
	public boolean enableCdp() {
		return false;
	}

	@Override
	public String getCustomAttachmentUrl(DisposableUrlParam param) {
		return param.getPath();
	}

	@Override
	public boolean isNoCodeBill(String entityNumber) {
		return false;
	}

	@Override
	public long getParamRootOrgId() {
		return 0L;
	}
}
