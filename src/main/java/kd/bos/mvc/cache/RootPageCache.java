/*
 * Keeps records in a shared distributed cache of which pages belong to each root page and which
 * root pages belong to each session, and uses those records to release page trees or keep them
 * alive. Each key holds a hash: the session key maps root page ids to the time they were added, a
 * root's ".root." key maps its child page ids to their add time, and its ".pageid-parent." key
 * maps each child to its parent. addPageId and addPageIdWithPid write these records.
 * clearSessionPageCache walks from the session to its roots to their children, releasing each page
 * remotely and then dropping the records, while refeshChildPageCacheExpire extends the same keys
 * and each live view's own caches.
 */
package kd.bos.mvc.cache;

import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.trace.EntityTraceHint;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.FormController;
import kd.bos.mvc.form.IFormController;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * 根页面缓存信息<br/>
 * <ul>
 * <li>管理根页面相关缓存信息</li>
 * <li>根页面包含上下级页面关系</li>
 * </ul>
 **/
@SdkPublic
public class RootPageCache {

    /**页面缓存{@link kd.bos.cache.DistributeSessionlessCache DistributeSessionlessCache}*/
    private static DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
            .getDistributeSessionlessCache("form-pagecache", new DistributeCacheHAPolicy(true, true));
    
    /**
     * Used only by the clear and refresh methods, which log and swallow any exception so that one
     * failing page does not reach the caller.
     */
    private static final Log log = LogFactory.getLog(RootPageCache.class);
    
    /**根页面在缓存中的key*/
    private static final String ROOT = ".root.";
    
    /**
     * Middle segment of the per-session key acctId + ".delayclear." + global session id, whose
     * fields are the root page ids marked for delayed clearing.
     */
    private static final String DELAYCLEAR = ".delayclear.";
    
    private static final String LOG_ROOT = "rootPageId: {}";
    
    private static final String LOG_ROOT_PAGE = "rootPageId: {}, pageId: {}";
    
    /**
     * Span type shared by every trace span this class creates, so all of them group under one
     * type.
     */
    private static final String SPAN_TYPE_PAGECACHE = "pagecache";
    
    /**
     * <pre>
     * 1、rootId不存在时，将自身为root写入当前session中
     * 2、存在rootId时，将页面pageId与根页面rootId，进行id与key的转换
     * 3、如果pageId以root开头且等同于rootId（根页面本身），则不在根页面下缓存，直接缓存在session中
     * 对rootId和pageId都设置缓存有效时间
     * </pre>
     *  
     * @param String rootPageId  根页面Id
     * @param String pageId  pageId页面Id
     * */
    public static void addPageId(String rootPageId, String pageId) {
        // Key under which pageId is stored as a field; it is chosen below and also reported in the
        // trace span.
        String rootPageKey;
        // 缓存初始化的上级页面id和页面id
        if (StringUtils.isBlank(rootPageId) || pageId.startsWith("root") && rootPageId.equals(pageId)) {
            // 没有根页面或页面自身就是根页面，则放在session里面
            rootPageKey = getSessionKey();
            // A page counts as a root when there is no root id, or when it starts with "root" and
            // equals rootPageId. For example, ("", "p1") and ("root9", "root9") both land here,
            // while ("abc", "abc") fails the prefix test and goes to the else branch. The field
            // value is the current time in milliseconds as text, and the whole key gets the page
            // cache timeout.
            cache.put(rootPageKey, pageId, Long.valueOf(System.currentTimeMillis()).toString(),
                CacheKeyUtil.getPageCacheKeyTimeout());
        } else {
            // Child pages go under acctId + ".root." + rootPageId; for example, page "p2" under
            // root "r1" becomes field "p2" of key acctId + ".root.r1", the same key getPageIds
            // reads.
            rootPageKey = CacheKeyUtil.getAcctId() + ROOT + rootPageId;
            cache.put(rootPageKey, pageId, Long.valueOf(System.currentTimeMillis()).toString(),
                CacheKeyUtil.getPageCacheKeyTimeout());
        }
        
        // The span is opened and closed at once, only to carry the tags, and is created only when
        // the tracer reports realtime mode.
        if (EntityTracer.isRealtime()) {
            try (EntityTraceSpan span = EntityTracer.create(RootPageCache.SPAN_TYPE_PAGECACHE, "Root.addPageId",
                EntityTraceHint.getHintDisLinkAPM())) {
                span.addTag("cache.type", rootPageKey);
                span.addTag("rootPageId", rootPageId);
                span.addTag("pageId", pageId);
            }
        }
    }
    
