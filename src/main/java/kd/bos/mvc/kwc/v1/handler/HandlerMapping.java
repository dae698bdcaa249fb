/*
 * Maps an HTTP method plus a URL path to a registered handler, which is either a reflected
 * controller method or a ScriptMethod. Registration splits the URL on slashes, drops blank
 * segments, and extends a tree whose root holds one child per lower-cased HTTP method; each
 * segment becomes a literal, {name} or {name:regex} node, and the last node gets the
 * HandlerMethod. matchUrl walks the same tree with backtracking and returns the handler with the
 * captured path variables. The instance also keeps a load time for expiry and sets of names that
 * compareTo uses to detect changes.
 */
package kd.bos.mvc.kwc.v1.handler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;

/**
 * kwc 路径映射
 */
public final class HandlerMapping {

	/**
	 * 返回的方法参数名
	 */
	public static final String KEY_MOTHED = "mothed";
	/**
	 * 返回的路径参数名
	 */
	public static final String KEY_PATH_VARS = "pathVars";

	/**
	 * 最大层级
	 */
	private static final int MAX_LEVEL = 20;
	/**
	 * 匹配失败原因-中间路径
	 */
	private final static String FAIL_CODE_NOFIND = "child no find.";
	/**
	 * 匹配失败原因-方法为空
	 */
	private final static String FAIL_CODE_NOHANDEL = "no mothed handel.";
	/**
	 * diag类型
	 */
	private static final String SPAN_TYPE_KWC = "kwc";
	/**
	 * Span type used only by the two register methods; matching and comparison use "kwc" instead.
	 */
	private static final String SPAN_TYPE_REGIST = "kwcregist";
	/**
	 * 算法缓存时长
	 */
	private static final long CACHE_OVERTIME = 10 * 60 * 1000;

	/**
	 * 创建时间
	 */
	private long loadTime = System.currentTimeMillis();

	/**
	 * Stays null when the no-argument constructor is used, and reset() then leaves everything in
	 * place; matchUrl adds it to its trace span.
	 */
	private String account = null;

	/**
	 * 根节点
	 */
	private final UrlTreeNode root = new UrlTreeNode(null, "");
	/**
	 * 配置文件缓存key
	 */
	private Set<String> configFileNames = new HashSet<String>(32);
	/**
	 * 注解包名缓存key
	 */
	private Set<String> controllerPackageNames = new HashSet<String>(32);
	/**
	 * 注解类名缓存key
	 */
	private Set<String> controllerClassNames = new HashSet<String>(32);

	/**
	 * Builds a mapping with no account, so a later reset() will not clear it.
	 */
	public HandlerMapping() {
	}

	public HandlerMapping(String account) {
		// A non-null account is what lets reset() clear the tree and the name sets.
		this.account = account;
	}

	/**
	 * @return the account
	 */
	public String getAccount() {
		return account;
	}

	/**
	 * Lets the caller restart the expiry clock, since isOvertime measures from this value rather
	 * than from construction.
	 */
	public void setLoadTime(long loadTime) {
		this.loadTime = loadTime;
	}

	/**
	 * 是否已经超时
	 *
	 * @return
	 */
	public boolean isOvertime() {
		long currTime = System.currentTimeMillis();
		// Counts as expired only when strictly more than 600000 ms (10 minutes) have passed; at
		// exactly 600000 the compare yields 0 and the result is false.
		return Long.compare(currTime - loadTime, CACHE_OVERTIME) > 0;
	}

	/**
	 * @param fileNames the fileNames to add
	 */
	public void addConfigFileNames(Set<String> fileNames) {
		// Merges the given names into the set without replacing it, so repeated calls accumulate
		// and duplicates collapse.
		this.configFileNames.addAll(fileNames);
	}

	/**
	 * @return the fileNames
	 */
	public Set<String> getConfigFileNames() {
		// Returns a copy, so a caller can change the result without touching this mapping's set;
		// the two getters below do the same.
		return new HashSet<String>(configFileNames);
	}

	/**
	 * @param packageNames the packageNames to add
	 */
	public void addControllerPackageNames(Set<String> packageNames) {
		this.controllerPackageNames.addAll(packageNames);
	}

	/**
	 * @return the packageNames
	 */
	public Set<String> getControllerPackageNames() {
		return new HashSet<String>(controllerPackageNames);
	}

