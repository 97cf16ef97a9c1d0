/*
 * Maps a file path's extension to a list-icon drawable id and to a numeric category. It uses one
 * extension-to-icon map and five category sets, all filled once in the static initializer and only
 * read afterwards. getIconResId consults only the icon map, while getFileTypeCode,
 * matchesFilterType and isDocument consult only the sets, so an extension can have an icon but no
 * category, or the reverse. Every key is stored lowercase with a leading dot, so lookups match
 * only when PathUtils.getFileExtension returns the dot as well.
 */
package com.baidu.netdisk.util;

import com.baidu.netdisk.pickfile.FileBrowser;
import com.baidu.netdisk_ss.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Windows 文件类型映射工具类。
 * 根据文件扩展名返回对应的文件图标资源 ID，
 * 并提供文件类型分类判断功能。
 */
public class FileTypeMapper {
    /**
     * Each key is a lowercase dotted extension and each value a drawable id; a later put for the
     * same key replaces the earlier one.
     */
    private static Map<String, Integer> extensionIcons;

    /**
     * The five sets below back the category answers; a HashSet ignores a repeated add, so
     * duplicate lines in the initializer have no effect.
     */
    private static HashSet<String> imageExtensions;

    private static HashSet<String> audioExtensions;

    private static HashSet<String> videoExtensions;

    private static HashSet<String> documentExtensions;

    private static HashSet<String> appExtensions;

    /**
     * Created empty in the initializer and given no entries in this file.
     */
    private static Map<String, Integer> typeIcons = null;

