/*
 * A form controller whose data loading only calls the view's updateView. Its extra close overload
 * first hands a value back to the parent page and then closes.
 */
package kd.bos.mvc.kwc.v1.view;

import kd.bos.form.IFormView;
import kd.bos.mvc.form.FormController;

public class KWCController extends FormController {

    public KWCController(IFormView view) {
        super(view);
    }


    @Override
    public void loadData() {
        view.updateView();
    }

    @Override
    public void close() {
        super.close();
    }

    public void close(Object returnData) {
        // The return data is handed to the parent before the base close runs.
        view.returnDataToParent(returnData);
        super.close();
    }
}