	/**
	 * @return the classNames
	 */
	public Set<String> getControllerClassNames() {
		return new HashSet<String>(controllerClassNames);
	}

	/**
	 * 获取或创建方法节点
	 *
	 * @param httpMethod HTTP方法
	 * @return 方法节点
	 */
	private UrlTreeNode getOrCreateMethodNode(String httpMethod) {
		// Lower-casing the key means "GET" and "get" share one subtree, while the node keeps the
		// name as it was first given, used in getFullPath.
		String nodeKey = httpMethod.toLowerCase(Locale.ENGLISH);
		// Method nodes live in the root's literal map, so the root has no other kinds of children.
		UrlTreeNode node = root.normalChildren.get(nodeKey);
		// matchUrl calls this too, so a request with an unseen HTTP method adds an empty method
		// node, and that node then simply yields no match.
		if (node == null) {
			node = new UrlTreeNode(null, httpMethod);
			root.normalChildren.put(nodeKey, node);
		}
		return node;
	}

	/**
	 * 重置
	 */
	public void reset() {
		if (account != null) {
			// Clearing the root's literal children drops every method subtree and with it all
			// registered handlers at once.
			root.normalChildren.clear();
			configFileNames.clear();
			controllerPackageNames.clear();
			controllerClassNames.clear();
		}
	}

