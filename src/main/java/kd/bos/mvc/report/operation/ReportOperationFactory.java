/*
 * Resolves an operation key to an IReportOperation. It looks up the key first, then the operation
 * type, and falls back to a new DefaultReportOperation, so the result is never null.
 */
package kd.bos.mvc.report.operation;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;

/**
 * 报表操作处理类工厂
 */
public class ReportOperationFactory {
    /**
     * Both registered instances are created once in the static block and returned to every caller.
     */
    private static Map<String, IReportOperation> map = new HashMap<>();
    static {
        map.put("configurereport", new ConfigureReportOperation());
        map.put("reportmultifieldsort",new ReportMultiFieldSortOperation());
    }

    private ReportOperationFactory() {
        throw new IllegalStateException("ReportOperationFactory Utility class");
    }

    public static IReportOperation getReportOperation(String operationKey) {
        return getReportOperation(operationKey, null);
    }

    /**
     * Example: key "foo" with type "configurereport" returns the shared ConfigureReportOperation,
     * while an unknown key with a blank type gets a fresh DefaultReportOperation on each call.
     */
    public static IReportOperation getReportOperation(String operationKey, String operationType) {
        IReportOperation operation = map.get(operationKey);
        if (operation == null && StringUtils.isNotBlank(operationType)) {
            operation = map.get(operationType);
        }
        if (operation == null) {
            operation = new DefaultReportOperation();
        }
        return operation;
    }

}
