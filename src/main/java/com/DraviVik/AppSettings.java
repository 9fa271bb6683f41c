/*
 * Holds the app's global state in static fields and saves selected values through PreferenceStore,
 * using the store names in storeNames. Constructing an instance resets the session values, loads
 * the saved user and settings values, and rewrites the settings record. After that, the static
 * getters and setters share those fields across the app. The class also provides index-based text
 * tables, per-theme colours, a gradient painter, and helpers that save and read bookmarks,
 * download entries, resume offsets, play settings, the device id and the cover image.
 */
package com.DraviVik;

import com.PRIDARA.BitmapImage;
import com.PRIDARA.Graphics;
import java.io.File;
import java.io.FileInputStream;

/**
 * All members are static, so every instance shares one set of fields. The constructor is the only
 * place that loads saved preferences into them and resets the session values.
 */
public final class AppSettings {
    public static String platform;
    /**
     * Gate read by isAdsEnabled. It starts false, so ads count as off until setReady(true) is
     * called.
     */
    private static boolean ready = false;
    private static int adMode;
    public static String unionId = "1";
    public static String subUnionId = "1";
    public static int serverPort = 5108;
    public static String systemInfo = null;
    /**
     * Theme used when the saved "s1" choice is empty. It indexes the themeColors runs the same way
     * setTheme values do.
     */
    private static int initialTheme = 3;
    private static int themeMode = 0;
    private static BitmapImage coverImage;
    /**
     * Read only through getLabel, which returns "" for an index outside the array instead of
     * throwing.
     */
    private static String[] labels = new String[]{"动漫村落", "正在搜索,请等待", "缓冲...", "提交", "退出", "我要留言", "关于", "返回", "帐号信息", "帮助", "历史信息", "您已经购买的漫画有：\r\n", "您已经阅读的漫画有：\r\n", "(无)", "\r\n", "订阅", "[简介]\r\n", "[大小]\r\n", "[作者]\r\n", "[资费]\r\n", "设置", "确定", "[皮肤颜色]", "夜鹰黑", "宝石蓝", "梦幻粉", "水晶紫", "[广告显示]", "开启", "关闭", "[我的收藏]", "删除", "保存", "充值", "您目前的漫币有", "充值套餐：", "软件升级", "软件升级说明", "升级", "软件升级说明", "cmd:", "请选择", "httpGet", "httpPost", "公告", "提示", "是", "否", "cmd:<EXIT>", "选项", "上一页", "下一页", "选页", "自动播放", "手动播放", "推荐给好友", "*", "<EXIT>", "<DOPLAY>", "取消", "发送", "好友号码", "告诉好友", "漫画搜索", "cmd:订阅成功", "cmd:订阅失败", "正在登录...", "http://wap.comics.example", "网络信号不好，请稍后重试！", "[网络连接]", "cmwap方式", "cmnet方式", "慢速", "主页", "正在登录，请等待...", "详细信息", "阅读需要2次点击。\r\n请检查点击次数是否足够！", "更改", "昵称", "帐号", "密码", "输入目录名字", "登录/注册", "请使用cmwap方式连接", "创建", "成功设置当前目录为缺省下载目录！\r\n请返回下载界面开始下载。", "您将发送", "正在读取文件...", "页面", "不能将根目录设置为缺省下载目录！", "操作成功！", "请使用cmnet方式连接", "已经有文件正在下载。\r\n请稍后重试！", "  发表于：", "\r\n用户尚未登录或已掉线，请重新登录。", "系统信息", "感谢您阅读\"", "\"。\r\n确定退出吗？", "没有可下载的内容！", "登录", "注册", "帐号：", "密码：", "按确定键输入", "不能在根目录下创建新目录！", "请先打开‘本地’设置缺省下载目录!", "创建新文件", "字节", "名称：", "类型：", "介绍：", "购买时间：", "漫画", "老用户", "获取信息...", "正在注册...", "访问", "免费", "正在进入...", "欢迎你来到动漫村落", "网络连接错误!\r\n请重试或与客服联系。", "载入..", "读取数据产生错误。\r\n请确认数据下载正确或与客服联系！", "空间不足够，继续下载可能产生意外错误。下载过程已经被终止！"};
    /**
     * Read only through getMessage, which also maps an out-of-range index to "".
     */
    private static final String[] messages = new String[]{"阅读清单", " 阅读清单为空！", "充值记录", "没有充值记录！\r\n", "消费：", "元", "购买：", "漫币", "赠送信息", " 没有赠送信息！", "目前没有物品！", "书本", "钱包", "借书证", "我的书架[已下载]", "目前没有藏书！", "我的书架[已订阅]", "我的钱包", "目前没有内容！", "杂物箱", "目前没有物品！", "赠送", "漫币", "个", "第", "已下载到缺省目录！", "更多", ">>", "更多>>", "帐号：", "\r\n密码：", "\r\n昵称：", "\r\n漫币：", "\r\n借书证：有", "\r\n借书证：无", "\r\n在线时间：", "分钟", "\r\n注册时间：", "\r\n总共消费金额：", "元", "\r\n总共登录次数：", "次", "推荐给好友，您获得村长赠送的", "个漫币。", "系统信息", "请求失败！\r\n用户尚未登录或已掉线，请重新登录。", "下载", "我的书架", "选项", "展开", "取消", "重新登录", "播放", "储物柜", "正在下载", "充值", "推荐给好友", "查看留言", "帐号", "历史", "收藏", "请选择保存路径。", "帮助", "退出", "折叠", "搜索", "打开", "速度: ", "k字节/秒", "cmd:", "\r\n用户尚未登录或已掉线，请重新登录。", "下载: ", "正在下载", "继续", "请输入", "搜索漫画...", "<SEARCH>", " 已成功加入我的收藏！", " 已经加入我的收藏！", "我的收藏夹已满！请删除后，重新添加。", "提示", "返回", "推荐成功", "查看留言", "留言<", "历史", "帮助", "订阅", "是", "否", "成功", "充值成功，请继续欣赏漫画吧！", "<continue>", "您的余额不足。需要继续充值吗？", "充值", "订阅成功，请欣赏漫画吧！", "空间不足，请打开储物柜删除一些已下载漫画！", "正在下载，确定要关闭吗？", "订阅成功，请下载漫画吧！", "格式错误！\r\n请检查文件。", "失败", "订阅失败，请重新尝试！", "请选择", "请登录http://wap.comics.example获取更多信息。\r\n确定退出吗？", "<EXIT>", "关闭", "下一页", "上一页", "暂停", "重新下载", "继续下载", "刷新", "查看详情", "删除", "我要留言", "还有漫画正在下载，确定退出吗？", "<CLOSETAB>", "卖出", "没有书本！", "本地", "按#键切换", "过期时间：", "没有记录！", "免费阅读", "漫迷推荐", "\r\n    请保存好您的帐号信息：\r\n", "昵称：", "正在退出, 请等待...", "您的漫币不足。\r\n请查看帮助——获取漫币的方式。", "系统正忙，请稍后重试!", "正在处理，请稍后!", "正在下载，请等待...", "出错啦", "下载已完成。\r\n是否现在开始阅读?\r\n", "无标题", "下载已经终止", "跳转.."};
    /**
     * Read only through getParamKey. Entry 4 is a charset name and entry 13 is a path separator,
     * mixed in with the other keys.
     */
    private static String[] paramKeys = new String[]{"comc", "clp", "aut", "rem", "UTF-8", "act", "dsc", "img", "aud", "ani", "stp", "rsp", "ret", "/", "pn", "cmd", "title", "chapter", "maker", "checker", "provider", "resolution", "vbr", "ru"};
    /**
     * Laid out as consecutive runs of 33 colours, one run per theme. getThemeColor picks entry
     * theme * 33 + i.
     */
    private static final int[] themeColors = new int[]{0xCCFF, 2313070, 0xBEED, 5429240, 431328, 0xFFFFFF, 2053236, 0xFFFFFF, 0xFFFFFF, 7718384, 4955330, 0xFFFFFF, 2860752, 0xFFFFFF, 7718384, 0xFFFFFF, 0xCCFF, 0xFFFFFF, 2338281, 7718384, 4955330, 0xFFFFFF, 0xFFFFFF, 6402272, 0xFFFFFF, 4955330, 0xFFFFFF, 0xFFFFFF, 2053236, 6402272, 30870, 30806, 0xFFFFFF, 12349672, 8407418, 11954418, 10640862, 7551142, 0xFFFFFF, 15833790, 0xFFFFFF, 0xFFFFFF, 8558236, 15833790, 0xFFFFFF, 10640862, 0xFFFFFF, 8558236, 9267631, 11892971, 15464956, 8800189, 8558236, 15833790, 0xFFFFFF, 0xFFFFFF, 1644825, 0xFFFFFF, 15833790, 0xFFFFFF, 0xFFFFFF, 0, 1644825, 14198527, 14198527, 7551142, 13780336, 16775675, 16697564, 16751822, 15771847, 0xFFFFFF, 16744366, 0xFFFFFF, 14809082, 13299958, 16744366, 0xFFFFFF, 16751822, 0xFFFFFF, 13299958, 13780336, 16703987, 16703987, 16691404, 13299958, 16744366, 0xFFFFFF, 0xFFFFFF, 16689351, 0xFFFFFF, 16744366, 0xFFFFFF, 0xFFFFFF, 16744383, 16753588, 16744366, 16744366, 16693718, 0xFFFFFF, 0xFFFFFF, 2434341, 10132122, 2434341, 0xFFFFFF, 10132122, 0xFFFFFF, 0xFFFFFF, 16763904, 10132122, 0xFFFFFF, 10132122, 0xFFFFFF, 16763904, 15884351, 16763904, 15822684, 4210752, 16763904, 12763842, 0xFFFFFF, 0xFFFFFF, 2433551, 0xFFFFFF, 12763842, 11711154, 0xFFFFFF, 0, 0, 12763842, 12763842, 3355443};
    /**
     * Store names by index, as used here: 0 user info, 1 the settings record, 2 download entries,
     * 3 the first-run flag, 4 total spent, 5 bookmarks, 7 the play-settings prefix, 8 the device
     * id, 9 the download-info prefix.
     */
    public static final String[] storeNames = new String[]{"2.6_ui", "2.6_set", "2.6_di", "2.6_fir", "2.6_gc", "2.6_bk", "2.6_th", "2.6_ps", "2.6_ddd", "2.6_din"};
    private static String phoneNumber;
    public static String userId;
    public static String nickName;
    public static String password;
    private static boolean adsEnabled;
    private static int networkType;
    private static int theme;
    private static int tapInterval;
    public static boolean firstRun;
    private static String currentTitle;
    private static String currentUrl;
    private static int chapterCount;
    /**
     * Zero until setPingInterval stores a value. getPingInterval treats any value of zero or below
     * as 60.
     */
    private static int pingInterval;
    /**
     * Narrowed to int when saveTotalSpent writes it.
     */
    public static long totalSpent;
    private static boolean updateRequired;
    private static String savePath;
    private static String rootDir;
    private static String cookie;
    