	/**
	 * 注册HTTP请求方法和对应的处理方法
	 *
	 * @param url        请求路径
	 * @param httpMethod HTTP方法（如GET、POST等）
	 * @param controller 控制器实例
	 * @param methodObj  方法
	 */
	public void registerHandlerMethod(String url, String httpMethod, Object controller, Method methodObj) {

		// The span is closed by try-with-resources even if building or registering the handler
		// throws.
		try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_REGIST, controller.getClass().getSimpleName())) {

			// 注册开始
			span.addLocaleTag("httpMethod", httpMethod);
			span.addLocaleTag("url", url);
			span.addLocaleTag("controller", controller.getClass().getName());
			span.addLocaleTag("method", methodObj.getName());

			// 登记类名,用于标记注解类中单个方法变动
			String className = controller.getClass().getName();
			// The class is recorded before the tree is touched; compareTo reads only this set when
			// it reports added or removed controllers.
			controllerClassNames.add(className);

			// 创建处理方法包装类
			HandlerMethod handlerMethod = new HandlerMethod(controller, methodObj, url, httpMethod);

			// 注册到路径树
			registerUrlTree(url, httpMethod, handlerMethod);
		}
	}

	/**
	 * 注册HTTP请求方法和对应的处理方法.tScript脚本方法
	 * @param url
	 * @param httpMethod
	 * @param scriptMethod
	 */
	public void registerTScriptMethod(String url, String httpMethod, ScriptMethod scriptMethod) {

		try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_REGIST, "registerTScriptMethod")) {

			// 注册开始
			span.addLocaleTag("httpMethod", httpMethod);
			span.addLocaleTag("url", url);
			span.addLocaleTag("scriptMethod", scriptMethod);

			// 登记配置文件, 用于标记配置变动
			String configFileFullName = scriptMethod.getController().buildFullNameAndVersion();
			// The script's controller name and version are stored as one string, so a new version
			// shows up as a different entry in configFileNames.
			configFileNames.add(configFileFullName);

			// 创建处理方法包装类
			HandlerMethod handlerMethod = new HandlerMethod(scriptMethod, url, httpMethod);

			// 注册到路径树
			registerUrlTree(url, httpMethod, handlerMethod);
		}
	}

	/**
	 * 注册路径到路径树
	 *
	 * @param url
	 * @param httpMethod
	 * @param handlerMethod
	 */
	private void registerUrlTree(String url, String httpMethod, HandlerMethod handlerMethod) {
		// 拆分路径段
		String[] urlSegments = url.split("/");
		List<String> validSegments = new ArrayList<String>();
		for (String segment : urlSegments) {
			if (!StringUtils.isBlank(segment)) {
				validSegments.add(segment);
			}
		}
		// A URL made only of slashes or blanks registers nothing and returns without creating a
		// method node.
		if (validSegments.isEmpty()) {
			return;
		}

		// 从方法节点开始构建路径树
		UrlTreeNode currentNode = getOrCreateMethodNode(httpMethod);

		// 逐段构建路径树
		for (String segment : validSegments) {
			// Every node kind is keyed by the whole lower-cased segment, braces included, so
			// "{id}" and "{ID}" land on the same variable node.
			String nodeKey = segment.toLowerCase(Locale.ENGLISH);
			UrlTreeNode childNode;

			// 判断节点类型
			if (segment.startsWith("{") && segment.endsWith("}")) {
				String varName = segment.substring(1, segment.length() - 1);
				if (varName.contains(":")) {
					// The limit of 2 splits at the first colon only, so the regex may hold colons:
					// "{t:a:b}" gives name "t" and regex "a:b".
					String[] varAndRegex = varName.split(":", 2);
					childNode = new UrlTreeNode(currentNode.getFullPath(), varAndRegex[0], varAndRegex[1]);
				} else {
					childNode = new UrlTreeNode(currentNode.getFullPath(), varName, true);
				}
			} else {
				childNode = new UrlTreeNode(currentNode.getFullPath(), segment);
			}

			// 查找或创建子节点
			UrlTreeNode existingNode = findExistingChild(currentNode, nodeKey, childNode);
			if (existingNode != null) {
				childNode = existingNode;
			} else {
				currentNode.addChildNode(nodeKey, childNode);
			}

			currentNode = childNode;
		}

		// 设置处理方法
		currentNode.setHandlerMethod(handlerMethod);
	}

	/**
	 * 查找已存在的子节点
	 *
	 * @param parent    父节点
	 * @param nodeKey   节点键名
	 * @param child     新创建的节点
	 * @return 已存在的节点或null
	 */
	private UrlTreeNode findExistingChild(UrlTreeNode parent, String nodeKey, UrlTreeNode child) {
		// Looks only in the map for the new node's kind, so a literal "id" and a variable "{id}"
		// under one parent are separate children.
		if (child.getNodeType() == UrlNodeType.NORMAL) {
			return parent.getNormalChildren().get(nodeKey);
		} else if (child.getNodeType() == UrlNodeType.PATH_VAR) {
			return parent.getPathVarChildren().get(nodeKey);
		} else {
			return parent.getRegexChildren().get(nodeKey);
		}
	}

	/**
	 * 匹配HTTP请求路径获取到对应的方法
	 * @param url 请求路径
	 * @param httpMothed
	 * @return Map
	 */
	public Map<String, Object> matchUrl(String url, String httpMothed) {

		try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_KWC, "HandlerMapping.matchUrl")) {
			// 开始
			span.addLocaleTag("account", account);
			span.addLocaleTag("httpMethod", httpMothed);
			span.addLocaleTag("url", url);

			// 拆分路径
			String[] urlSegments = url.split("/");
			List<String> validSegments = new ArrayList<String>();
			for (String segment : urlSegments) {
				if (StringUtils.isNotBlank(segment)) {
					validSegments.add(segment);
				}
			}
			// A path with no non-blank segment returns an empty map, the same shape as a failed
			// match, so callers test for the KEY_MOTHED key.
			if (validSegments.isEmpty()) {
				span.addLocaleTag("return_null", "url is null.");
				return new HashMap<String, Object>(0);
			}

			// 获取方法节点 - 从根节点开始查找
			UrlTreeNode parentNode = getOrCreateMethodNode(httpMothed);

			// 递归查找路径树
			MatchResult result = matchRecursive(parentNode, validSegments, 0, new HashMap<String, String>());

			// 获取返回对象
			Map<String, Object> response = new HashMap<String, Object>(2);
			// On success the map holds exactly two entries, the HandlerMethod and a map from
			// variable name to raw segment text.
			if (result != null && result.isMatch()) {
				response.put(KEY_MOTHED, result.getNode().getHandlerMethod());
				response.put(KEY_PATH_VARS, result.getPathVars());
			}
			return response;
		}
	}

	/**
	 * 递归查找路径匹配，按优先级：普通字符串 > 正则表达式 > 路径变量
	 *
	 * @param parentNode    父节点
	 * @param segments      路径段集合
	 * @param segmentIndex  当前查找的路径段索引
	 * @param pathVars      已收集的路径变量
	 * @return 匹配结果，如果不匹配则返回null
	 */
	private MatchResult matchRecursive(UrlTreeNode parentNode, List<String> segments, int segmentIndex, Map<String, String> pathVars) {

		try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_KWC, "HandlerMapping.matchRecursive")) {
			// 开始
			span.addLocaleTag("parentNode", parentNode.getFullPath());

			// 检查是否到达路径末尾
			if (segmentIndex == segments.size()) {
				if (parentNode.getHandlerMethod() != null) {
					// 找到匹配的处理方法
					span.addLocaleTag("isMatch", true);
					// The variables are copied into the result so later changes to a branch's map
					// do not reach the caller.
					return new MatchResult(parentNode, new HashMap<String, String>(pathVars), true);
				} else {
					span.addLocaleTag("fail.message", FAIL_CODE_NOHANDEL);
					span.addLocaleTag("normalChildren()", parentNode.getNormalChildren().keySet());
					span.addLocaleTag("pathVarChildren()", parentNode.getPathVarChildren().keySet());
					span.addLocaleTag("regexChildren()", parentNode.getRegexChildren().keySet());
					return null;
				}
			}

			// 避免 StackOverflowError
			if (segmentIndex > MAX_LEVEL) {
				span.addLocaleTag("fail.message", "HandlerMapping.matchRecursive: index > " + MAX_LEVEL);
				return null;
			}

			String currentSegment = segments.get(segmentIndex);
			// Literal lookups use the lower-cased key, so "/User" finds a node registered as
			// "/user"; regex tests and captured values use the segment's original case.
			String nodeKey = currentSegment.toLowerCase(Locale.ENGLISH);

			// 标志位,是否找到节点
			boolean find = false;

			// 1. 尝试普通字符串节点（最高优先级）
			UrlTreeNode normalChild = parentNode.getNormalChildren().get(nodeKey);
			if (normalChild != null) {
				find = true;
				// A literal that matches this segment but fails deeper does not end the search;
				// control falls through to the regex and variable children, for example
				// "/user/me/x" can still reach "/user/{id}/x".
				MatchResult result = matchRecursive(normalChild, segments, segmentIndex + 1, new HashMap<String, String>(pathVars));
				if (result != null && result.isMatch()) {
					return result;
				}
			}

			// 2. 尝试正则表达式节点（中等优先级）
			for (Map.Entry<String, UrlTreeNode> entry : parentNode.getRegexChildren().entrySet()) {
				UrlTreeNode regexChild = entry.getValue();
				// Each regex must match the whole segment; regex children are tried in the map's
				// iteration order and the first one leading to a full match wins.
				if (Pattern.matches(regexChild.getRegex(), currentSegment)) {
					find = true;
					Map<String, String> newPathVars = new HashMap<String, String>(pathVars);
					// Captures under the variable name without braces, for example {id:[0-9]+}
					// with "42" stores id=42.
					newPathVars.put(regexChild.getNodeName(), currentSegment);
					MatchResult result = matchRecursive(regexChild, segments, segmentIndex + 1, newPathVars);
					if (result != null && result.isMatch()) {
						return result;
					}
				}
			}

			// 3. 尝试路径变量节点（最低优先级）
			for (Map.Entry<String, UrlTreeNode> entry : parentNode.getPathVarChildren().entrySet()) {
				// A variable child accepts any segment, so reaching this loop with any entry
				// counts as a candidate found.
				find = true;
				UrlTreeNode pathVarChild = entry.getValue();
				Map<String, String> newPathVars = new HashMap<String, String>(pathVars);
				newPathVars.put(pathVarChild.getNodeName(), currentSegment);
				MatchResult result = matchRecursive(pathVarChild, segments, segmentIndex + 1, newPathVars);
				if (result != null && result.isMatch()) {
					return result;
				}
			}

			// find only controls the trace tags: it is false when no child could take the segment,
			// as opposed to candidates that failed deeper.
			if (!find) {
				span.addLocaleTag("fail.message", FAIL_CODE_NOFIND);
				span.addLocaleTag("parentNode.getNormalChildren()", parentNode.getNormalChildren().keySet());
				span.addLocaleTag("parentNode.getPathVarChildren()", parentNode.getPathVarChildren().keySet());
				span.addLocaleTag("parentNode.getRegexChildren()", parentNode.getRegexChildren().keySet());
			}

			// 没有找到匹配的路径
			return null;
		}
	}

	/**
	 * 对象比较
	 * @param other
	 * @return -2:新增并且删除; -1:新增; 0:无变化; 1:删除;
	 */
	public int compareTo(HandlerMapping other) {

		try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_KWC, "HandlerMapping.compareTo")) {
			// 入参
			if (other == null) {
				span.addLocaleTag("other", null);
				// A null other counts as "deleted" (1), the same code as when only removals are
				// found.
				return 1;
			}

			// 删除
			Set<String> delList = new HashSet<String>(1);
			for (String className : this.controllerClassNames) {
				if (!other.controllerClassNames.contains(className)) {
					delList.add(className);
				}
			}
			// 增加
			Set<String> addList = new HashSet<String>(1);
			for (String className : other.controllerClassNames) {
				if (!this.controllerClassNames.contains(className)) {
					addList.add(className);
				}
			}
			span.addLocaleTag("delList", delList);
			span.addLocaleTag("addList", addList);

			// 返回值
			int result = 0;
			// Only class names are compared; for this {A,B} and other {B,C}, A is removed and C
			// added, giving -2.
			if (!delList.isEmpty() && !addList.isEmpty()) {
				result = -2;
			} else if (!delList.isEmpty()) {
				result = 1;
			} else if (!addList.isEmpty()) {
				result = -1;
			}
			span.addLocaleTag("result", result);
			return result;
		}
	}

	/**
	 * 处理方法包装类
	 */
	public static class HandlerMethod{
		/**
		 * 实例类
		 */
		private final Object controller;
		/**
		 * Controller 的方法
		 */
		private final Method method;
		/**
		 * 路径
		 */
		private final String url;
		/**
		 * 请求方法类型
		 */
		private final String requestMethod;

		/**
		 * 是否tScript方法
		 */
		private final boolean tsScript;

		/**
		 * tScript方法
		 */
		private final ScriptMethod scriptMethod;

		public HandlerMethod(Object controller, Method method, String url, String requestMethod) {
			this.controller = controller;
			this.method = method;
			this.url = url;
			this.requestMethod = requestMethod;
			// Marks a reflected handler; scriptMethod stays null, so callers read isTsScript() to
			// pick which fields are set.
			this.tsScript = false;
			this.scriptMethod = null;
		}

		public HandlerMethod(ScriptMethod scriptMethod, String url, String requestMethod) {
			// Script handlers have no controller or Method, and both stay null.
			this.controller = null;
			this.method = null;
			this.url = url;
			this.requestMethod = requestMethod;
			this.tsScript = true;
			this.scriptMethod = scriptMethod;
		}

		/**
		 * @return the controller
		 */
		public Object getController() {
			return controller;
		}

		/**
		 * @return the method
		 */
		public Method getMethod() {
			return method;
		}

		/**
		 * @return the url
		 */
		public String getUrl() {
			return url;
		}

		/**
		 * @return the requestMethod
		 */
		public String getRequestMethod() {
			return requestMethod;
		}

		/**
		 * @return the tsScript
		 */
		public boolean isTsScript() {
			return tsScript;
		}

		/**
		 * @return the scriptMethod
		 */
		public ScriptMethod getScriptMethod() {
			return scriptMethod;
		}
	}

	/**
	 * 路径树的节点类型
	 */
	private enum UrlNodeType {
		/**
		 * 常规字符串节点
		 */
		NORMAL,
		/**
		 * 路径变量节点，如 {id}
		 */
		PATH_VAR,
		/**
		 * 正则表达式节点，如{id:[0-9]+}
		 */
		REGEX
	}

	/**
	 * 路径树节点
	 */
	private static class UrlTreeNode {
		/**
		 * 节点名称（路径段或变量名）
		 */
		private String nodeName;

		/**
		 * 节点类型
		 */
		private UrlNodeType nodeType;

		/**
		 * 正则表达式（仅当nodeType为REGEX时有效）
		 */
		private String regex;

		/**
		 * 父路径
		 */
		private String parentPath;

		/**
		 * 普通子节点映射
		 */
		private Map<String, UrlTreeNode> normalChildren = new HashMap<String, UrlTreeNode>(4);

		/**
		 * 路径变量子节点映射
		 */
		private Map<String, UrlTreeNode> pathVarChildren = new HashMap<String, UrlTreeNode>(1);

		/**
		 * 正则表达式子节点映射
		 */
		private Map<String, UrlTreeNode> regexChildren = new HashMap<String, UrlTreeNode>(1);

		/**
		 * 处理方法
		 */
		private HandlerMethod handlerMethod;

		public UrlTreeNode(String parentPath, String nodeName) {
			this.parentPath = parentPath;
			this.nodeName = nodeName;
			// The two-argument form always builds a literal node.
			this.nodeType = UrlNodeType.NORMAL;
		}

		public UrlTreeNode(String parentPath, String nodeName, boolean isPathVar) {
			this.parentPath = parentPath;
			this.nodeName = nodeName;
			// Only the overload picks this constructor; the boolean's value is never read, so any
			// call makes a PATH_VAR node.
			this.nodeType = UrlNodeType.PATH_VAR;
		}

		public UrlTreeNode(String parentPath, String nodeName, String regex) {
			this.parentPath = parentPath;
			this.nodeName = nodeName;
			this.nodeType = UrlNodeType.REGEX;
			// regex is set only here; for the other kinds getRegex() returns null.
			this.regex = regex;
		}

		/**
		 * @return the nodeName
		 */
		public String getNodeName() {
			return nodeName;
		}

		/**
		 * @return the nodeType
		 */
		public UrlNodeType getNodeType() {
			return nodeType;
		}

		/**
		 * @return the regex
		 */
		public String getRegex() {
			return regex;
		}

		/**
		 * @return the fullPath
		 */
		public String getFullPath() {
			// Builds a slash path for traces; under method node "GET", a child "user" gives
			// "GET/user" and its {id} child gives "GET/user/{id}".
			return StringUtils.isBlank(parentPath) ? toString() : parentPath + "/" + toString();
		}

		/**
		 * 添加子节点
		 *
		 * @param nodeKey
		 * @param childNode
		 */
		public void addChildNode(String nodeKey, UrlTreeNode childNode) {
			// Picks the map by the child's kind so the matcher can try the three kinds in its
			// fixed order.
			switch (childNode.getNodeType()) {
			case NORMAL:
				this.normalChildren.put(nodeKey, childNode);
				break;
			case PATH_VAR:
				this.pathVarChildren.put(nodeKey, childNode);
				break;
			case REGEX:
				this.regexChildren.put(nodeKey, childNode);
				break;
			default:
				break;
			}
		}

		/**
		 * @return the normalChildren
		 */
		public Map<String, UrlTreeNode> getNormalChildren() {
			// Returns the live map, which the outer class reads and writes directly.
			return normalChildren;
		}

		/**
		 * @return the pathVarChildren
		 */
		public Map<String, UrlTreeNode> getPathVarChildren() {
			return this.pathVarChildren;
		}

		/**
		 * @return the regexChildren
		 */
		public Map<String, UrlTreeNode> getRegexChildren() {
			return regexChildren;
		}

		/**
		 * @param handlerMethod the handlerMethod to set
		 */
		public void setHandlerMethod(HandlerMethod handlerMethod) {
			this.handlerMethod = handlerMethod;
		}

		/**
		 * @return the handlerMethod
		 */
		public HandlerMethod getHandlerMethod() {
			return handlerMethod;
		}

		@Override
		public String toString() {
			// Rebuilds the segment as it was written at registration, braces and regex included,
			// for getFullPath.
			switch (nodeType) {
			case PATH_VAR:
				return "{" + nodeName + "}";
			case REGEX:
				return "{" + nodeName + ":" + regex + "}";
			case NORMAL:
			default:
				return nodeName;
			}
		}
	}

	/**
	 * 路径匹配结果
	 */
	private static class MatchResult {
		/**
		 * 匹配到的节点
		 */
		private final UrlTreeNode node;

		/**
		 * 路径变量Map，key是变量名，value是变量值
		 */
		private final Map<String, String> pathVars;

		/**
		 * 是否匹配成功
		 */
		private final boolean isMatch;

		/**
		 * In the shown code it is created only on success, so isMatch is always true; failure is
		 * signalled by a null result.
		 */
		public MatchResult(UrlTreeNode node, Map<String, String> pathVars, boolean isMatch) {
			this.node = node;
			this.pathVars = pathVars;
			this.isMatch = isMatch;
		}

		/**
		 * @return the node
		 */
		public UrlTreeNode getNode() {
			return node;
		}

		/**
		 * @return the pathVars
		 */
		public Map<String, String> getPathVars() {
			return pathVars;
		}

		/**
		 * @return the isMatch
		 */
		public boolean isMatch() {
			return isMatch;
		}
	}

}
