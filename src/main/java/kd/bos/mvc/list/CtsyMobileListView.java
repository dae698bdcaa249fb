/*
 * Mobile list view for Ctsy lists. Most of its behaviour depends on
 * CtsyListShowParameter.isSelfTenant for the current show parameter. When that is true,
 * operations, close, the tree view and context setup go to MobileListView. Otherwise, operations
 * return an empty OperationResult, there is no tree view, the list context is not set up, and
 * close runs its own traced path. In every case, rows are never opened or returned, row checks
 * always pass, and the entity id is the empty main entity's name. createFormController plugs in
 * CtsyMobileListController.
 */
package kd.bos.mvc.list;

import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ICtsyShowParameter;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.list.CtsyListShowParameter;
import kd.bos.list.ITreeListView;
import kd.bos.mvc.form.FormController;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * BOS提供的信使列表移动端ListView
 */
@KSObject
public class CtsyMobileListView extends MobileListView {

    private static final String SPAN_TYPE_NAME = "formview";

    @Override
    protected void openBillOrReturnData() {
        //信使查看时不打开单据也不返回数据
    }

    @Override
    protected FormController createFormController() {
        return new CtsyMobileListController(this);
    }

    @Override
    public OperationResult invokeOperation(String operationKey) {
        // The cast requires the show parameter to implement ICtsyShowParameter, or a
        // ClassCastException is thrown. When the tenant is not its own, a new OperationResult is
        // returned and the operation is not run.
        if (CtsyListShowParameter.isSelfTenant((ICtsyShowParameter) this.getFormShowParameter())) {
            return super.invokeOperation(operationKey);
        } else {
            return new OperationResult();
        }
    }

    @Override
    @KSMethod
    public void close() {
        if (CtsyListShowParameter.isSelfTenant((ICtsyShowParameter) this.getFormShowParameter())) {
            super.close();
        } else {
            // When the runtime metadata has changed, onClose runs at once, with no BeforeClosed
            // event and no trace span.
            if (this.getFormShowParameter().isRuntimeMetaChanged()) {
                this.onClose();
                return;
            }

            // The span covers plugin handling. If a plugin sets cancel on the BeforeClosed event,
            // onClose is skipped.
            EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "FormView.close");
            Throwable e = null;
            try {
                BeforeClosedEvent e1 = new BeforeClosedEvent(this);
                this.getPluginProxy().fireBeforeClosed(e1);
                if (e1.isCancel()) {
                    return;
                }

                this.onClose();
            } catch (Throwable e2) {
                e = e2;
                throw e2;
            } finally {
                // If the body threw, an error from closing the span is added to the original as
                // suppressed, so the original still propagates. With no earlier error, a close
                // failure propagates by itself.
                if (span != null) {
                    if (e != null) {
                        try {
                            span.close();
                        } catch (Throwable closeError) {
                            e.addSuppressed(closeError);
                        }
                    } else {
                        span.close();
                    }
                }

            }

        }
    }
    
    @Override
    protected boolean checkSelectedRows(ListSelectedRowCollection listSelectedRowCollection) {
        // Always true, so any selection, empty ones included, is accepted.
        return true;
    }
    
    @Override
    public ITreeListView getTreeListView() {
        if (CtsyListShowParameter.isSelfTenant((ICtsyShowParameter) this.getFormShowParameter())) {
            return super.getTreeListView();
        } else {
            // Callers must cope with null when the tenant is not its own.
            return null;
        }
    }

    @Override
    protected void initialContext() {
        // When the tenant is not its own, no list context is set up at all.
        if (CtsyListShowParameter.isSelfTenant((ICtsyShowParameter) this.getFormShowParameter())) {
            super.initialContext();
        }
    }

    /**
     * 返回为无实体
     *
     * @return 实体编码
     */
    @Override
    public String getEntityId() {
        // Returns the same value whatever the show parameter names.
        return MainEntityType.Empty.getName();
    }
}
