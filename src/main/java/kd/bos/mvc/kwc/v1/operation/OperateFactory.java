/*
 * Static factory giving a new instance per call for showing a form, loading look-up data or
 * loading favourite data.
 */
package kd.bos.mvc.kwc.v1.operation;

public class OperateFactory {

    private OperateFactory() {
    }

    public static AbstractKWCOperateWebApi getShowFormOperate() {
        return new ShowForm();
    }

    public static AbstractKWCOperateWebApi getLoadLookUpDatas() {
        return new LoadLookUpDatas();
    }

    public static AbstractKWCOperateWebApi getLoadFavoriteDatas() {
        return new LoadFavoriteDatas();
    }
}