    private static String getSessionKey() {
        // Session key for the current request, so a RequestContext must be bound to the calling
        // thread.
        return getSessionKey(RequestContext.get().getGlobalSessionId());
    }

    private static String getSessionKey(final String sessionId) {
        // Unlike the other keys, this one has no account prefix, so getRootPageIds(sessionId) can
        // find a session's roots from the session id alone.
        return "session." + sessionId;
    }
    
    /**
     * 添加延迟清除的pageid
     * @param rootPageId
     */
    @SdkInternal
    public static void addDelayClearPageId(String rootPageId) {
        // The key depends only on the current session, so rootPageId is a field within it, and the
        // stored value is the time of marking. Unlike addPageId, no timeout argument is passed to
        // put.
        String rootPageKey = CacheKeyUtil.getAcctId() + DELAYCLEAR + RequestContext.get().getGlobalSessionId();
        cache.put(rootPageKey, rootPageId, Long.valueOf(System.currentTimeMillis()).toString());
        if (EntityTracer.isRealtime()) {
            try (EntityTraceSpan span =
                EntityTracer.create(RootPageCache.SPAN_TYPE_PAGECACHE, "Root.addDelayClearPageId",
                    EntityTraceHint.getHintDisLinkAPM())) {
                span.addTag("cache.type", rootPageKey);
                span.addTag("rootPageId", rootPageId);
            }
        }
    }
    
    /**
     * 移除延迟清除的pageid
     * @param rootPageId
     */
    @SdkInternal
    public static void removeDelayClearPageId(String rootPageId) {
        String rootPageKey = CacheKeyUtil.getAcctId() + DELAYCLEAR + RequestContext.get().getGlobalSessionId();
        // Removes only this root's field, so the session's other delayed roots stay marked.
        cache.remove(rootPageKey, rootPageId);
        if (EntityTracer.isRealtime()) {
            try (EntityTraceSpan span =
                EntityTracer.create(RootPageCache.SPAN_TYPE_PAGECACHE, "Root.removeDelayClearPageId",
                    EntityTraceHint.getHintDisLinkAPM())) {
                span.addTag("cache.type", rootPageKey);
                span.addTag("rootPageId", rootPageId);
            }
        }
    }
    
    /**
     * 获取是否设置延迟清除
     * @param rootPageId
     * @return
     */
    public static boolean isExistDelayClearPageId(String rootPageId) {
        String rootPageKey = CacheKeyUtil.getAcctId() + DELAYCLEAR + RequestContext.get().getGlobalSessionId();
        // Only presence matters: any stored timestamp means the root is marked, and a missing
        // field or key gives null and therefore false. The key comes from the current request's
        // session, so a mark made under another session is not found.
        String value = (String) cache.get(rootPageKey, rootPageId);
        return value != null;
    }
    
