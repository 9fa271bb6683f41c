/*
 * Builds the comic server's request URLs and XML bodies and starts each request through
 * PageLoader.startLoad with an HTTP method, a numeric mode and an optional body. Only sendInit
 * uses the fixed initUrl. Every call except sendInit and sendPageRequest appends an action name to
 * baseUrl and does nothing while baseUrl is null or empty, so baseUrl must be set before them. The
 * XML bodies share one envelope: a req element whose namespace is the host, holding one cmd
 * element whose param children come from appendParam.
 */
package com.DraviVik;

public final class ServerApi {
	private static StringBuffer cache = null;
	// The system property comicserver.host points the app at another server.
	public static String host = System.getProperty("comicserver.host", "www.comicserver.example");
	/**
	 * These strings are built once when the class is initialised, so changing host afterwards does
	 * not change urlPrefix or initUrl.
	 */
	private static String urlPrefix = "http://" + host + ":";
	private static String initUrl = urlPrefix + AppSettings.serverPort + "/"
			+ "Init.action";
	private static String defaultCommand = "Default.command";
	private static String homePage = "HomePage.aspx";
	private static String sessionPath = "";
	public static String baseUrl;

	/**
	 * 注册用户
	 */
	public static final void sendRegister(PageLoader loader) {
		// The only parameter is the current time in milliseconds, sent as id.
		StringBuffer request = new StringBuffer();
		long time = System.currentTimeMillis();
		request.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		request.append("<req xmlns=\"");
		request.append(host);
		request.append("\">");
		request.append("<cmd id=\"100\" name=\"code\">");
		appendParam(request, "id", "" + time);
		request.append("</cmd>");
		request.append("</req>");
		String body = request.toString();
		if ((baseUrl != null) && (!baseUrl.equals("")))
			loader.startLoad(baseUrl + "UserRegister.action",
					"POST", 2, null, body.getBytes());
	}

	/**
	 * 初始化
	 */
	public static final void sendInit(PageLoader loader,
			String query) {
		// query is appended directly after Init.action, so it must carry its own leading
		// separator.
		String url = query == null ? initUrl : initUrl + query;
		loader.startLoad(url, "GET", 2, null, null);
	}

	/**
	 * 追加参数
	 */
	public static final void appendParam(StringBuffer buffer,
			String name, String value) {
		// Writes one param element; only the value is escaped, so the name must contain no quote
		// or angle bracket.
		buffer.append("<param name=\"");
		buffer.append(name);
		buffer.append("\">");
		buffer.append(escapeXml(value));
		buffer.append("</param>");
	}

	// 转义XML特殊字符
	private static String escapeXml(String value) {
		// A null value returns null, which StringBuffer.append writes as the text null.
		if (value == null)
			return null;
		StringBuffer escaped = new StringBuffer(value.length());
		// Only ampersand, less-than, greater-than and double quote are replaced, so a&b<c becomes
		// a&amp;b&lt;c while apostrophes pass through unchanged.
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			switch (ch) {
			case '&':
				escaped.append("&amp;");
				break;
			case '<':
				escaped.append("&lt;");
				break;
			case '>':
				escaped.append("&gt;");
				break;
			case '"':
				escaped.append("&quot;");
				break;
			default:
				escaped.append(ch);
			}
		}
		return escaped.toString();
	}

	/**
	 * 获取电子公告
	 */
	public static final void getBoard(PageLoader loader) {
		if ((baseUrl != null) && (!baseUrl.equals("")))
			loader.startLoad(baseUrl + "BoardGet.action", "GET", 1,
					null, null);
	}

	/**
	 * 登录服务器
	 */
	public static final void sendLogin(PageLoader loader,
			String ext) {
		StringBuffer request = new StringBuffer();
		request.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		request.append("<req xmlns=\"");
		request.append(host);
		request.append("\">");
		request.append("<cmd id=\"100\" name=\"update\">");
		// Each optional field is sent only when it is non-empty.
		if ((AppSettings.userId != null) && (!AppSettings.userId.equals(""))) {
			appendParam(request, "uid", AppSettings.userId);
		}
		String version = "2.6";
		if (!version.equals(""))
			appendParam(request, "ver", version);
		if ((AppSettings.platform != null)
				&& (!AppSettings.platform.equals("")))
			appendParam(request, "pfm", AppSettings.platform);
		// union is the two ids joined with no separator and is sent only when both are present.
		if ((AppSettings.unionId != null)
				&& (!AppSettings.unionId.equals(""))
				&& (AppSettings.subUnionId != null)
				&& (!AppSettings.subUnionId.equals("")))
			appendParam(request, "union", AppSettings.unionId
					+ AppSettings.subUnionId);
		if ((AppSettings.systemInfo != null)
				&& (!AppSettings.systemInfo.equals("")))
			appendParam(request, "ua", AppSettings.systemInfo);
		// size is the view area in pixels, e.g. 480 by 800 gives 384000.
		appendParam(request, "size", ""
				+ GameView.getViewWidth() * GameView.getViewHeight());

		request.append("</cmd>");
		request.append("</req>");
		String body = request.toString();
		// The user id and password are also sent URL-encoded in the query string; ext is appended
		// without encoding.
		if ((baseUrl != null) && (!baseUrl.equals("")))
			loader.startLoad(baseUrl + "UserLogin.action" + "?"
					+ "uid" + "=" + TextUtil.urlEncode(AppSettings.userId) + "&" + "pwd" + "="
					+ TextUtil.urlEncode(AppSettings.password) + "&" + "ext" + "=" + ext,
					"POST", 2, null, body.getBytes());
	}

	/**
	 * 请求页面
	 */
	public static final void sendPageRequest(PageLoader loader) {
		// Page requests reuse the loader's own reload with a null argument rather than building a
		// URL here.
		loader.reload(null);
	}

	/**
	 * 退出服务器
	 */
	public static final void sendLogout(PageLoader loader) {
		if ((baseUrl != null) && (!baseUrl.equals("")))
			loader.startLoad(baseUrl + "UserLogout.action", "GET",
					2, null, null);
	}

	/**
	 * 下载文件
	 */
	public static final void downloadFile(PageLoader loader,
			String query) {
		// query follows the action name directly and needs its own leading separator; the same
		// holds for gotoPage, updateStore and getTheme.
		if ((baseUrl != null) && (!baseUrl.equals("")))
			loader.startLoad(baseUrl + "FileDownload.action"
					+ query, "GET", 3, null, null);
	}

	/**
	 * 跳转页面
	 */
	public static final void gotoPage(PageLoader loader,
			String query) {
		if ((baseUrl != null) && (!baseUrl.equals("")))
			loader.startLoad(baseUrl + "Goto.action" + query,
					"GET", 1, null, null);
	}

	/**
	 * 更新商店
	 */
	public static final void updateStore(PageLoader loader,
			String query) {
		if ((baseUrl != null) && (!baseUrl.equals("")))
			loader.startLoad(baseUrl + "StoreUpdate.action"
					+ query, "GET", 3, null, null);
	}

	/**
	 * 获取主题
	 */
	public static final void getTheme(PageLoader loader,
			String query) {
		if ((baseUrl != null) && (!baseUrl.equals("")))
			loader.startLoad(baseUrl + "ThemeGet.action"
					+ query, "GET", 3, null, null);
	}
}