    static {
        // All collections are private and are filled only here at class load; no method adds or
        // removes entries, so this block is the complete mapping.
        extensionIcons = new HashMap<String, Integer>();
        typeIcons = new HashMap<String, Integer>();
        imageExtensions = new HashSet<String>();
        audioExtensions = new HashSet<String>();
        videoExtensions = new HashSet<String>();
        documentExtensions = new HashSet<String>();
        appExtensions = new HashSet<String>();
        // Only these three extensions count as apps, meaning code 5 or EApp.
        appExtensions.add(".apk");
        appExtensions.add(".exe");
        appExtensions.add(".msi");

        // document 文档类型
        documentExtensions.add(".txt");
        // .html is a document here, so an .html file gets code 4 while still showing the html
        // icon.
        documentExtensions.add(".pdf");
        documentExtensions.add(".umd");
        documentExtensions.add(".epub");
        documentExtensions.add(".doc");
        documentExtensions.add(".xls");
        documentExtensions.add(".ppt");
        documentExtensions.add(".docx");
        documentExtensions.add(".xlsx");
        documentExtensions.add(".pptx");
        documentExtensions.add(".chm");
        documentExtensions.add(".html");

        // 图标映射
        // excel 图标
        extensionIcons.put(".xls", R.drawable.icon_list_excel);
        // .csv gets the excel icon but is in no category set, so getFileTypeCode returns 6 for it.
        extensionIcons.put(".csv", R.drawable.icon_list_excel);

        // ppt图标
        extensionIcons.put(".ppsx", R.drawable.icon_list_ppt);
        extensionIcons.put(".potx", R.drawable.icon_list_ppt);
        extensionIcons.put(".pptx", R.drawable.icon_list_ppt);
        // This .docx entry maps to the doc icon, not to the ppt icon of its neighbours.
        extensionIcons.put(".docx", R.drawable.icon_list_doc);
        extensionIcons.put(".pps", R.drawable.icon_list_ppt);
        extensionIcons.put(".pot", R.drawable.icon_list_ppt);
        extensionIcons.put(".ppt", R.drawable.icon_list_ppt);

        // visio
        extensionIcons.put(".vsd", R.drawable.icon_list_visio);

        // doc图标
        extensionIcons.put(".doc", R.drawable.icon_list_doc);

        // txt图标
        extensionIcons.put(".txt", R.drawable.icon_list_txtfile);

        // html图标
        extensionIcons.put(".htm", R.drawable.icon_list_html);
        extensionIcons.put(".html", R.drawable.icon_list_html);
        extensionIcons.put(".xml", R.drawable.icon_list_html);

        // apk
        extensionIcons.put(".apk", R.drawable.icon_list_apk);

        // vcf
        extensionIcons.put(".vcf", R.drawable.icon_list_vcard);

        // video
        extensionIcons.put(".3gp", R.drawable.icon_list_videofile);
        // These are video icon entries; for classification, the same extension must also be in
        // videoExtensions, since the map and the sets are never cross-checked.
        extensionIcons.put(".wmx", R.drawable.icon_list_videofile);
        extensionIcons.put(".wm", R.drawable.icon_list_videofile);
        extensionIcons.put(".mkv", R.drawable.icon_list_videofile);

        extensionIcons.put(".mpeg", R.drawable.icon_list_videofile);
        extensionIcons.put(".flv", R.drawable.icon_list_videofile);
        extensionIcons.put(".swf", R.drawable.icon_list_videofile);
        extensionIcons.put(".mp4", R.drawable.icon_list_videofile);
        // A second put of .mpeg with the same id, which leaves the map unchanged.
        extensionIcons.put(".mpeg", R.drawable.icon_list_videofile);
        extensionIcons.put(".mpeg2", R.drawable.icon_list_videofile);
        extensionIcons.put(".mpeg4", R.drawable.icon_list_videofile);
        extensionIcons.put(".mpg", R.drawable.icon_list_videofile);
        extensionIcons.put(".mpga", R.drawable.icon_list_videofile);
        extensionIcons.put(".qt", R.drawable.icon_list_videofile);
        extensionIcons.put(".rm", R.drawable.icon_list_videofile);
        extensionIcons.put(".rmvb", R.drawable.icon_list_videofile);
        extensionIcons.put(".wmz", R.drawable.icon_list_videofile);
        extensionIcons.put(".wmd", R.drawable.icon_list_videofile);
        extensionIcons.put(".wmv", R.drawable.icon_list_videofile);
        extensionIcons.put(".wvx", R.drawable.icon_list_videofile);
        extensionIcons.put(".avi", R.drawable.icon_list_videofile);
        extensionIcons.put(".f4v", R.drawable.icon_list_videofile);
        extensionIcons.put(".mov", R.drawable.icon_list_videofile);
        extensionIcons.put(".ts", R.drawable.icon_list_videofile);
        extensionIcons.put(".m4v", R.drawable.icon_list_videofile);

        // Several extensions here, such as .3gp, .flv and .mpeg4, are added twice; the set keeps
        // one copy.
        videoExtensions.add(".mpeg4");
        videoExtensions.add(".flv");
        videoExtensions.add(".3gp");
        videoExtensions.add(".swf");
        videoExtensions.add(".mp4");
        videoExtensions.add(".rm");
        videoExtensions.add(".rmvb");
        videoExtensions.add(".wmv");
        videoExtensions.add(".avi");
        videoExtensions.add(".m4v");
        videoExtensions.add(".mov");
        videoExtensions.add(".3gp");
        videoExtensions.add(".wmx");
        videoExtensions.add(".wm");
        videoExtensions.add(".mkv");

        videoExtensions.add(".mpeg");
        videoExtensions.add(".flv");
        videoExtensions.add(".swf");
        videoExtensions.add(".mp4");
        videoExtensions.add(".mpeg");
        videoExtensions.add(".mpeg2");
        videoExtensions.add(".mpeg4");
        videoExtensions.add(".mpg");
        videoExtensions.add(".mpga");
        videoExtensions.add(".qt");
        videoExtensions.add(".rm");
        videoExtensions.add(".rmvb");
        videoExtensions.add(".wmz");
        videoExtensions.add(".wmd");
        videoExtensions.add(".wmv");
        videoExtensions.add(".wvx");
        videoExtensions.add(".avi");
        videoExtensions.add(".f4v");
        videoExtensions.add(".ts");
        videoExtensions.add(".m4v");

        // audio
        extensionIcons.put(".amr", R.drawable.icon_list_audiofile);
        extensionIcons.put(".mid", R.drawable.icon_list_audiofile);
        extensionIcons.put(".midi", R.drawable.icon_list_audiofile);
        extensionIcons.put(".wma", R.drawable.icon_list_audiofile);
        extensionIcons.put(".wav", R.drawable.icon_list_audiofile);
        extensionIcons.put(".mp2", R.drawable.icon_list_audiofile);
        extensionIcons.put(".ogg", R.drawable.icon_list_audiofile);
        extensionIcons.put(".aif", R.drawable.icon_list_audiofile);
        extensionIcons.put(".mp3", R.drawable.icon_list_audiofile);
        extensionIcons.put(".mpega", R.drawable.icon_list_audiofile);
        extensionIcons.put(".ra", R.drawable.icon_list_audiofile);
        extensionIcons.put(".ram", R.drawable.icon_list_audiofile);

        // .aac, .aac+ and .eaac+ are audio here but have no icon entry, so they get code 2 and the
        // unknown icon.
        audioExtensions.add(".mp3");
        audioExtensions.add(".wma");
        audioExtensions.add(".aac");
        audioExtensions.add(".wav");
        audioExtensions.add(".ra");
        audioExtensions.add(".aac+");
        audioExtensions.add(".eaac+");
        audioExtensions.add(".amr");
        audioExtensions.add(".mid");
        audioExtensions.add(".midi");
        audioExtensions.add(".wma");
        audioExtensions.add(".wav");
        audioExtensions.add(".mp2");
        audioExtensions.add(".ogg");
        audioExtensions.add(".aif");
        audioExtensions.add(".mp3");
        audioExtensions.add(".mpega");
        audioExtensions.add(".ra");
        audioExtensions.add(".ram");

        // compress
        extensionIcons.put(".jar", R.drawable.icon_list_compressfile);
        // Archive extensions have icons only; none is in a category set, so each gets code 6.
        extensionIcons.put(".zip", R.drawable.icon_list_compressfile);
        extensionIcons.put(".gz", R.drawable.icon_list_compressfile);
        extensionIcons.put(".iso", R.drawable.icon_list_compressfile);
        extensionIcons.put(".rar", R.drawable.icon_list_compressfile);
        extensionIcons.put(".taz", R.drawable.icon_list_compressfile);
        extensionIcons.put(".tgz", R.drawable.icon_list_compressfile);

        // 文档类型
        extensionIcons.put(".xlsx", R.drawable.icon_list_excel);
        extensionIcons.put(".xlt", R.drawable.icon_list_excel);
        extensionIcons.put(".xltx", R.drawable.icon_list_excel);
        extensionIcons.put(".dot", R.drawable.icon_list_doc);
        extensionIcons.put(".dotx", R.drawable.icon_list_doc);

        extensionIcons.put(".odm", R.drawable.icon_list_doc);
        extensionIcons.put(".ods", R.drawable.icon_list_excel);
        extensionIcons.put(".ots", R.drawable.icon_list_excel);
        extensionIcons.put(".odt", R.drawable.icon_list_doc);
        extensionIcons.put(".rtf", R.drawable.icon_list_doc);
        extensionIcons.put(".xhtml", R.drawable.icon_list_html);

        // 图片类型
        imageExtensions.add(".bmp");
        imageExtensions.add(".cur");
        imageExtensions.add(".gif");
        imageExtensions.add(".ico");
        imageExtensions.add(".jpe");
        imageExtensions.add(".jpg");
        imageExtensions.add(".jpeg");
        imageExtensions.add(".png");
        imageExtensions.add(".svg");
        imageExtensions.add(".svgz");
        imageExtensions.add(".tif");
        imageExtensions.add(".tiff");

        extensionIcons.put(".bmp", R.drawable.icon_list_image);
        extensionIcons.put(".cur", R.drawable.icon_list_image);
        extensionIcons.put(".gif", R.drawable.icon_list_image);
        extensionIcons.put(".ico", R.drawable.icon_list_image);
        extensionIcons.put(".jpe", R.drawable.icon_list_image);
        extensionIcons.put(".jpeg", R.drawable.icon_list_image);
        extensionIcons.put(".jpg", R.drawable.icon_list_image);
        extensionIcons.put(".png", R.drawable.icon_list_image);
        extensionIcons.put(".svg", R.drawable.icon_list_image);
        extensionIcons.put(".svgz", R.drawable.icon_list_image);
        extensionIcons.put(".tif", R.drawable.icon_list_image);
        extensionIcons.put(".tiff", R.drawable.icon_list_image);
        // .tar gets the archive icon here, apart from the other archive entries; like them, it has
        // no category.
        extensionIcons.put(".tar", R.drawable.icon_list_compressfile);
        // pdf的图标
        extensionIcons.put(".pdf", R.drawable.icon_list_pdf);
    }