    /**
     * 删除指定根页面下的某个页面pageId，
     * 若是root页面且是空的根页面（pageId = rootPageId），同时移除session中的pageId
     * @param rootPageId
     * @param pageId
     */
    @SdkInternal
    public static void removePageId(String rootPageId, String pageId) {
        // Uses the same root test as addPageId, so each pair is removed from the place where it
        // was stored.
        if (StringUtils.isBlank(rootPageId) || pageId.startsWith("root") && rootPageId.equals(pageId)) {
            // 没有根页面或页面自身就是根页面，则直接从session里面和rootPageId中清除
            String rootPageKey = getSessionKey();
            // Drops the root from the session list, then deletes both of its whole keys (the child
            // list and the child-to-parent map), so any children still listed there are forgotten
            // too.
            cache.remove(rootPageKey, pageId);
            rootPageKey = CacheKeyUtil.getAcctId() + ROOT + pageId;
            cache.remove(rootPageKey);
            rootPageKey = CacheKeyUtil.getAcctId() + PAGEID_PARENT + pageId;
            cache.remove(rootPageKey);
        } else {
            // A child is removed field by field from its root's list and parent map, leaving the
            // root's other children untouched.
            String rootPageKey = CacheKeyUtil.getAcctId() + ROOT + rootPageId;
            cache.remove(rootPageKey, pageId);
            rootPageKey = CacheKeyUtil.getAcctId() + PAGEID_PARENT + rootPageId;
            cache.remove(rootPageKey, pageId);
        }
        if (EntityTracer.isRealtime()) {
            try (EntityTraceSpan span =
                EntityTracer.create(RootPageCache.SPAN_TYPE_PAGECACHE, "Root.removePageId",
                    EntityTraceHint.getHintDisLinkAPM())) {
                span.addTag("rootPageId", rootPageId);
                span.addTag("pageId", pageId);
            }
        }
    }
    
    /**
     * 缓存子页面与父页面关系
     * @param rootPageId
     * @param parentPageId
     * @param pageId
     */
    @SdkInternal
    public static void addPageIdWithPid(String rootPageId, String parentPageId, String pageId) {
        // This span is created whether or not the tracer is in realtime mode, unlike in the other
        // methods.
        try (EntityTraceSpan span = EntityTracer.create(RootPageCache.SPAN_TYPE_PAGECACHE, "Root.addPageIdWithPid")) {
            span.addTag("rootPageId", rootPageId);
            span.addTag("parentPageId", parentPageId);
            span.addTag("pageId", pageId);
            // Skips the record when any id is blank or when the page is itself the root, so a root
            // never gets a parent entry. For example, ("r1", "p1", "p2") stores p2 -> p1, while
            // ("root1", "x", "root1") stores nothing.
            if (StringUtils.isNotBlank(rootPageId) && StringUtils.isNotBlank(parentPageId) && StringUtils.isNotBlank(pageId) && !(pageId.startsWith("root") && rootPageId.equals(pageId))) {
                String rootPageKey = CacheKeyUtil.getAcctId() + PAGEID_PARENT + rootPageId;
                // The value is the parent page id rather than a timestamp; getPageIdsWithPid
                // returns this map so a caller can rebuild the tree under the root.
                cache.put(rootPageKey, pageId, parentPageId, CacheKeyUtil.getPageCacheKeyTimeout());
            }
        }
    }
    
    /**
     * Middle segment of acctId + ".pageid-parent." + rootPageId, the hash that maps each child
     * page id under that root to its parent page id.
     */
    private static final String PAGEID_PARENT = ".pageid-parent.";
    
    /**
     * 按照指定根页面获取所有子页面pageId
     * @param String rootPageId 根页面Id
     * @return List 子页面Id集合
     * */
    public static List<String> getPageIds(String rootPageId) {
        String rootPageKey = CacheKeyUtil.getAcctId() + ROOT + rootPageId;
        // Returns the field names, which are the child page ids. The root itself is not in this
        // list, because addPageId stores it under the session key.
        return cache.getKeys(rootPageKey);
    }
    
    public static Map<String, String> getPageIdsWithPid(String rootPageId) {
        String parentPageKey = CacheKeyUtil.getAcctId() + PAGEID_PARENT + rootPageId;
        // Maps child page id to parent page id for every child recorded by addPageIdWithPid.
        return cache.getAll(parentPageKey);
    }

    /**
     * 获取当前会话中的所有根页面，包括自身
     * 
     * @return
     */
    public static List<String> getRootPageIds() {
        String rootPageKey = getSessionKey();
        // Field names of the current session key: every page added as a root, which under the
        // addPageId rule includes pages added with no root id.
        return cache.getKeys(rootPageKey);
    }
    
