// Stand-in for the host platform's parameters of one report query (filter values and language).
package kd.bos.entity.report;

import java.io.Serializable;

import kd.bos.lang.Lang;

public class ReportQueryParam implements Serializable {
	private static final long serialVersionUID = 1L;

	private FilterInfo filter = new FilterInfo();
	private Lang mulLang;

	public FilterInfo getFilter() {
		return filter;
	}

	public void setFilter(FilterInfo filter) {
		this.filter = filter;
	}

	public Lang getMulLang() {
		return mulLang;
	}

	public void setMulLang(Lang mulLang) {
		this.mulLang = mulLang;
	}
}