    /**
     * This resets the session state: unionId and subUnionId go to "0", overriding their field
     * values, and the cookie and total spent are cleared. The settings record is rewritten with
     * the saved choices.
     */
    public AppSettings() {
        // Either property can be absent and come back null. The concatenation below substitutes ""
        // so that "null" never appears in systemInfo.
        String javaVersion = System.getProperty("java.version");
        String vendor = System.getProperty("java.vendor");
        AppSettings.unionId = "0";
        AppSettings.subUnionId = "0";
        AppSettings.cookie = null;
        AppSettings.platform = "Android_S";
        systemInfo = "Android ,Java " + ((javaVersion == null) ? "" : javaVersion) + ",Vendor=" + ((vendor == null) ? "" : vendor);
        // Limits systemInfo to 90 characters. For example, a 120-character result keeps only its
        // first 90 characters.
        if (AppSettings.systemInfo != null && !AppSettings.systemInfo.equals("") && AppSettings.systemInfo.length() > 90) {
            AppSettings.systemInfo = AppSettings.systemInfo.substring(0, 90);
        }
        // The first-run flag uses storeNames[3] as both the store name and the key.
        String firstRunFlag = PreferenceStore.getPreference(AppSettings.storeNames[3], AppSettings.storeNames[3]);
        // A missing or empty flag marks this as the first run and writes "1", so the next
        // construction finds "1" and sets firstRun to false. Any other number leaves firstRun as
        // it was.
        if (firstRunFlag == null || (firstRunFlag != null && firstRunFlag.equals(""))) {
            PreferenceStore.putPreference(AppSettings.storeNames[3], AppSettings.storeNames[3], "1");
            AppSettings.firstRun = true;
        } else if (Integer.parseInt(firstRunFlag) == 1) {
            AppSettings.firstRun = false;
        }
        // Reads the same four keys that saveUserInfo writes to storeNames[0].
        AppSettings.phoneNumber = PreferenceStore.getPreference(AppSettings.storeNames[0], "phonenum");
        AppSettings.userId = PreferenceStore.getPreference(AppSettings.storeNames[0], "userid");
        AppSettings.nickName = PreferenceStore.getPreference(AppSettings.storeNames[0], "nickname");
        AppSettings.password = PreferenceStore.getPreference(AppSettings.storeNames[0], "password");
        // The choices saved by MenuScreen (s1 theme, s2 0 for ads on, s3 network type) hold from
        // run to run; what is not saved starts from the starting theme, ads on and network type 2.
        String savedTheme = PreferenceStore.getPreference(AppSettings.storeNames[1], "s1");
        // An empty "s1" falls back to initialTheme. A non-empty value is parsed as the theme
        // index.
        AppSettings.theme = savedTheme.equals("") ? AppSettings.initialTheme : Integer.parseInt(savedTheme);
        // Only the exact string "1" turns ads off. An empty or any other value leaves ads on.
        AppSettings.adsEnabled = !PreferenceStore.getPreference(AppSettings.storeNames[1], "s2").equals("1");
        String savedNetworkType = PreferenceStore.getPreference(AppSettings.storeNames[1], "s3");
        AppSettings.networkType = savedNetworkType.equals("") ? 2 : Integer.parseInt(savedNetworkType);
        // Writes the values just loaded back as a binary record. On a fresh install that record
        // holds theme 3, ads flag 0 and network type 2.
        PreferenceStore store = new PreferenceStore();
        store.openEditor(AppSettings.storeNames[1], true);
        store.startWriting();
        // The record layout is theme, then the ads flag, then network type, the same order
        // saveSettings writes. Readers must use this order.
        store.writeInt(AppSettings.theme);
        // The ads flag is stored inverted: 0 means ads on, 1 means ads off.
        store.writeInt(AppSettings.adsEnabled ? 0 : 1);
        store.writeInt(AppSettings.networkType);
        store.toByteArray();
        store.closeStreams();
        store = new PreferenceStore();
        // Each construction restarts the running total at 0. saveTotalSpent persists whatever
        // total has accumulated since then.
        AppSettings.totalSpent = 0L;
    }
    