    /**
     * 获取指定会话中的所有根页面
     * 
     * @return
     */
    public static List<String> getRootPageIds(final String sessionId) {
        String rootPageKey = getSessionKey(sessionId);
        return cache.getKeys(rootPageKey);
    }
    
    /**
     * 清除指定会话下所有根页面的缓存
     * @param sessionId
     */
    @SdkInternal
    public static void clearSessionPageCache(final String sessionId) {
        if (EntityTracer.isRealtime()) {
            try (EntityTraceSpan span =
                EntityTracer.create(RootPageCache.SPAN_TYPE_PAGECACHE, "Root.clearSessionPageCache",
                    EntityTraceHint.getHintDisLinkAPM())) {
                span.addTag("sessionId", sessionId);
            }
        }
        // The root list is read once before clearing starts. clearRootCahe removes each root from
        // the current request's session only, so it is also removed from the given session here.
        List<String> rootPageIds = getRootPageIds(sessionId);
        for (String rootPageId : rootPageIds) {
            clearRootCahe(rootPageId);
            cache.remove(getSessionKey(sessionId), rootPageId);
        }
    }

    /**
     * 删除根页面及以下树状结构
     * @param rootPageId
     */
    @SdkInternal
    public static void clearRootCahe(String rootPageId) {
        try(EntityTraceSpan span = EntityTracer.create(RootPageCache.SPAN_TYPE_PAGECACHE, "Root.clearRootCahe",
            EntityTraceHint.getHintDisLinkAPM()) ) {
            span.addLocaleTag("rootPageId", rootPageId);
            // Children are released first and the root last, so the root's records can still be
            // read while its children are handled.
            List<String> pageIds = RootPageCache.getPageIds(rootPageId);
            // A null list is treated as having no children, so only the root itself is released.
            if (pageIds != null) {
                for (String pageId : pageIds) {
                    clearCurrentPageCache(pageId);
                }
            }
            //清除根页面自身缓存
            RootPageCache.clearCurrentPageCache(rootPageId);
            // Passing the root id as both arguments takes the root branch of removePageId, which
            // deletes the session field and both whole root keys in one call.
            RootPageCache.removePageId(rootPageId, rootPageId);
        }catch (Exception e) {
            // Any failure, such as one in a remote release, is logged and ends the rest of this
            // root's clearing without reaching the caller.
            log.error(e);
        } 
    }
    
    /**
     * 清除根页面下的所有页面，保留根页面
     * @param rootPageId
     */
    @SdkInternal
    public static void clearRootChildrenCahe(String rootPageId) {
        try(EntityTraceSpan span = EntityTracer.create(RootPageCache.SPAN_TYPE_PAGECACHE, "Root.clearRootChildrenCahe",
            EntityTraceHint.getHintDisLinkAPM()) ) {
            span.addLocaleTag("rootPageId", rootPageId);
            // Unlike clearRootCahe, each child is removed on its own from the root list and parent
            // map, and the root's session entry and keys are kept.
            List<String> pageIds = RootPageCache.getPageIds(rootPageId);
            for (String pageId : pageIds) {
                clearCurrentPageCache(pageId);
                RootPageCache.removePageId(rootPageId, pageId);
            }
        } catch (Exception e) {
            log.error(e);
        }
    }
    
    /**
     * 不关心父页面与子页面是否存在
     * @param pageId
     */
    @SdkInternal
    public static void clearPageCache(String pageId) {
        if (EntityTracer.isRealtime()) {
            try (EntityTraceSpan span =
                EntityTracer.create(RootPageCache.SPAN_TYPE_PAGECACHE, "Root.clearPageCache",
                    EntityTraceHint.getHintDisLinkAPM())) {
                span.addTag("pageId", pageId);
            }
        }
        // Marks the page for release in the current session before the view is looked up, whether
        // or not a view exists.
        SessionManager.getCurrent().addReleasePage(pageId);
        IFormView view = SessionManager.getCurrent().getView(pageId);
        if(view != null) {
            // The controller releases its data mutex first and is then released itself with a null
            // argument.
            FormController srv = (FormController) view.getService(IFormController.class);
            if(srv != null) {
                srv.releaseDataMutex();
                srv.release(null);
            }
        }
    }
    
