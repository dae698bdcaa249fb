/*
 * Decides whether pages opened from a page go to the main view's tiled tabs. Tile mode is on when
 * the main view was opened with the custom parameter enableTileMenu=true; a page other than the
 * main view that opens a form in a new tab then gets a tile, up to 100 pages under the main view's
 * root.
 */
package kd.bos.mvc.form;

import java.util.List;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.mvc.cache.RootPageCache;

public class TileTabUtil {

	private static final String ENABLE_TILE_MENU = "enableTileMenu";
	private static final int MAX_TILE_TABS = 100;

	private IFormView mainView;
	private String pageId;

	public TileTabUtil(IFormView mainView, String pageId) {
		this.mainView = mainView;
		this.pageId = pageId;
	}

	public boolean enableTileMenu() {
		return mainView != null && mainView.getFormShowParameter() != null
				&& "true".equals(String.valueOf(mainView.getFormShowParameter().getCustomParam(ENABLE_TILE_MENU)));
	}

	public boolean isOverMaxTileTabs() {
		List<String> pageIds = RootPageCache.getPageIds(mainView.getFormShowParameter().getRootPageId());
		return pageIds != null && pageIds.size() >= MAX_TILE_TABS;
	}

	/**
	 * A new-tab page opened from a page other than the main view itself.
	 */
	public boolean isTileTab(FormShowParameter param) {
		return enableTileMenu() && !mainView.getPageId().equals(pageId)
				&& param.getOpenStyle().getShowType() == ShowType.NewTabPage;
	}
}