    public static final String getPlatform() {
        return AppSettings.platform;
    }
    
    public static final void setThemeMode(int mode) {
        AppSettings.themeMode = mode;
    }
    
    public static final void savePlaySettings(int playMode, int speed) {
        // The two values go to separate stores, named with the storeNames[7] prefix plus "_pm" and
        // "_ps". getPlaySettings reads them from the same pair.
        PreferenceStore.putPreference(AppSettings.storeNames[7] + "_pm", "pm", String.valueOf(playMode));
        PreferenceStore.putPreference(AppSettings.storeNames[7] + "_ps", "ps", String.valueOf(speed));
    }
    
    public static final void setCoverImage(BitmapImage image) {
        AppSettings.coverImage = null;
        AppSettings.coverImage = image;
    }
    
    // Fills the box with lines whose colour steps from startColor towards endColor.
    public static final void drawGradient(Graphics graphics, int type, int startColor, int endColor, int startX, int endX, int startY, int endY) {
        // Splits each colour into 8-bit red, green and blue channels. Any bits above bit 23 are
        // ignored.
        int sR = (startColor >> 16) & 255;
        int sG = (startColor >> 8) & 255;
        int sB = startColor & 255;
        int eR = (endColor >> 16) & 255;
        int eG = (endColor >> 8) & 255;
        int eB = endColor & 255;
        int dR = 0;
        int dG = 0;
        int dB = 0;
        int steps = 0;
        int width;
        int left;
        // Normalises the box so that startX/endX and startY/endY may be passed in either order.
        // left and top become the smaller coordinates, and width and height the absolute spans.
        if (endX > startX) {
            width = endX - startX;
            left = startX;
        } else {
            width = startX - endX;
            left = endX;
        }
        int height;
        int top;
        if (endY > startY) {
            height = endY - startY;
            top = startY;
        } else {
            height = startY - endY;
            top = endY;
        }
        // The clip extends 2 pixels past each side of the box. For example, x from 10 to 50 gives
        // a clip starting at 8 with width 44.
        width += 4;
        height += 4;
        graphics.setClipRect(left - 2, top - 2, width, height);
        // Sets the number of lines per type. Type 1 uses half of height+2, drawn outward from the
        // middle. Types 2 and 3 use height+2 horizontal lines, and types 5 and 6 use width+2
        // vertical lines. Any other type leaves steps at 0, so only the clip is set and reset.
        switch (type) {
            case 1: {
                steps = ((startY < endY) ? (endY - startY + 2) : (startY - endY + 2)) / 2;
                break;
            }
            case 2: {
                steps = ((startY < endY) ? (endY - startY + 2) : (startY - endY + 2));
                break;
            }
            case 3: {
                steps = ((startY < endY) ? (endY - startY + 2) : (startY - endY + 2));
                break;
            }
            case 5: {
                steps = ((startX < endX) ? (endX - startX + 2) : (startX - endX + 2));
                break;
            }
            case 6: {
                steps = ((startX < endX) ? (endX - startX + 2) : (startX - endX + 2));
                break;
            }
            default: {
                break;
            }
        }
        // Per-step deltas use integer division. Type 1 doubles them: with height 98, steps is 50,
        // and red going from 0 to 200 gives dR = 400 / 50 = 8. Red therefore reaches 200 after 25
        // steps, and the outer lines keep the end colour.
        if (steps > 0) {
            if (type == 1 || type == 4) {
                dR = (eR - sR) * 2 / steps;
                dG = (eG - sG) * 2 / steps;
                dB = (eB - sB) * 2 / steps;
            } else {
                dR = (eR - sR) * 1 / steps;
                dG = (eG - sG) * 1 / steps;
                dB = (eB - sB) * 1 / steps;
            }
            // A delta that rounds to 0 becomes +1. For example, green from 0 to 30 over 50 steps
            // gives 30 / 50 = 0, then 1; green rises one unit per line until the clamp holds it at
            // 30. A channel that falls by less than steps overshoots on its first step and is
            // clamped straight to its end value.
            if (dR == 0) {
                dR = 1;
            }
            if (dG == 0) {
                dG = 1;
            }
            if (dB == 0) {
                dB = 1;
            }
        }
        // Each pass draws with the current colour and then advances it. The first line always uses
        // startColor exactly as passed in.
        for (int i = 0; i < steps; i++) {
            graphics.setColor(startColor);
            switch (type) {
                case 1: {
                    int middle;
                    // middle is the vertical midpoint, and lines go at middle - i and middle + i.
                    // At i = 0 both calls draw the same middle line.
                    if (startY > endY) {
                        middle = (startY - endY) / 2 + endY;
                    } else {
                        middle = (endY - startY) / 2 + startY;
                    }
                    // The outermost pair is inset by one pixel at each end.
                    if (i == steps - 1) {
                        graphics.drawLineSegment(startX + 1, middle - i, endX - 1, middle - i);
                        graphics.drawLineSegment(startX + 1, middle + i, endX - 1, middle + i);
                        break;
                    }
                    graphics.drawLineSegment(startX, middle - i, endX, middle - i);
                    graphics.drawLineSegment(startX, middle + i, endX, middle + i);
                    break;
                }
                case 2: {
                    int lineY;
                    if (startY > endY) {
                        lineY = endY;
                    } else {
                        lineY = startY;
                    }
                    // Type 2 fills from the top edge downward. The first and last lines are inset
                    // by one pixel at each end.
                    if (i != 0 && i != steps - 1) {
                        graphics.drawLineSegment(startX, lineY + i, endX, lineY + i);
                        break;
                    }
                    graphics.drawLineSegment(startX + 1, lineY + i, endX - 1, lineY + i);
                    break;
                }
                // Type 3 mirrors type 2, filling upward from the bottom edge with the same
                // end-line inset.
                case 3: {
                    int lineY;
                    if (startY > endY) {
                        lineY = startY;
                    } else {
                        lineY = endY;
                    }
                    if (i != 0 && i != steps - 1) {
                        graphics.drawLineSegment(startX, lineY - i, endX, lineY - i);
                        break;
                    }
                    graphics.drawLineSegment(startX + 1, lineY - i, endX - 1, lineY - i);
                    break;
                }
                // Type 5 draws vertical lines from the right edge leftward. The first and last
                // lines are shortened by one pixel at the top and bottom.
                case 5: {
                    int lineX;
                    if (startX < endX) {
                        lineX = endX;
                    } else {
                        lineX = startX;
                    }
                    if (i != 0 && i != steps - 1) {
                        graphics.drawLineSegment(lineX - i, startY, lineX - i, endY);
                        break;
                    }
                    graphics.drawLineSegment(lineX - i, startY + 1, lineX - i, endY - 1);
                    break;
                }
                // Type 6 mirrors type 5, drawing vertical lines from the left edge rightward.
                case 6: {
                    int lineX;
                    if (startX < endX) {
                        lineX = startX;
                    } else {
                        lineX = endX;
                    }
                    if (i != 0 && i != steps - 1) {
                        graphics.drawLineSegment(lineX + i, startY, lineX + i, endY);
                        break;
                    }
                    graphics.drawLineSegment(lineX + i, startY + 1, lineX + i, endY - 1);
                    break;
                }
                default: {
                    break;
                }
            }
            // After each step a channel is clamped at its end value. A positive delta stops at or
            // above the end, and a negative delta stops at or below it, so a channel never passes
            // its target.
            sR += dR;
            if (dR > 0) {
                if (sR >= eR) {
                    sR = eR;
                }
            }
            else if (sR <= eR) {
                sR = eR;
            }
            sG += dG;
            if (dG > 0) {
                if (sG >= eG) {
                    sG = eG;
                }
            }
            else if (sG <= eG) {
                sG = eG;
            }
            sB += dB;
            if (dB > 0) {
                if (sB >= eB) {
                    sB = eB;
                }
            }
            else if (sB <= eB) {
                sB = eB;
            }
            // Rebuilds the colour from the three clamped channels. Colours from the second line on
            // carry no bits above bit 23.
            startColor = (sR << 16 | sG << 8 | sB);
        }
        // Resets the clip to the full view, not to the clip that was active before the call.
        graphics.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
    }
    
