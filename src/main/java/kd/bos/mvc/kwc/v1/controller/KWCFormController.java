/*
 * Serves form show configuration through GET on the showconfig path, following the same steps as
 * the base data controller. A trace span is tagged with the inputs, the query map is copied with
 * appNumber added from the path, and the show-form operation from OperateFactory is initialized
 * with the form id and executed.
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
 * 表单显示配置控制器
 */
@RestController
@RequestMapping("/kd/{appNumber}/kwcform/{formid}")
public class KWCFormController {

    /**
     * 追踪span类型
     */
    private static final String SPAN_TYPE = "kwc";


    @GetMapping("/showconfig")
    @RequiresPermission(permitAll = true)
    public RestApiResponse getFormShowConfig(
            @PathVariable("appNumber") String appNumber,
            @PathVariable("formid") String formId,
            @RequestParam Map<String, Object> queryParams) {

        // The span name is "KWCFormController.getFormConfig", which does not match the method name
        // getFormShowConfig, so traces must be searched by this text.
        try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE, "KWCFormController.getFormConfig")) {
            span.addLocaleTag("appNumber", appNumber);
            span.addLocaleTag("formId", formId);
            span.addLocaleTag("queryParams", queryParams);
            // The put follows the copy, so the path appNumber wins over a query parameter with the
            // same name.
            Map<String,Object> requestData = new HashMap<>(queryParams);
            requestData.put("appNumber",appNumber);
            AbstractKWCOperateWebApi operateWebApi = OperateFactory.getShowFormOperate();
            operateWebApi.initialize(formId,requestData);
            return operateWebApi.execute();
        }
    }

}