    /**
     * 通过远程服务释放指定页面
     */
    private static void clearCurrentPageCache(String pageId) {
        if (EntityTracer.isRealtime()) {
            try (EntityTraceSpan span =
                EntityTracer.create(RootPageCache.SPAN_TYPE_PAGECACHE, "Root.clearCurrentPageCache",
                    EntityTraceHint.getHintDisLinkAPM())) {
                span.addTag("pageId", pageId);
            }
        }
        // The show parameter supplies the service app id that routes the remote call; a page with
        // no show parameter in the current session is skipped silently.
        FormShowParameter formShowParameter = SessionManager.getCurrent().getFormShowParameter(pageId);
        if (formShowParameter != null) {
            String appId = formShowParameter.getServiceAppId();
            // Calls "releaseRootChildrenPage" on "FormService" in that app, with the page id as
            // its only argument.
            DispatchServiceHelper.invokeBOSService(appId, "FormService", "releaseRootChildrenPage", new Object[] {pageId});
        }
    }

    /**
     * 刷新指定根页面及以下页面缓存有效时间
     * @param rootPageId
     */
    @SdkInternal
    public static void refeshChildPageCacheExpire(String rootPageId) {
        // Refreshes each child's view first, then the session key and the root's key; a failure on
        // one child is logged and the loop moves on.
        List<String> pageIds = getPageIds(rootPageId);
        if (pageIds != null) {
            for (String pageId : pageIds) {
                try {
                    // Views are fetched without plugins because only their caches are touched; a
                    // child with no live view is skipped.
                    IFormView view = SessionManager.getCurrent().getViewNoPlugin(pageId);
                    if (view == null) {
                        continue;
                    }
                    viewCacheExpireAfter(view);
                } catch (Exception e) {
                    log.error(e);
                }
            }
        }
        //刷新根页面Id（包括信息自身）缓存
        String rootPageKey = getSessionKey();
        // The whole session key is extended, so every root of the current session gains time, not
        // only this one.
        cache.expireAfter(rootPageKey, CacheKeyUtil.getPageCacheKeyTimeout());
        //重设根页面Id及下级缓存
        rootPageKey = CacheKeyUtil.getAcctId() + ROOT + rootPageId;
        cache.expireAfter(rootPageKey, CacheKeyUtil.getPageCacheKeyTimeout());
    }
    
    /**
     * 刷新当前页面缓存
     * @param IFormView view
     * 距上次刷新超过5秒才刷新页面缓存
     */
    @SdkInternal
    public static void viewCacheExpireAfter(IFormView view) {
        FormShowParameter showParameter = view.getFormShowParameter();
        // Milliseconds since the last refresh recorded on the show parameter. If the last refresh
        // was at 10000 and now is 13000, the value is 3000, so the page cache is not touched on
        // this call.
        long expireThreshold = System.currentTimeMillis()-showParameter.getCacheExpireTime();
        if(expireThreshold > 5000) {
            // Stores the new time first and then writes the show parameter back to the cache, so
            // the next call measures from now.
            showParameter.setCacheExpireTime(System.currentTimeMillis());
            IPageCache pageCache = view.getService(IPageCache.class);
            pageCache.expireAfter(CacheKeyUtil.getPageCacheKeyTimeout());
            view.cacheFormShowParameter();
        }
        // The data model's cache is extended on every call, outside the 5-second throttle.
        IDataModel model  = view.getService(IDataModel.class);
        //刷新当前model缓存有效时间
        model.cacheExpireAfter(CacheKeyUtil.getPageCacheKeyTimeout());
    }
    
}