    public static final void setCurrentTitle(String title) {
        AppSettings.currentTitle = title;
    }
    
    /**
     * An empty key or value is ignored. An existing entry is removed before the new value is put.
     * getBookmarkPage reads the same store.
     */
    public static final void saveBookmark(String key, String value) {
        if (key == null || (key != null && key.equals(""))) {
            return;
        }
        if (value == null || (value != null && value.equals(""))) {
            return;
        }
        String v = PreferenceStore.getPreference(AppSettings.storeNames[5], key);
        if (v == null || (v != null && v.equals(""))) {
            PreferenceStore.putPreference(AppSettings.storeNames[5], key, value);
        }
        else {
            PreferenceStore.removePreference(AppSettings.storeNames[5], key);
            PreferenceStore.putPreference(AppSettings.storeNames[5], key, value);
        }
    }
    
    /**
     * All three values must be non-empty, or nothing is written. offset and length go to two stores
     * under the same key. getDownloadInfo and removeDownloadInfo use that same key.
     */
    public static final void saveDownloadInfo(String key, String offset, String length) {
        if (key == null || (key != null && key.equals(""))) {
            return;
        }
        if (offset == null || (offset != null && offset.equals(""))) {
            return;
        }
        if (length == null || (length != null && length.equals(""))) {
            return;
        }
        PreferenceStore.putPreference(AppSettings.storeNames[9] + "_os", key, offset);
        PreferenceStore.putPreference(AppSettings.storeNames[9] + "_ln", key, length);
    }
    
