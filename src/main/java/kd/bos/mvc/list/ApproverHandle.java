/*
 * Fills the approver columns of a list page with workflow approval text. fillApproverData collects
 * the primary keys of the page rows and gathers the display types of the ApproverColumnDesc
 * columns. It then asks IWorkflowService for each key's process status list and builds one
 * pkId-to-text map per display type through getColumnData. Each map is handed to every approver
 * column of that type. Failures are logged at info level, and any column whose map was not built
 * is left unchanged.
 */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.ApproverColumnDesc;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.ServiceFactory;
import kd.bos.util.StringUtils;
import kd.bos.workflow.api.BizProcessStatus;
import kd.bos.workflow.api.IWorkflowService;

class ApproverHandle {

    public static final Log logger = LogFactory.getLog(ApproverHandle.class);


    public static void fillApproverData(DynamicObjectCollection pageData, List<AbstractColumnDesc> cols) {
        if (CollectionUtils.isEmpty(pageData)) {
            return;
        }

        // 获取当前页面所有pkid
        List<String> pkIds = new ArrayList<>(pageData.size());
        for (DynamicObject data : pageData) {
            // String.valueOf turns a null pk into the text "null", which is not empty, so it is
            // still collected.
            String pkIdStr = String.valueOf(data.getPkValue());
            if (StringUtils.isEmpty(pkIdStr)) {
                continue;
            }
            pkIds.add(pkIdStr);
        }
        if (CollectionUtils.isEmpty(pkIds)) {
            return;
        }

        // 获取当前页面所有的审批人列的显示类型
        Set<String> showApproverTypeSet = new HashSet<>(10);
        for (AbstractColumnDesc desc : cols) {
            if (desc instanceof ApproverColumnDesc) {
                showApproverTypeSet.add(((ApproverColumnDesc) desc).getShowApproverType());
            }
        }
        if (CollectionUtils.isEmpty(showApproverTypeSet)) {
            return;
        }

        // 最终的结果 showType - { pkId - value }
        Map<String, Map<String, String>> approverNumMap = new HashMap<>(10);
        try {
            // A single workflow call covers the whole page; an empty or failed result returns here
            // with no column changed.
            Map<String, List<BizProcessStatus>> allPro = getBizProcessStatus(pkIds);
            if (CollectionUtils.isEmpty(allPro)) {
                return;
            }

            for (String showtype : showApproverTypeSet) {
                Map<String, String> approverNums = getColumnData(showtype, allPro);
                if (approverNums != null && !approverNums.isEmpty()) {
                    approverNumMap.put(showtype, approverNums);
                }

            }

        } catch (Exception e) {
            // Maps built before an exception are still applied below.
            logger.info(e.getMessage());
        }
        if (CollectionUtils.isEmpty(approverNumMap)) {
            return;
        }

        // 重新注入值
        for (AbstractColumnDesc desc : cols) {
            if (desc instanceof ApproverColumnDesc) {
                Map<String, String> approverNums = approverNumMap.get(((ApproverColumnDesc) desc).getShowApproverType());
                if (CollectionUtils.isEmpty(approverNums)) {
                    continue;
                }
                ((ApproverColumnDesc) desc).setApproverNums(approverNums);
            }
        }
    }

    /**
     * 获取审批进度，等等信息
     *
     * @param pkIds 当前页面所有数据的pkid
     * @return pkid与审批状态列表的映射
     */
    private static Map<String, List<BizProcessStatus>> getBizProcessStatus(List<String> pkIds) {
        if (CollectionUtils.isEmpty(pkIds)) {
            return Collections.emptyMap();
        }

        String[] ids = new String[pkIds.size()];
        pkIds.toArray(ids);

        Map<String, List<BizProcessStatus>> allPro = new HashMap<>();
        // On failure the empty map created above is returned, which the caller treats as nothing
        // to fill.
        try {
            allPro = ServiceFactory.getService(IWorkflowService.class).getBizProcessStatus(ids);
        } catch (Exception e) {
            logger.info(e.getMessage());
        }
        return allPro;
    }

    /**
     * 根据审批人显示的不同类别 ( '1' - 显示审批人 + 审批节点), ('2' - 显示审批节点), ('3' - 显示审批人)
     */
    private static Map<String, String> getColumnData(String showType, Map<String, List<BizProcessStatus>> allPro) {
        // The map goes from pkId to display text; a key whose text comes out empty is left out.
        Map<String, String> auditorsMap = new HashMap<>(allPro.size());
        if (CollectionUtils.isEmpty(allPro)) {
            return auditorsMap;
        }
        Set<Map.Entry<String, List<BizProcessStatus>>> entrySet = allPro.entrySet();
        if (CollectionUtils.isEmpty(entrySet)) {
            return auditorsMap;
        }

        int count = 0;
        String nodeName = "";
        StringBuilder participantName = null;
        StringBuilder msg = null;

        for (Map.Entry<String, List<BizProcessStatus>> entry : entrySet) {

            if (null == entry) {
                continue;
            }

            List<BizProcessStatus> statusList = entry.getValue();

            if (CollectionUtils.isEmpty(statusList)) {
                continue;
            }

            // The counter, node name and builders are reset for each key, so each pkId's text
            // comes only from its own status list.
            count = 0;
            nodeName = "";
            participantName = new StringBuilder();
            msg = new StringBuilder();

            try {
                for (BizProcessStatus status: statusList) {

                    if (null == status) {
                        continue;
                    }

                    // Names are appended with a leading comma, and the loop stops at the third.
                    // With statuses A, B, C, D the builder holds ",A,B,C..." and the loop breaks,
                    // so D and any node name after C are never read.
                    if (StringUtils.isNotEmpty(status.getParticipantName())) {
                        participantName.append(",").append(status.getParticipantName());
                        count++;
                        if (count == 3) {
                            participantName.append("...");
                            break;
                        }
                    }

                    // The last non-empty node name read before the loop ends is the one used.
                    if (StringUtils.isNotEmpty(status.getCurrentNodeName())) {
                        nodeName = status.getCurrentNodeName();
                    }
                }

                // 根据showtype显示审批人
                if (("1".equals(showType) || "3".equals(showType)) && participantName != null && !participantName.toString().isEmpty()) {
                    // replaceFirst removes only the leading comma, so ",A,B" becomes "A,B".
                    msg.append(participantName.toString().replaceFirst(",", ""));
                    // 审批人与节点名之间用"/"分隔
                    if ("1".equals(showType)) {
                        msg.append('/');
                    }
                }
                // 根据showtype 显示节点名字
                if (("1".equals(showType) || "2".equals(showType)) && StringUtils.isNotEmpty(nodeName)) {
                    msg.append(nodeName);
                }
            } catch (Exception e) {
                // After a failure partway through an entry, the text built so far for that key is
                // still stored below.
                logger.info(e.getMessage());
            }
            if (msg != null && !msg.toString().isEmpty()) {
                auditorsMap.put(entry.getKey(), msg.toString());
            }

        }
        return auditorsMap;
    }

}
