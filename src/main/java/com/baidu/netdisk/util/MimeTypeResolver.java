/*
 * Maps a file name to a MIME type. The platform MimeTypeMap is asked first, epub and umd get fixed
 * overrides, and the class's own extension table is the fallback. The table is filled in the
 * constructor, and getMimeType can return null when neither source knows the extension.
 */
package com.baidu.netdisk.util;

import android.webkit.MimeTypeMap;

import com.baidu.netdisk.util.openfile.OpenFileHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 类说明：根据文件扩展名获取MIME类型
 */
public class MimeTypeResolver {

	/**
	 * Keys include the leading dot and are lowercase, to match the lowercased extension that
	 * getMimeType looks up.
	 */
	private Map<String, String> extensionMap = new HashMap<String, String>() ;
	private ArrayList<String> mimeTypeList = new ArrayList<String>() ;
    public MimeTypeResolver() {
    	extensionMap = new HashMap<String, String>() ;
    	mimeTypeList = new ArrayList<String>() ;
        initTypes();
    }

    /** Fills the known mime type list and the mapping from extension to mime type */
    private void initTypes(){
    	this.mimeTypeList.clear() ;
    	this.mimeTypeList.add("video/rmvb");
    	this.mimeTypeList.add("video/mpeg");
    	this.mimeTypeList.add("video/quicktime");
    	this.mimeTypeList.add("video/x-la-asf");
    	this.mimeTypeList.add("video/x-ms-asf");
    	this.mimeTypeList.add("video/x-msvideo");
    	this.mimeTypeList.add("video/x-sgi-movie");
    	this.mimeTypeList.add("video/mp4");
    	this.mimeTypeList.add("application/vnd.rn-realmedia");
    	this.mimeTypeList.add("application/x-shockwave-flash");
    	this.mimeTypeList.add("video/x-flv");
    	this.mimeTypeList.add("video/3gpp");
    	this.mimeTypeList.add("video/x-pn-realvideo");
    	this.mimeTypeList.add("video/x-matroska");
    	this.mimeTypeList.add("video/x-ms-wmv");
    	this.mimeTypeList.add("application/octet-stream");
    	this.mimeTypeList.add("audio/x-pn-realaudio");

    	this.extensionMap.clear() ;
    	this.extensionMap.put(".flv", "video/x-flv");
    	this.extensionMap.put(".mpeg4", "video/mpeg");
    	this.extensionMap.put(".mpeg2", "video/mpeg");
    	this.extensionMap.put(".3gp", "video/3gpp");
    	this.extensionMap.put(".rm", "video/x-pn-realvideo");
    	this.extensionMap.put(".rmvb", "video/rmvb");
    	this.extensionMap.put(".mkv", "video/x-matroska");
    	this.extensionMap.put(".wmv", "video/x-ms-wmv");
    	this.extensionMap.put(".avi", "video/x-msvideo");
    	this.extensionMap.put(".swf", "application/x-shockwave-flash");
    	this.extensionMap.put(".zip", "application/x-zip-compressed");
    	this.extensionMap.put(".umd", "*/*");
    	this.extensionMap.put(".epub", "*/*");
    	this.extensionMap.put(".f4v", "video/mpeg");
    }
    
    /**
	 * Return the MIME type of the specified file.
	 * 
	 * @param fileName
	 * @return
	 */
    public String getMimeType(String fileName) {
        // Get this file's extension.
        String extension = OpenFileHelper.getInstance().getExtension(fileName);
        // The extension is taken with its leading dot. substring(1) strips the dot before
        // MimeTypeMap is asked, since MimeTypeMap takes bare lowercase extensions.
        String mimeType;
        if (extension.length() > 0) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.substring(1).toLowerCase());
            // These two overrides replace whatever MimeTypeMap returned, so these extensions
            // always return here.
            if (extension.equalsIgnoreCase(".epub")) {
                mimeType = "application/epub+zip";
            } else if (extension.equalsIgnoreCase(".umd")) {
                mimeType = "application/umd";
            }
            if (mimeType != null) {
                return mimeType;
            }
        }
        // Reached for an empty extension or when MimeTypeMap had no entry. Example: ".F4V" is
        // lowercased to ".f4v" and returns "video/mpeg" when the platform had no type for it. An
        // empty extension matches no key and yields null.
        extension = extension.toLowerCase();
        NetdiskLog.info("MimeTypes", "extension " + extension);
        NetdiskLog.info("MimeTypes", "mMimeTypes " + this.extensionMap);
        return this.extensionMap.get(extension);
    }
}