    public static final void setReady(boolean value) {
        AppSettings.ready = value;
    }
    
    public static final BitmapImage getCoverImage() {
        return AppSettings.coverImage;
    }
    
    public static final void setAdMode(int mode) {
        AppSettings.adMode = mode;
    }
    
    public static final void setSavePath(String path) {
        AppSettings.savePath = path;
    }
    
    /**
     * Same replace-or-insert rule as saveBookmark, applied to storeNames[2]. getDownloadEntry
     * reads this store and removeDownloadEntry deletes from it.
     */
    public static final void saveDownloadEntry(String key, String value) {
        if (key == null || (key != null && key.equals(""))) {
            return;
        }
        if (value == null || (value != null && value.equals(""))) {
            return;
        }
        String v = PreferenceStore.getPreference(AppSettings.storeNames[2], key);
        if (v == null || (v != null && v.equals(""))) {
            PreferenceStore.putPreference(AppSettings.storeNames[2], key, value);
        }
        else {
            PreferenceStore.removePreference(AppSettings.storeNames[2], key);
            PreferenceStore.putPreference(AppSettings.storeNames[2], key, value);
        }
    }
    
    public static final void setAdsEnabled(boolean flag) {
        AppSettings.adsEnabled = flag;
    }
    
    public static final int getThemeMode() {
        return AppSettings.themeMode;
    }
    
