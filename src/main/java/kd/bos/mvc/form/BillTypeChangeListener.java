/*
 * Reacts to changes of a bill-type field on a bill view. Before the change, it refuses a real
 * bill-type switch unless the bill is being newly added. After the change, it reloads the data
 * model for the new bill type and refreshes the view. beforePropertyChanged uses isChanged to
 * ignore assignments that keep the same value, so only a real switch can raise the error.
 */
package kd.bos.mvc.form;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.IBillView;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.LayoutControlInfo;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.IDataModelChangeListener;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BillTypeProp;
import kd.bos.exception.KDBizException;
import kd.bos.mvc.bill.BillTypeApHelper;

public class BillTypeChangeListener implements IDataModelChangeListener {

    private IBillView view;

    /**
     * Package-private; the listener keeps this view and uses it for show parameters, the model and
     * the refresh.
     */
    BillTypeChangeListener(IBillView view) {
        this.view = view;
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // In bill-type layout mode the reload always happens; otherwise a custom show parameter
        // can turn it off. Only the first change entry's new value is used, and a cleared bill
        // type (null) leaves the model untouched.
        if (LayoutControlInfo.isBillTypeLayout()) {
            if (e.getProperty() instanceof BillTypeProp) {
                DynamicObject billTypeObj = (DynamicObject) e.getChangeSet()[0].getNewValue();
                if (billTypeObj != null) {
                    BillTypeApHelper.reloadDataModelByBillType(billTypeObj, view);
                    view.updateView();
                }
            }
        } else {
            // A missing parameter counts as true, so reloading is the default and only an explicit
            // false disables it.
            boolean isReloadDataModel = view.getFormShowParameter().getCustomParam("BillTypeChangeReloadDataModel") == null ? true :
                    (boolean) view.getFormShowParameter().getCustomParam("BillTypeChangeReloadDataModel");
            if (e.getProperty() instanceof BillTypeProp && isReloadDataModel) {
                DynamicObject billTypeObj = (DynamicObject) e.getChangeSet()[0].getNewValue();
                if (billTypeObj != null) {
                    BillTypeApHelper.reloadDataModelByBillType(billTypeObj, view, false);
                    view.updateView();
                }
            }
        }
    }

    @Override
    public void beforePropertyChanged(PropertyChangedArgs e) {
        if (e.getProperty() instanceof BillTypeProp && isChanged(e.getChangeSet())) {
            BillShowParameter showParameter = (BillShowParameter) view.getFormShowParameter();
            // Only the context variable set to Boolean.TRUE allows a switch outside the add-new
            // status; any other value, including absence, keeps the restriction.
            if (showParameter.getBillStatus() != BillOperationStatus.ADDNEW
                    && !Boolean.TRUE.equals(view.getModel().getContextVariable("IGNORE_RELOADDATAMODEL"))) {
                throw new KDBizException(ResManager.loadKDString("只能在单据状态为新增的时候，修改单据类型", "BillTypeChangeListener_0", "bos-form-mvc", new Object[0]));
            }
        }
    }

    /**
     * Returns true as soon as any entry really changes: one side null, different classes, or
     * unequal values whose primary keys (for DynamicObject) or string forms also differ. Example:
     * two distinct, unequal DynamicObject instances that both have pk 100 do not count as a
     * change. A null or empty array, or entries with both values null, give false.
     */
    private boolean isChanged(ChangeData[] changeDatas) {
        if (changeDatas != null && changeDatas.length != 0) {
            int length = changeDatas.length;
            for (int i = 0; i < length; ++i) {
                ChangeData changeData = changeDatas[i];
                Object oldValue = changeData.getOldValue();
                Object newValue = changeData.getNewValue();
                if (oldValue != null || newValue != null) {
                    if (oldValue != null && newValue != null && oldValue.getClass() == newValue.getClass()) {
                        if (!oldValue.equals(newValue)) {
                            Object oldPk = oldValue instanceof DynamicObject ? ((DynamicObject) oldValue).getPkValue() : oldValue.toString();
                            Object newPk = newValue instanceof DynamicObject ? ((DynamicObject) newValue).getPkValue() : newValue.toString();
                            if (!oldPk.equals(newPk)) {
                                return true;
                            }
                        }
                    } else {
                        return true;
                    }
                }
            }

            return false;
        } else {
            return false;
        }
    }
}
