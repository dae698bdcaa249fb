// Stand-in for the host platform's contract of pages that feed analysis (Qing) pages.
package kd.bos.entity.qing;

public interface IQingDataProvider {
	QingMeta getMeta(String pageId);

	QingData getData(String pageId, int startRow, int limit);
}