    public static final void setTapInterval(int seconds) {
        AppSettings.tapInterval = seconds;
    }
    
    public static final void setRootDir(String dir) {
        AppSettings.rootDir = dir;
    }
    
    public static final void setUpdateRequired(boolean value) {
        AppSettings.updateRequired = value;
    }
    
    /**
     * Looks for wp.png at the root of external storage. A missing file, a zero-length file or any
     * exception during loading leaves coverImage null.
     */
    public static final void loadCoverImage() {
        try {
            File file = new File(android.os.Environment.getExternalStorageDirectory(), "wp.png");
            if (!file.exists() || file.length() == 0L) {
                AppSettings.coverImage = null;
            }
            else {
                file.canRead();
                AppSettings.coverImage = BitmapImage.fromStream(new FileInputStream(file));
            }
        }
        catch (Exception e) {
            AppSettings.coverImage = null;
        }
    }
    
    public static void setNetworkType(int type) {
        AppSettings.networkType = type;
    }
    
    public static final void setCurrentUrl(String url) {
        AppSettings.currentUrl = url;
    }
    
    public static final String getCurrentTitle() {
        return AppSettings.currentTitle;
    }
    
    /**
     * Returns "" for a negative or too-large index, so callers can concatenate the result without
     * a null check.
     */
    public static final String getLabel(int index) {
        if (index < 0 || index >= AppSettings.labels.length) {
            return "";
        }
        return AppSettings.labels[index];
    }
    
