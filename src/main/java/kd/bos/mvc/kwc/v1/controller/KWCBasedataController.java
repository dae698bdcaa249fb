/*
 * Serves two GET endpoints under an app and form path, returning lookup data and favorite data
 * from operations supplied by OperateFactory. Each handler opens a trace span and tags it with the
 * path values and the query map. It then copies the query map, adds appNumber, and calls
 * initialize with the form id and that map before execute. The execute response is returned
 * unchanged, and try-with-resources closes the span even when execute throws.
 */
package kd.bos.mvc.kwc.v1.controller;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.kwc.v1.annotation.GetMapping;
import kd.bos.kwc.v1.annotation.PathVariable;
import kd.bos.kwc.v1.annotation.RequestMapping;
import kd.bos.kwc.v1.annotation.RequestParam;
import kd.bos.kwc.v1.annotation.RequiresPermission;
import kd.bos.kwc.v1.annotation.RestController;
import kd.bos.mvc.kwc.v1.operation.AbstractKWCOperateWebApi;
import kd.bos.mvc.kwc.v1.operation.OperateFactory;
import kd.bos.open.v3.common.http.RestApiResponse;

/**
 *  基础资料控制器
 */
@RestController
@RequestMapping("/kd/{appNumber}/kwcform/{formid}")
public class KWCBasedataController {
    /**
     * 追踪span类型
     */
    private static final String SPAN_TYPE = "kwc";



    /**
     * 加载基础资料数据
     */
    @GetMapping("/lookupdatas")
    @RequiresPermission(permitAll = true)
    public RestApiResponse getLookUpData(
            @PathVariable("appNumber") String appNumber,
            @PathVariable("formid") String formId,
            @RequestParam Map<String, Object> queryParams) {
        try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE, "KWCFormController.getLookUpData")) {

            span.addLocaleTag("appNumber", appNumber);
            span.addLocaleTag("formId", formId);
            span.addLocaleTag("queryParams", queryParams);
            // Copying into a new HashMap keeps the appNumber insert out of the bound query map,
            // and because put runs after the copy, a query key named appNumber is replaced by the
            // path value.
            Map<String,Object> requestData = new HashMap<>(queryParams);
            requestData.put("appNumber",appNumber);
            AbstractKWCOperateWebApi operateWebApi = OperateFactory.getLoadLookUpDatas();
            // initialize runs before execute so the operation already holds the form id and
            // request data when it executes.
            operateWebApi.initialize(formId,requestData);
            return operateWebApi.execute();
        }
    }

    /**
     * 加载常用信息
     */
    @GetMapping("/favoritedatas")
    @RequiresPermission(permitAll = true)
    public RestApiResponse getUserFavoriteDatas(
            @PathVariable("appNumber") String appNumber,
            @PathVariable("formid") String formId,
            @RequestParam Map<String, Object> queryParams) {
        try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE, "KWCFormController.getUserFavoriteDatas")) {

            span.addLocaleTag("appNumber", appNumber);
            span.addLocaleTag("formId", formId);
            span.addLocaleTag("queryParams", queryParams);
            Map<String,Object> requestData = new HashMap<>(queryParams);
            requestData.put("appNumber",appNumber);
            // Same steps as the lookup handler; only the factory method differs.
            AbstractKWCOperateWebApi operateWebApi = OperateFactory.getLoadFavoriteDatas();
            operateWebApi.initialize(formId,requestData);
            return operateWebApi.execute();
        }
    }
}
