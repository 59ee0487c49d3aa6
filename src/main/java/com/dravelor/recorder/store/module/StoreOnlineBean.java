/*
 * Models one node of the store tree and builds that tree from the server JSON. parse(JSONObject,
 * father) reads one object with short keys and inherits author, time, category id and root URL
 * from its parent. It turns relative asset names into signed URLs on the root URL and recurses
 * into the child array. Ids listed under recommend pick matching children into a second list.
 * parse(String) and toJson() use Gson with field names instead, so they round-trip this class
 * rather than the server format.
 */
package com.dravelor.recorder.store.module;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.dravelor.recorder.utils.UrlSigner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreOnlineBean implements Serializable{

    /**
     * Marks a story that names a file; parse rebases the rest onto the root URL and keeps this
     * prefix.
     */
    public static final String STORE_STORY_PREFIX = "url://";
    public static final String STORE_STORY_OTHER_COUNTRY = "OTHER";
    public static final int LOCK_PAGE_MAIN = 1;
    public static final int LOCK_PAGE_DETAIL = 2;

    //===================================数据定义==============================================
    private static final long serialVersionUID = 1967042364617231879L;

    private String id;
    private String name;
    // 未配置时取父节点的 id
    private String categoryId;
    private String style;//列表类型
    private String param;//列表参数
    private String author;//分享者
    private String authorUrl;//分享者地址
    private String lastUpdate;//最新更新时间
    private String pkgName;//包名
    private String size;//大小
    private String downUrl;//下载地址
    private String rootUrl;//网络地址存放的根目录
    private int resIconName;//本地icon
    private int type;//类别，见 TYPE_*
    private boolean buildin;//是否来自bulidin数据
    private boolean buy;//是否购买
    private boolean lockMain;
    private int lockPosition;
    private boolean downloadOnGP;//滤镜贴纸下载通过GP下载

    private String icon;
    private String preview; // #分割
    private String banner;
    private String homePage; // 首页

    // 瀑布流
    private ArrayList<String> labelList;
    private String category;
    private int waterfallStyle;
    private String corner;
    private String label;

    private boolean video; // 是否显示视频
    private String videoUrl;
    private String cover; // 视频封面

    private String jumpUrl; // 跳转url

    private String story;
    /**
     * Subset of childModules whose ids were listed under recommend: the same objects, in child
     * order; null when the JSON had no recommend array.
     */
    private ArrayList<StoreOnlineBean> recommends;
    /**
     * Parsed child array; null when the JSON had no child array.
     */
    private ArrayList<StoreOnlineBean> childModules;
    
    /**
     * Signed URLs from the #-separated stickerUrls value; null when that key is absent.
     */
    private List<String> stickerUrls;
    private String assetName;//本地文件夹名

    private int versioncode;
    /**
     * Compared with the app version code by the StoreCache filters; -1 when absent, which any
     * non-negative app version code keeps.
     */
    private int displayVersion;
    /**
     * Defaults to true when supportvideo is missing.
     */
    private boolean supportVideo;

    public StoreOnlineBean() {
    }
    
    public void setLockMain(boolean lockMain) {
        this.lockMain = lockMain;
    }

    public void setBuy(boolean buy) {
        this.buy = buy;
    }

    public boolean isLockMain() {
        return lockMain;
    }

    public boolean isBuy() {
        return false;
    }

    public int getLockPosition() {
        return lockPosition;
    }

    public void setLockPosition(int lockPosition) {
        this.lockPosition = lockPosition;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHomePage() {
        return homePage;
    }

    public void setHomePage(String homePage) {
        this.homePage = homePage;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public ArrayList<String> getLabelList() {
        return labelList;
    }

    public void setLabelList(ArrayList<String> list) {
        this.labelList = list;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getWaterfallStyle() {
        return waterfallStyle;
    }

    public void setWaterfallStyle(int waterfallStyle) {
        this.waterfallStyle = waterfallStyle;
    }

    public String getCorner() {
        return corner;
    }

    public void setCorner(String conrner) {
        this.corner = conrner;
    }

    public boolean getIsVideo() {
        return video;
    }

    public void setIsVideo(boolean video) {
        this.video = video;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getStory() {
        return story;
    }

    public void setStory(String story) {
        this.story = story;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthorUrl() {
        return authorUrl;
    }

    public void setAuthorUrl(String authorUrl) {
        this.authorUrl = authorUrl;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public List<String> getStickerUrls() {
        return stickerUrls;
    }

    public void setStickerUrls(List<String> stickerUrls) {
        this.stickerUrls = stickerUrls;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownurl(String downies) {
        this.downUrl = downies;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public String getRootUrl() {
        return rootUrl;
    }

    public void setRootUrl(String rootUrl) {
        this.rootUrl = rootUrl;
    }

    public ArrayList<StoreOnlineBean> getRecommends() {
        return recommends;
    }

    public void setRecommends(ArrayList<StoreOnlineBean> recommends) {
        this.recommends = recommends;
    }

    public ArrayList<StoreOnlineBean> getChildModules() {
        return childModules;
    }

    public void setChildModules(ArrayList<StoreOnlineBean> childModules) {
        this.childModules = childModules;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVersioncode(int versioncode) {
        this.versioncode = versioncode;
    }

    public int getVersioncode() {
        return versioncode;
    }

    public void setDisplayVersion(int displayVersion) {
        this.displayVersion = displayVersion;
    }

    public int getDisplayVersion() {
        return displayVersion;
    }
    
    public boolean isDownloadOnGP() {
        return false;
    }
    public void setDownloadOnGP(boolean downloadOnGP) {
        this.downloadOnGP = downloadOnGP;
    }

    /**
     * Gson matches JSON keys to field names here, so this reads toJson() output, not the short
     * keys of the server format.
     */
    public static StoreOnlineBean parse(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, StoreOnlineBean.class);
    }
    
    public static String removeQueryString(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (url.indexOf("?") != -1) {
                return url.substring(0, url.indexOf("?"));
            }
        }
        return url;
    }

    /**
     * Builds a new node; father is null for the root, which then starts with empty inherited
     * values.
     */
    public static StoreOnlineBean parse(JSONObject target, StoreOnlineBean father) {
        StoreOnlineBean retstv = new StoreOnlineBean();
        
        // Each of these is used only when this object leaves the matching key out.
        String author = father != null ? father.getAuthor() : "";
        String authorUrl = father != null ? father.getAuthorUrl() : "";
        String lastUpdate = father != null ? father.getLastUpdate() : "";
        String categoryId = father != null ? father.getId() : "";
        String rootUrl = father != null ? father.getRootUrl() : "";
        // The parent stored its root URL after signing, so any query part is cut before the URL is
        // reused as a base for this node's paths.
        rootUrl = removeQueryString(rootUrl);
        
        retstv.setId(target.optString("id", ""));
        retstv.setName(target.optString("name", ""));
        retstv.setCategoryId(target.optString("cId", categoryId));
        retstv.setStyle(target.optString("style", ""));
        retstv.setParam(target.optString("param", ""));
        retstv.setAuthor(target.optString("author", author));
        retstv.setAuthorUrl(target.optString("aUrl", authorUrl));
        retstv.setLastUpdate(target.optString("time", lastUpdate));
        retstv.setPkgName(target.optString("pkgname", ""));
        retstv.setSize(target.optString("size", ""));
        retstv.setType(target.optInt("type", -1));
        retstv.setBuy(target.optBoolean("isBuy", false));
        retstv.setLockMain(target.optBoolean("isLockMain", false));
        retstv.setLockPosition(target.optInt("lockPos", -1));
        retstv.setDownloadOnGP(target.optBoolean("isDownloadOnGP",false));

        // A rootUrl in this object replaces the inherited one for this node's own asset paths and,
        // through the stored value, for its children; the value kept in the bean is signed.
        rootUrl = target.optString("rootUrl",rootUrl);

        retstv.setRootUrl(UrlSigner.appendSignature(rootUrl));
        String iconstr = target.optString("icon", null);
        String perings = target.optString("preview", null);
        String banner = target.optString("banner", null);
        // A missing icon or banner becomes an empty string before signing instead of being joined
        // to the root.
        iconstr = iconstr != null ? GzipPathUtils.joinPaths(rootUrl, iconstr) : "";
        iconstr = UrlSigner.appendSignature(iconstr);
        retstv.setIcon(iconstr);

        banner = banner != null ? GzipPathUtils.joinPaths(rootUrl, banner) : "";
        banner = UrlSigner.appendSignature(banner);
        retstv.setBanner(banner);
        // Each #-separated name is joined to the root and signed, then the parts are rejoined with
        // # and the trailing # removed. Example: a.jpg#b.jpg gives the signed joinPaths(root,
        // a.jpg), a #, then the signed joinPaths(root, b.jpg).
        if (perings != null) {
            String[] split = perings.split("#");
            if (split.length == 1) {
                perings = GzipPathUtils.joinPaths(rootUrl, perings);
                perings = UrlSigner.appendSignature(perings);
            } else if (split.length > 1) {
                StringBuilder builder = new StringBuilder();
                for (String string : split) {
                    builder.append(UrlSigner.appendSignature(GzipPathUtils.joinPaths(rootUrl, string)));
                    builder.append("#");
                }
                builder.deleteCharAt(builder.length() - 1);
                perings = builder.toString();
            }
            retstv.setPreview(perings);
        } else {
            retstv.setPreview("");
        }

        // 瀑布流
        retstv.setHomePage(target.optString("homePage"));
        // Each entry is stored as its string form; an entry that throws is logged and skipped.
        if (target.optJSONArray("labelList") != null) {
            ArrayList<String> list = new ArrayList<>();
            JSONArray label = target.optJSONArray("labelList");
            for (int i = 0; i < label.length(); i++) {
                try {
                    if (label.get(i) != null) {
                        list.add(label.get(i).toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            retstv.setLabelList(list);
        }
        retstv.setCategory(target.optString("category"));
        retstv.setLabel(target.optString("label"));
        retstv.setWaterfallStyle(target.optInt("waterfallStyle", 0));
        String cornaerStr = target.optString("corner", null);
        // Unlike icon and banner, these use isEmpty, so an empty value also stays empty instead of
        // being joined to the root.
        cornaerStr = !TextUtils.isEmpty(cornaerStr) ? GzipPathUtils.joinPaths(rootUrl, cornaerStr) : "";
        retstv.setCorner(UrlSigner.appendSignature(cornaerStr));
        retstv.setIsVideo(target.optBoolean("isVideo", false));
        String videoStr = target.optString("videoUrl");
        videoStr = !TextUtils.isEmpty(videoStr) ? GzipPathUtils.joinPaths(rootUrl, videoStr) : "";
        retstv.setVideoUrl(UrlSigner.appendSignature(videoStr));
        String cover = target.optString("cover", null);
        cover = !TextUtils.isEmpty(cover) ? GzipPathUtils.joinPaths(rootUrl, cover) : "";
        retstv.setCover(UrlSigner.appendSignature(cover));

        String stickerUrls = target.optString("stickerUrls", null); // 可能为空
        if (stickerUrls != null) {
            List<String> stickers = new ArrayList<>();
            String[] split = stickerUrls.split("#");
            // Both branches give one signed, rooted URL per name; an empty value splits into one
            // empty name, so the list gets one entry.
            if (split.length == 1) {
                stickers.add(UrlSigner.appendSignature(GzipPathUtils.joinPaths(rootUrl, split[0])));
            } else if (split.length > 1) {
                for (String string : split) {
                    stickers.add(UrlSigner.appendSignature(GzipPathUtils.joinPaths(rootUrl, string)));
                }
            }
            retstv.setStickerUrls(stickers);
        } else {
            retstv.setStickerUrls(null);
        }

        String downies = target.optString("downurl", null);
        downies = downies != null ? GzipPathUtils.joinPaths(rootUrl, downies) : "";
        retstv.setDownurl(UrlSigner.appendSignature(downies));
        // Signed as given, without being joined to the root.
        String jumpUrl = target.optString("jumpUrl", "");
        retstv.setJumpUrl(UrlSigner.appendSignature(jumpUrl));

        String story = target.optString("story", null);
        if (story != null) {
            if (story.startsWith(STORE_STORY_PREFIX)) {
                story = STORE_STORY_PREFIX + GzipPathUtils.joinPaths(rootUrl, story.substring(STORE_STORY_PREFIX.length()));
            }
            retstv.setStory(story);
        } else {
            retstv.setStory("");
        }

        ArrayList<String> recomds = null;
        // Non-empty ids from recommend serve only as a lookup; recommends is created empty here
        // and filled while the children are parsed.
        JSONArray recommendsIds = target.optJSONArray("recommend");
        if (recommendsIds != null) {
            recomds = new ArrayList<>(recommendsIds.length());
            for (int i = 0; i < recommendsIds.length(); i++) {
                String recomd = recommendsIds.optString(i);
                if (!TextUtils.isEmpty(recomd)) {
                    recomds.add(recomd);
                }
            }
        }
        if (recomds != null) {
            retstv.recommends = new ArrayList<>(recomds.size());
        }
        retstv.setVersioncode(target.optInt("version", -1));
        retstv.setDisplayVersion(target.optInt("displayversion", -1));
        
        JSONArray array = target.optJSONArray("child");
        if (array != null) {
            retstv.childModules = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                JSONObject jobj = array.optJSONObject(i);
                if (jobj != null) {
                    // The child gets this half-built node as father, so the author, time, id and
                    // root URL set above must be assigned before this loop.
                    StoreOnlineBean temp = parse(jobj, retstv);
                    retstv.childModules.add(temp);
                    String childId = temp.getId();
                    // A child is added once when its id is in the list, so order follows the
                    // children, duplicate ids add nothing, and ids with no matching child are
                    // dropped.
                    if (recomds != null && !TextUtils.isEmpty(childId)) {
                        if (recomds.contains(childId))
                            retstv.recommends.add(temp);
                    }
                }
            }
        }
        retstv.setSupportVideo(target.optBoolean("supportvideo", true));
        return retstv;
    }

    public String getAssetName() {
        return assetName;
    }
    public void setAssetName(String assetName) {
        this.assetName = assetName;
    }
    
    public int getResIconName() {
        return resIconName;
    }
    public void setResIconName(int resIconName) {
        this.resIconName = resIconName;
    }

    public boolean isBuildin() {
        return buildin;
    }

    public void setBuildin(boolean buildin) {
        this.buildin = buildin;
    }
    
    /**
     * Serialises by field names with Gson; pair it with parse(String), not with parse(JSONObject,
     * StoreOnlineBean).
     */
    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Values stored in type; parse sets TYPE_UNKNOWN when the key is missing.
     */
    public static final int TYPE_UNKNOWN = -1;
    public static final int TYPE_ROOT = 0;
    public static final int TYPE_FUNC = 1;
    public static final int TYPE_CATEGORY = 2;
    public static final int TYPE_ITEM = 3;

    public boolean isSupportVideo() {
        return supportVideo;
    }

    public void setSupportVideo(boolean supportVideo) {
        this.supportVideo = supportVideo;
    }
}