    /**
     * Uses storeNames[8] as both the store name and the key, the same pair getDeviceId reads.
     */
    public static final void saveDeviceId(String id) {
        PreferenceStore.putPreference(AppSettings.storeNames[8], AppSettings.storeNames[8], id);
    }
    
    public static final int getAdMode() {
        return AppSettings.adMode;
    }
    
    public static final String getMessage(int i) {
        if (i < 0 || i >= AppSettings.messages.length) {
            return "";
        }
        return AppSettings.messages[i];
    }
    
    /**
     * Matches suffixes without a dot after lower-casing. For example, "Game.JAR" gives "jar", and
     * so does a name that merely ends in those letters. Unknown suffixes return null.
     */
    public static final String getPackageType(String fileName) {
        String s = fileName.toLowerCase();
        if (s == null) {
            return null;
        }
        else if (s.endsWith("jad")) {
            return "jad";
        }
        else if (s.endsWith("jar")) {
            return "jar";
        }
        else if (s.endsWith("sis")) {
            return "sis";
        }
        else if (s.endsWith("sisx")) {
            return "sisx";
        }
        else if (s.endsWith("apk")) {
            return "apk";
        }
        else if (s.endsWith("zip")) {
            return "zip";
        }
        else if (s.endsWith("rar")) {
            return "rar";
        }
        else {
            return null;
        }
    }
    
    public static final String getParamKey(int index) {
        if (index < 0 || index >= AppSettings.paramKeys.length) {
            return "";
        }
        return AppSettings.paramKeys[index];
    }

    /**
     * Saves the given id under "userid". The phone number, nickname and password are taken from
     * the current static fields.
     */
    public static final void saveUserInfo(String id) {
        PreferenceStore.putPreference(AppSettings.storeNames[0], "phonenum", AppSettings.phoneNumber);
        PreferenceStore.putPreference(AppSettings.storeNames[0], "userid", id);
        PreferenceStore.putPreference(AppSettings.storeNames[0], "nickname", AppSettings.nickName);
        PreferenceStore.putPreference(AppSettings.storeNames[0], "password", AppSettings.password);
    }

    public static final boolean isAdsEnabled() {
        // Reports ads off until setReady(true) has been called, whatever adsEnabled holds.
        if (!AppSettings.ready) {
            return false;
        }
        return AppSettings.adsEnabled;
    }

    public static final int getTapInterval() {
        return AppSettings.tapInterval;
    }

    public static final BitmapImage getImage(int i) {
        return Utils.loadImage(i);
    }

    public static final void setCookie(String sessionId) {
        AppSettings.cookie = sessionId;
    }

    public static int getNetworkType() {
        return AppSettings.networkType;
    }

    /**
     * Returns 1 for an empty key, or when the stored value is missing or not a number. For
     * example, an unset bookmark opens at page 1.
     */
    public static final int getBookmarkPage(String key) {
        if (key == null || (key != null && key.equals(""))) {
            return 1;
        }
        String v = PreferenceStore.getPreference(AppSettings.storeNames[5], key);
        int value = 1;
        try {
            value = Integer.parseInt(v);
        }
        catch (Exception ex) {}
        return value;
    }

    public static final void setTheme(int themeIndex) {
        AppSettings.theme = themeIndex;
    }

    public static final int getChapterCount() {
        return AppSettings.chapterCount;
    }