    /**
     * 根据扩展名来判断使用哪一种图标,
     * 获取不到文件扩展名或无法识别时使用默认的图标.
     *
     * @param path 文件路径
     * @return 图标资源ID
     */
    public static Integer getIconResId(String path) {
        // Returns icon_list_unknown for a null or empty extension or for one missing from the map;
        // for example, a returned ".JPG" is lowercased to ".jpg" and yields icon_list_image.
        Integer resId;
        String extension = PathUtils.getFileExtension(path);
        NetdiskLog.log("WindowsFileTypesDrawables", "extension::" + extension);
        if (extension == null || extension.equals("")) {
            resId = R.drawable.icon_list_unknown;

        } else {

            // Lowercased but not trimmed, unlike in the category methods, so surrounding spaces
            // would miss every key.
            extension = extension.toLowerCase();

            resId = extensionIcons.get(extension);
            NetdiskLog.log("WindowsFileTypesDrawables", "resId::" + resId);
            // HashMap.get gives null for an unknown key, which falls through to the unknown icon.
            if (resId != null) {
                return resId;
            } else {
                resId = R.drawable.icon_list_unknown;
            }
        }
        return resId;
    }

    /**
     * 返回文件类型值
     *
     * @param path 文件路径
     * @return 文件类型码：图片=3, 音频=2, 视频=1, 文档=4, 应用=5, 其他=6
     */
    public static int getFileTypeCode(String path) {
        String extension = PathUtils.getFileExtension(path);
        if (extension != null) {
            // Trimmed and lowercased; despite its name, this value is tested against every
            // category.
            String imageExt = extension.trim().toLowerCase();
            // Checked in the order image, audio, video, document, app; the sets share no
            // extension, so the order matters only if one is added to two sets.
            if (imageExtensions.contains(imageExt)) {
                return 3;
            }
            if (audioExtensions.contains(imageExt)) {
                return 2;
            }
            if (videoExtensions.contains(imageExt)) {
                return 1;
            }
            if (documentExtensions.contains(imageExt)) {
                return 4;
            }
            if (appExtensions.contains(imageExt)) {
                return 5;
            }
        }
        // Reached for a null extension or one in no set, such as ".zip".
        return 6;
    }

