// Stand-in for the host platform's report result that is loaded batch by batch as the grid pages on.
package kd.bos.entity.report;

import java.io.Serializable;

import kd.bos.dataentity.Tuple;

public class ReportByBatchTaskResult extends ReportTaskResult {
	private static final long serialVersionUID = 1L;

	/** How many rows and batches are loaded so far. */
	public static class BatchLoadInfo implements Serializable {
		private static final long serialVersionUID = 1L;

		private int loadedRowCount;
		private int loadedBatchCount;
		private boolean hasNext = true;
		private int estimateTotalRowCount;

		public int getLoadedRowCount() {
			return loadedRowCount;
		}

		public int getEstimateTotalRowCount() {
			return Math.max(estimateTotalRowCount, loadedRowCount);
		}

		public void setEstimateTotalRowCount(int estimateTotalRowCount) {
			this.estimateTotalRowCount = estimateTotalRowCount;
		}
	}

	private final BatchLoadInfo batchLoadInfo = new BatchLoadInfo();

	public BatchLoadInfo getBatchLoadInfo() {
		return batchLoadInfo;
	}

	/** The next batch to load when rows start..start+limit are not all loaded yet, else 0. */
	public int needFetchMore(int start, int limit, String parentId, Integer currentSeq) {
		return batchLoadInfo.hasNext && start + limit > batchLoadInfo.loadedRowCount ? batchLoadInfo.loadedBatchCount + 1 : 0;
	}

	/** Appends a loaded batch; gives the rows added and whether more batches follow. */
	public Tuple<Integer, Boolean> addBatchData(int start, int limit, int batchIndex, String parentId, Integer currentSeq,
			ReportBatchQueryResult result) {
		getRows().addAll(result.getRows());
		batchLoadInfo.loadedRowCount += result.getRows().size();
		batchLoadInfo.loadedBatchCount = batchIndex;
		batchLoadInfo.hasNext = result.isHasNext();
		return new Tuple<>(result.getRows().size(), result.isHasNext());
	}
}