    /**
     * Picks a colour from the current theme's run of 33. For example, theme 2 with i = 5 reads
     * entry 71. theme comes from setTheme or the saved "s1".
     */
    public static final int getThemeColor(int i) {
        return AppSettings.themeColors[AppSettings.theme * 33 + i];
    }

    /**
     * Removes the entry only when a lookup returns a non-null value. An empty key does nothing.
     */
    public static final void removeDownloadEntry(String key) {
        if (key == null || (key != null && key.equals(""))) {
            return;
        }
        String v = PreferenceStore.getPreference(AppSettings.storeNames[2], key);
        if (v != null) {
            PreferenceStore.removePreference(AppSettings.storeNames[2], key);
        }
    }

    public static final String getSavePath() {
        return AppSettings.savePath;
    }

    /**
     * Returns null for an empty key. Otherwise it returns whatever the store gives back for that
     * key.
     */
    public static final String getDownloadEntry(String key) {
        if (key == null || (key != null && key.equals(""))) {
            return null;
        }
        String value = PreferenceStore.getPreference(AppSettings.storeNames[2], key);
        if (value == null) {
            value = null;
        }
        return value;
    }

    public static final void setChapterCount(int count) {
        AppSettings.chapterCount = count;
    }

    public static final String getCurrentUrl() {
        return AppSettings.currentUrl;
    }

    public static final void setPingInterval(int minutes) {
        AppSettings.pingInterval = minutes;
    }

    /**
     * Returns the pair in the fixed order {offset, length}, matching what saveDownloadInfo wrote.
     * Either element is whatever the store holds for the key.
     */
    public static final String[] getDownloadInfo(String key) {
        if (key == null || (key != null && key.equals(""))) {
            return null;
        }
        return new String[]{PreferenceStore.getPreference(AppSettings.storeNames[9] + "_os", key), 
                		   PreferenceStore.getPreference(AppSettings.storeNames[9] + "_ln", key)};
    }

    /**
     * An unset or non-positive interval reads as 60.
     */
    public static final int getPingInterval() {
        if (AppSettings.pingInterval <= 0) {
            return 60;
        }
        return AppSettings.pingInterval;
    }

    public static final void removeDownloadInfo(String key) {
        if (key == null || (key != null && key.equals(""))) {
            return;
        }
        PreferenceStore.removePreference(AppSettings.storeNames[9] + "_os", key);
        PreferenceStore.removePreference(AppSettings.storeNames[9] + "_ln", key);
    }

    /**
     * Returns whatever saveDeviceId last stored, read from the same store and key.
     */
    public static final String getDeviceId() {
        return PreferenceStore.getPreference(AppSettings.storeNames[8], AppSettings.storeNames[8]);
    }

    /**
     * Rewrites the binary settings record from the current fields. Among the string keys it writes
     * only "s2"; "s1" and "s3" keep their earlier values.
     */
    public static final void saveSettings() {
        PreferenceStore store = new PreferenceStore();
        store.openEditor(AppSettings.storeNames[1], true);
        store.startWriting();
        store.writeInt(AppSettings.theme);
        // Same layout and inverted ads flag as the record written in the constructor.
        store.writeInt(AppSettings.adsEnabled ? 0 : 1);
        store.writeInt(AppSettings.networkType);
        store.toByteArray();
        store.closeStreams();
        // The ads choice the menu marks follows the back-key toggle.
        PreferenceStore.putPreference(AppSettings.storeNames[1], "s2", AppSettings.adsEnabled ? "0" : "1");
    }

    public static final String getCookie() {
        return AppSettings.cookie;
    }

    /**
     * The long total is cast to int before writing, so a value above Integer.MAX_VALUE wraps
     * around.
     */
    public static final void saveTotalSpent() {
        PreferenceStore store = new PreferenceStore();
        store.openEditor(AppSettings.storeNames[4], true);
        store.startWriting();
        store.writeInt((int)AppSettings.totalSpent);
        store.toByteArray();
        store.closeStreams();
    }
    
    /**
     * Reads the pair written by savePlaySettings. If either value is missing or not a number, the
     * defaults {2, 0} are returned, in the order playMode, speed.
     */
    public static final int[] getPlaySettings() {
        String playMode = PreferenceStore.getPreference(AppSettings.storeNames[7] + "_pm", "pm");
        String speed = PreferenceStore.getPreference(AppSettings.storeNames[7] + "_ps", "ps");
        try {
            return new int[]{Integer.parseInt(playMode), Integer.parseInt(speed)};
        }
        catch (Exception e) {
            return new int[]{2, 0};
        }
    }
}
