// Stand-in for the host platform's internationalisation service.
package kd.bos.inte.api;

import java.util.List;

public interface IInteService {
	List<EnabledLang> getMultiLangEnabledLang();

	String queryDirectionByLang(String lang);
}