    /**
     * True only when the extension is in the set named by filterType; a null extension, or any
     * filter value besides the five tested (including null), gives false.
     */
    public static boolean matchesFilterType(String path, FileBrowser.FilterType filterType) {
        boolean result = false;
        String extension = PathUtils.getFileExtension(path);
        if (extension != null) {
            String imageExt = extension.trim().toLowerCase();
            if (filterType == FileBrowser.FilterType.EImage) {
                result = imageExtensions.contains(imageExt);
            } else if (filterType == FileBrowser.FilterType.EAudio) {
                result = audioExtensions.contains(imageExt);
            } else if (filterType == FileBrowser.FilterType.EVideo) {
                result = videoExtensions.contains(imageExt);
            } else if (filterType == FileBrowser.FilterType.EDocument) {
                result = documentExtensions.contains(imageExt);
            } else if (filterType == FileBrowser.FilterType.EApp) {
                result = appExtensions.contains(imageExt);
            }
        }
        return result;
    }

    /**
     * Gives the same answer as getFileTypeCode(path) == 4, since no document extension is in the
     * image, audio or video set.
     */
    public static boolean isDocument(String path) {
        boolean isDoc = false;
        String extension = PathUtils.getFileExtension(path);
        if (extension != null) {
            String imageExt = extension.trim().toLowerCase();
            isDoc = documentExtensions.contains(imageExt);
        }
        return isDoc;
    }

}
