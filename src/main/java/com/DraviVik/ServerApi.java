package com.DraviVik;

// ServerApi
public final class ServerApi {
	private static StringBuffer cache = null;
	// The system property comicserver.host points the app at another server.
	public static String host = System.getProperty("comicserver.host", "www.comicserver.example");
	private static String urlPrefix = "http://" + host + ":";
	private static String initUrl = urlPrefix + AppSettings.clientId + "/"
			+ "Init.action";
	private static String defaultCommand = "Default.command";
	private static String homePage = "HomePage.aspx";
	private static String sessionPath = "";
	public static String baseUrl;

	/**
	 * 注册用户
	 */
	public static final void sendRegister(PageLoader paramPageDownloader) {
		StringBuffer localStringBuffer = new StringBuffer();
		long l = System.currentTimeMillis();
		localStringBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		localStringBuffer.append("<req xmlns=\"");
		localStringBuffer.append(host);
		localStringBuffer.append("\">");
		localStringBuffer.append("<cmd id=\"100\" name=\"code\">");
		appendParam(localStringBuffer, "id", "" + l);
		localStringBuffer.append("</cmd>");
		localStringBuffer.append("</req>");
		String str = localStringBuffer.toString();
		if ((baseUrl != null) && (!baseUrl.equals("")))
			paramPageDownloader.startLoad(baseUrl + "UserRegister.action",
					"POST", 2, null, str.getBytes());
	}

	/**
	 * 初始化
	 */
	public static final void sendInit(PageLoader paramPageDownloader,
			String paramString) {
		String str = paramString == null ? initUrl : initUrl + paramString;
		paramPageDownloader.startLoad(str, "GET", 2, null, null);
	}

	/**
	 * 追加参数
	 */
	public static final void appendParam(StringBuffer paramStringBuffer,
			String paramString1, String paramString2) {
		paramStringBuffer.append("<param name=\"");
		paramStringBuffer.append(paramString1);
		paramStringBuffer.append("\">");
		paramStringBuffer.append(escapeXml(paramString2));
		paramStringBuffer.append("</param>");
	}

	// 转义XML特殊字符
	private static String escapeXml(String value) {
		if (value == null)
			return null;
		StringBuffer escaped = new StringBuffer(value.length());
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
	public static final void getBoard(PageLoader paramPageDownloader) {
		if ((baseUrl != null) && (!baseUrl.equals("")))
			paramPageDownloader.startLoad(baseUrl + "BoardGet.action", "GET", 1,
					null, null);
	}

	/**
	 * 登录服务器
	 */
	public static final void sendLogin(PageLoader paramPageDownloader,
			String paramString) {
		StringBuffer localStringBuffer = new StringBuffer();
		localStringBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		localStringBuffer.append("<req xmlns=\"");
		localStringBuffer.append(host);
		localStringBuffer.append("\">");
		localStringBuffer.append("<cmd id=\"100\" name=\"update\">");
		if ((AppSettings.userId != null) && (!AppSettings.userId.equals(""))) {
			appendParam(localStringBuffer, "uid", AppSettings.userId);
		}
		String str = "2.6";
		if (!str.equals(""))
			appendParam(localStringBuffer, "ver", str);
		if ((AppSettings.platform != null)
				&& (!AppSettings.platform.equals("")))
			appendParam(localStringBuffer, "pfm", AppSettings.platform);
		if ((AppSettings.cacheEnabled != null)
				&& (!AppSettings.cacheEnabled.equals(""))
				&& (AppSettings.syncFlag != null)
				&& (!AppSettings.syncFlag.equals("")))
			appendParam(localStringBuffer, "union", AppSettings.cacheEnabled
					+ AppSettings.syncFlag);
		if ((AppSettings.systemInfo != null)
				&& (!AppSettings.systemInfo.equals("")))
			appendParam(localStringBuffer, "ua", AppSettings.systemInfo);
		appendParam(localStringBuffer, "size", ""
				+ GameView.getViewWidth() * GameView.getViewHeight());

		localStringBuffer.append("</cmd>");
		localStringBuffer.append("</req>");
		String str1 = localStringBuffer.toString();
		if ((baseUrl != null) && (!baseUrl.equals("")))
			paramPageDownloader.startLoad(baseUrl + "UserLogin.action" + "?"
					+ "uid" + "=" + TextUtil.urlEncode(AppSettings.userId) + "&" + "pwd" + "="
					+ TextUtil.urlEncode(AppSettings.password) + "&" + "ext" + "=" + paramString,
					"POST", 2, null, str1.getBytes());
	}

	/**
	 * 请求页面
	 */
	public static final void sendPageRequest(PageLoader paramPageDownloader) {
		paramPageDownloader.reload(null);
	}

	/**
	 * 退出服务器
	 */
	public static final void sendLogout(PageLoader paramPageDownloader) {
		if ((baseUrl != null) && (!baseUrl.equals("")))
			paramPageDownloader.startLoad(baseUrl + "UserLogout.action", "GET",
					2, null, null);
	}

	/**
	 * 下载文件
	 */
	public static final void downloadFile(PageLoader paramPageDownloader,
			String paramString) {
		if ((baseUrl != null) && (!baseUrl.equals("")))
			paramPageDownloader.startLoad(baseUrl + "FileDownload.action"
					+ paramString, "GET", 3, null, null);
	}

	/**
	 * 跳转页面
	 */
	public static final void gotoPage(PageLoader paramPageDownloader,
			String paramString) {
		if ((baseUrl != null) && (!baseUrl.equals("")))
			paramPageDownloader.startLoad(baseUrl + "Goto.action" + paramString,
					"GET", 1, null, null);
	}

	/**
	 * 更新商店
	 */
	public static final void updateStore(PageLoader paramPageDownloader,
			String paramString) {
		if ((baseUrl != null) && (!baseUrl.equals("")))
			paramPageDownloader.startLoad(baseUrl + "StoreUpdate.action"
					+ paramString, "GET", 3, null, null);
	}

	/**
	 * 获取主题
	 */
	public static final void getTheme(PageLoader paramPageDownloader,
			String paramString) {
		if ((baseUrl != null) && (!baseUrl.equals("")))
			paramPageDownloader.startLoad(baseUrl + "ThemeGet.action"
					+ paramString, "GET", 3, null, null);
	}
}
