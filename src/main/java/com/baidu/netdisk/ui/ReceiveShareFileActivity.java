/*
 * Takes files shared into the app by other apps through ACTION_SEND or ACTION_SEND_MULTIPLE and
 * turns each shared item into a file Uri. It sorts those Uris into five lists by file extension,
 * queues them for upload, then finishes. A user who is not logged in is redirected to the Navigate
 * screen with the original intent. onCreate hands the intent to a worker thread;
 * shareFilesFromOther fills the lists through getFileUri, getContactFileUri and classifyShareFile,
 * and createAsyncAddTask passes each list with its target folder to the task manager. Files inside
 * the app's own data directory are rejected before they reach any list.
 */
package com.baidu.netdisk.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Profile;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.pickfile.PickFileUtils;
import com.baidu.netdisk.service.NetdiskService;
import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.task.loadProcess.listener.ActivityLoadFileListener;
import com.baidu.netdisk.util.AppConfig;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.PathUtils;
import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk_ss.R;
import com.baidu.sapi2.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class ReceiveShareFileActivity extends BaseActivity {

	private static final String TAG = "ReceiveShareFileActivity";
	
    /**
     * Caps the Uris in one multi-item share and the lookup keys in one contact share; going over
     * it cancels that share with a toast.
     */
    private static final int SHARE_FILES_LIMIT = 100;
	
	/**
	 * Set by shareFilesFromOther when the intent names a target folder; createAsyncAddTask then
	 * sends every category to mUploadloadDir instead of the per-category default folders.
	 */
	private boolean isSetPath = false;
	private String mUploadloadDir = "/";
	
	/**
	 * Holds shared files whose extension matches none of the suffix sets; they go to the root
	 * folder unless a path was set.
	 */
	private ArrayList<Uri> mRootUploadfiles = new ArrayList<Uri>();

	private ArrayList<Uri> mImageUploadfiles = new ArrayList<Uri>();

	private ArrayList<Uri> mVideoUploadfiles = new ArrayList<Uri>();

	private ArrayList<Uri> mDocUploadfiles = new ArrayList<Uri>();

	private ArrayList<Uri> mMusicUploadfiles = new ArrayList<Uri>();

	/**
	 * Lower-case extensions without the dot, checked by classifyShareFile in the order image,
	 * video, doc, music, so a suffix in more than one set lands in the first one checked; repeated
	 * entries in an array collapse in the HashSet.
	 */
	private static HashSet<String> imageSuffixSet = new HashSet<String>();
	private static HashSet<String> videoSuffixSet = new HashSet<String>();
	private static HashSet<String> docSuffixSet = new HashSet<String>();
	private static HashSet<String> musicSuffixSet = new HashSet<String>();

    public static final String LOGIN_FROM_SHARE = "share";

	
	static {
		// 图片
		final String imageSuffixes[] = { "jpe", "cur", "svg", "svgz", "tif",
				"tiff", "ico", "jpg", "jpeg", "gif", "bmp", "png", "agif" };
		imageSuffixSet.clear();
		imageSuffixSet.addAll(Arrays.asList(imageSuffixes));

		// 视频
		final String videoSuffixes[] = { "3gp", "mpga", "qt", "rm", "wmz",
				"wmd", "wvx", "wmx", "wm", "mpeg", "swf", "mpg", "wmv", "rmvb",
				"mpeg4", "mp4", "mpeg2", "flv", "avi", "mkv", "f4v", "mov",
				"vob", "m4v", "dat", "mts", "m2ts", "m3u8", "m3u", "asf",
				"3g2", "mj2", "ts", "webm", "pmp", "mtv", "amv", "rm" };
		videoSuffixSet.clear();
		videoSuffixSet.addAll(Arrays.asList(videoSuffixes));

		// 文档
		final String docSuffixes[] = { "ods", "ots", "odt", "rtf", "dot",
				"dotx", "odm", "pps", "pot", "xlt", "xltx", "csv", "ppsx",
				"potx", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "vsd",
				"txt", "pdf", "key", "pages", "numbers", "chm", "epub", "hwp",
				"asc", "rtf", "zip" };
		docSuffixSet.clear();
		docSuffixSet.addAll(Arrays.asList(docSuffixes));

		// 音乐
		final String musicSuffixes[] = { "wma", "ra", "ram", "mp2", "ogg",
				"aif", "mpega", "amr", "mid", "midi", "wav", "mp3", "aac",
				"ac3", "m4a", "m2a", "3gpp" };
		musicSuffixSet.clear();
		musicSuffixSet.addAll(Arrays.asList(musicSuffixes));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing login or an empty user name re-targets the incoming intent, with its action
		// and extras, to Navigate and tags it with start_from set to LOGIN_FROM_SHARE before this
		// activity closes.
		if (!AccountUtils.getInstance().isLogin() || TextUtils.isEmpty(AccountUtils.getInstance().getUserName())) {
		    Intent intent = getIntent();
		    intent.setClass(getApplicationContext(), Navigate.class);
		    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		    intent.putExtra("start_from", LOGIN_FROM_SHARE);
		    startActivity(intent);
		    finish();
		    return;
		}
		setContentView(R.layout.welcome);
		Intent intent = this.getIntent();
		// Only the two send actions are handled; any other intent leaves the welcome layout
		// showing and the activity open.
		if(intent != null && (Intent.ACTION_SEND.equals(intent.getAction())
				|| Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction()))){
			// Uri resolution runs on a new worker thread, which is given this activity and the
			// intent.
			new Thread(new ShareFilesFromOtherRunnable(this, intent)).start();
			NetdiskLog.debug(TAG, "shareFilesFromOther");
		}
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
    }
	
    /**
     * Reads the target folder from the intent, collects the shared Uris into the category lists,
     * then ends the activity, either by toasting that nothing usable was shared or by queuing the
     * uploads. A contact export failure finishes without that toast, and the overflow return
     * leaves this method without calling finish.
     */
    final void shareFilesFromOther(Intent intent) {
        NetdiskLog.info(TAG, "intent = " + intent);
        intent.getBooleanExtra("shownotification", true);
        // A string folder takes priority over the integer index, and the literal "default" maps to
        // root. With neither extra, index 0 goes to getCloudFolderPath, but isSetPath stays false,
        // so createAsyncAddTask never uses that result.
        if(intent.hasExtra("uploaddir_string")){
            String uploadDir = intent.getStringExtra("uploaddir_string");
            if(uploadDir.equals("default")){
                mUploadloadDir = "/";
            }else{
                mUploadloadDir = uploadDir;
            }
        }else {
            mUploadloadDir = NetdiskService.getCloudFolderPath(intent.getIntExtra("uploaddir", 0));
        }
        if (intent.hasExtra("uploaddir_string") || intent.hasExtra("uploaddir")) {
            isSetPath = true;
        } else {
            isSetPath = false;
        }
        NetdiskLog.debug(TAG, "mUploadloadDir: " + mUploadloadDir);
        // A single send can carry both a stream Uri and EXTRA_TEXT; each is processed on its own
        // and can add entries.
        if(Intent.ACTION_SEND.equals(intent.getAction())) {
            final Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            NetdiskLog.info(TAG, "uri = " + uri);
            if(uri != null){
                final String auth = uri.getAuthority();
                if (auth != null) {
                    // Contact shares are exported to local .vcf files; any other authority, or
                    // none at all, is resolved through getFileUri.
                    if (auth.equals(ContactsContract.AUTHORITY)) {
                        ArrayList<Uri> singleFileList = this.getContactFileUri(uri);
                        // A null result means the contact export was refused for exceeding the
                        // limit, so the activity finishes with nothing queued.
                        if (singleFileList == null) {
                            this.finish();
                            return;
                        } else {
                            for (Uri singlefile : singleFileList) {
                                if (singlefile != null) {
                                    this.classifyShareFile(singlefile);
                                }
                            }
                        }
                    } else {
                        final Uri fileUri = this.getFileUri(uri);
                        if (fileUri != null) {
                            this.classifyShareFile(fileUri);
                        }
                    }
                } else {
                    final Uri fileUri = this.getFileUri(uri);
                    if (fileUri != null) {
                        this.classifyShareFile(fileUri);
                    }
                }
            }
            final Bundle bundle = intent.getExtras();
            if (null != bundle) {
                // EXTRA_TEXT is treated as a file path. If Utils.createFileByName yields null, or
                // the file is inside the app data directory, a not-exist toast is posted to the UI
                // thread instead.
                final String bundleText = bundle.getString(Intent.EXTRA_TEXT);
                if (null != bundleText) {
                    final File bundleFile = Utils.createFileByName(bundleText);
                    final Uri bundleUri = (bundleFile == null || isInAppDataDir(bundleFile))
                            ? null : PickFileUtils.toUri(bundleFile.getPath());

                    if (null == bundleUri) {
                        runOnUiThread(new ShareFileNotExistToast(this));
                    } else {
                        this.classifyShareFile(bundleUri);
                    }
                }
            }
        } else {
            final ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            NetdiskLog.info(TAG, "uris = " + uris);
            // A null or empty list adds nothing and falls through to the empty-result toast below.
            if (uris == null || uris.size() <= 0) {
                // no files need to share.
            } else if(uris != null && uris.size() >0) {
                // The whole batch is rejected before any item is looked at. For example, 101 Uris
                // post the overflow toast (only while the activity is not already finishing) and
                // return with every list still empty.
                if (uris.size() > SHARE_FILES_LIMIT) {
                    if (!this.isFinishing()) {
                        runOnUiThread(new ShareOverflowToast(this));
                    }
                    return;
                }
                for (Uri uri1 : uris) {
                    // getFileUri returns null for a null argument, so null entries add nothing.
                    if (uri1 == null) {
                        final Uri fileUri = this.getFileUri(uri1);
                        if (fileUri != null) {
                            this.classifyShareFile(fileUri);
                        }
                    } else {
                        if (uri1.getAuthority() == null) {
                            final Uri fileUri = this.getFileUri(uri1);
                            if (fileUri != null) {
                                this.classifyShareFile(fileUri);
                            }
                        } else if (uri1.getAuthority().equals(
                                        ContactsContract.AUTHORITY)) {
                            ArrayList<Uri> singleFileList = this.getContactFileUri(uri1);
                            // A refused contact export aborts the whole batch, dropping items
                            // already classified from earlier Uris in the loop.
                            if (singleFileList == null) {
                                // 解析文件失败，通讯录文件无法上传
                                this.finish();
                                return;
                            } else {
                                for (Uri singlefile : singleFileList) {
                                    if (singlefile != null) {
                                        this.classifyShareFile(singlefile);
                                    }
                                }
                            }
                        } else {
                            final Uri fileUri = this.getFileUri(uri1);
                            if (fileUri != null) {
                                this.classifyShareFile(fileUri);
                            }
                        }
                    }
                }
            }
        }
        // When all five lists are empty, no item resolved, so the user is told and no upload is
        // queued. Otherwise the uploads are queued and the activity closes with its transition
        // animation turned off.
        if (mRootUploadfiles.isEmpty() && mImageUploadfiles.isEmpty()
                && mVideoUploadfiles.isEmpty() && mDocUploadfiles.isEmpty() && mMusicUploadfiles.isEmpty()) {
            NetdiskLog.error(TAG, "onCreate intent uri format is invalid");
            ToastUtils.showToast(this, R.string.upload_file_all_empty);
            this.finish();
        } else {
            createAsyncAddTask();
            finish();
            overridePendingTransition(0, 0);
        }
	}

    /**
     * Exports the contacts named by a contacts lookup Uri as .vcf files under
     * AppConfig.storageRootPath and returns their file Uris. Returns null when there are more than
     * SHARE_FILES_LIMIT keys, and an empty list when the path has fewer than three segments. A
     * contact whose query finds no row, or whose export throws, is skipped without failing the
     * call.
     */
    private ArrayList<Uri> getContactFileUri(Uri shareUri) {
        NetdiskLog.info(TAG, "uri:" + shareUri);
        ArrayList<Uri> fileList = new ArrayList<Uri>();
        final List<String> pathSegments = shareUri.getPathSegments(); //LookupUri 路径数据
        NetdiskLog.info(TAG, "pathSegments : " + pathSegments);

        // 含有 as_vcard 的 path，取其后的部分作为备用的 lookup key
        String vCardUriKey = null;
        // When the encoded path contains as_vcard, the text after its first 19 characters becomes
        // a second lookup key, tried only when the primary key finds no contact.
        final String uriPath = shareUri.getEncodedPath();
        if (uriPath != null) {
            if (uriPath.contains("as_vcard")) {
                vCardUriKey = uriPath.trim().substring(19);
            }
        }

        /**
         * pathSegments 的第三段为 lookupUri, profile 也按 lookupUri 处理
         */
        final String[] lookupKeys; //以:分隔，则代表其中有多个lookupUri
        boolean isProfile = false;
        // A third segment starting with "profile" means the device owner's profile. Any other
        // value is split on ':' into one key per contact, so "k1:k2" gives two keys and up to two
        // vCard files.
        if (pathSegments.size() > 2) {
            if (pathSegments.get(2).startsWith("profile")) {
                lookupKeys = new String[1];
                lookupKeys[0] = "profile";
                isProfile = true;
            } else {
                lookupKeys = pathSegments.get(2).split(":");
            }

            NetdiskLog.info(TAG, "lookupKeys:" + Arrays.toString(lookupKeys));
            if (lookupKeys == null) {
                return null;
            }
        } else {
            lookupKeys = null;
        }

        // 限制分享联系人数量
        if (lookupKeys != null && lookupKeys.length > SHARE_FILES_LIMIT) {
            // 界面未结束时才弹出toast
            if (!this.isFinishing()) {
                runOnUiThread(new ShareOverflowFinishTask(this));
            }
            return null;
        } else {
            boolean usePerosonalFlag = false;
            if (lookupKeys != null) {
                for (int j = 0; j < lookupKeys.length; j++) {
                    // Reset for each key; it is set only when the fallback key, not lookupKeys[j],
                    // found the contact, so the vCard is then opened with vCardUriKey.
                    usePerosonalFlag = false;
                    /**
                     * vcard文件命名
                     * 使用获取的联系人姓名字段命名,如果姓名不存在，再使用 Contacts_timestamp 命名
                     */
                    Cursor mSourceCursor = null;
                    if (isProfile) {
                        mSourceCursor = getContentResolver().query(Profile.CONTENT_URI, new String[] {Contacts.DISPLAY_NAME}, null, null, null);
                    } else {
                        mSourceCursor = getContentResolver().query(Contacts.CONTENT_URI, new String[] {Contacts.DISPLAY_NAME}, Contacts.LOOKUP_KEY + "=?", new String[]{lookupKeys[j]}, null);
                        // if failed to find by lookup key, try the fallback vcard uri
                        if (vCardUriKey != null && mSourceCursor != null && mSourceCursor.getCount() == 0) {
                            mSourceCursor.close();
                            mSourceCursor = getContentResolver().query(Contacts.CONTENT_URI, new String[] {Contacts.DISPLAY_NAME}, Contacts.LOOKUP_KEY + "=?", new String[]{vCardUriKey}, null);
                            if (mSourceCursor != null && mSourceCursor.getCount() != 0) {
                                usePerosonalFlag = true;
                            }
                        }
                    }

                    if (mSourceCursor != null && mSourceCursor.getCount() != 0) {
                        mSourceCursor.moveToFirst();
                        String displayName = mSourceCursor.getString(mSourceCursor.getColumnIndex(Contacts.DISPLAY_NAME));
                        // An empty display name falls back to a timestamped name so the file still
                        // gets a base name.
                        if (TextUtils.isEmpty(displayName)) {
                            displayName = "Contacts_" + System.currentTimeMillis();
                        }
                        NetdiskLog.info(TAG, "displayName:" + displayName);
                        try {
                            AssetFileDescriptor fileDescriptor;
                            if (isProfile) {
                                fileDescriptor = getContentResolver().openAssetFileDescriptor(Profile.CONTENT_VCARD_URI, "r");
                            } else {
                                if (!usePerosonalFlag) {
                                    fileDescriptor = getContentResolver()
                                    .openAssetFileDescriptor(Uri.withAppendedPath(Contacts.CONTENT_VCARD_URI, lookupKeys[j]), "r");
                                } else {
                                    fileDescriptor = getContentResolver()
                                    .openAssetFileDescriptor(Uri.withAppendedPath(Contacts.CONTENT_VCARD_URI, vCardUriKey), "r");
                                }
                            }
                            if (null != fileDescriptor) {
                                FileInputStream fis = fileDescriptor.createInputStream(); //将vcard 转换为 byte数组
                                // The buffer is sized from the declared length. The loop reads
                                // until the buffer is full or read returns 0 or -1, and offset
                                // keeps the count of bytes actually read, so a short stream writes
                                // only those bytes.
                                byte[] buffer = new byte[(int) fileDescriptor.getDeclaredLength()];
                                int offset = 0;
                                try {
                                    int count;
                                    while (offset < buffer.length
                                            && (count = fis.read(buffer, offset, buffer.length - offset)) > 0) {
                                        offset += count;
                                    }
                                } finally {
                                    // The stream and the descriptor are closed even when a read
                                    // throws.
                                    fis.close();
                                    fileDescriptor.close();
                                }

                                // The bytes are decoded with the platform default charset and
                                // encoded the same way when written.
                                String vcardFile = new String(buffer, 0, offset);
                                String baseName = AppConfig.storageRootPath + File.separator + PathUtils.sanitizeFileName(displayName);
                                String filePath = baseName + ".vcf";
                                // Names are checked only against files made earlier in this call.
                                // Two contacts named Ann give Ann.vcf, then Ann_1.vcf; a file
                                // already on disk with that name is overwritten, because append is
                                // false.
                                for (int n = 1; fileList.contains(PickFileUtils.toUri(filePath)); n++) {
                                    filePath = baseName + "_" + n + ".vcf";
                                }
                                FileOutputStream fos = new FileOutputStream(filePath, false);
                                try {
                                    fos.write(vcardFile.toString().getBytes());
                                } finally {
                                    fos.close();
                                }
                                Uri uri = PickFileUtils.toUri(filePath);
                                fileList.add(uri);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (mSourceCursor != null) {
                        mSourceCursor.close();
                    }
                }
            }
        }
        return fileList;
    }

	/**
	 * Makes five upload calls, one per category, in a fixed order, including calls for empty
	 * lists. With a set path, every list goes to mUploadloadDir; otherwise unclassified files go
	 * to root and each category goes to its own fixed folder.
	 */
	private void createAsyncAddTask() {
		if (isSetPath) {
			this.doUpload(mRootUploadfiles, mUploadloadDir);
			this.doUpload(mImageUploadfiles, mUploadloadDir);
			this.doUpload(mVideoUploadfiles, mUploadloadDir);
			this.doUpload(mDocUploadfiles, mUploadloadDir);
			this.doUpload(mMusicUploadfiles, mUploadloadDir);
		} else {
			this.doUpload(mRootUploadfiles, "/");
			this.doUpload(mImageUploadfiles, "/\u6211\u7684\u7167\u7247");
			this.doUpload(mVideoUploadfiles, "/\u6211\u7684\u89c6\u9891");
			this.doUpload(mDocUploadfiles, "/\u6211\u7684\u6587\u6863");
			this.doUpload(mMusicUploadfiles, "/\u6211\u7684\u97f3\u4e50");
		}
	}

	/**
	 * The suffix is the text after the last '.' of the lower-cased path. /sdcard/A.JPG gives "jpg"
	 * and goes to images. A path with no dot gives "" and goes to the root list, and /a.b/file
	 * gives "b/file", which also matches no set.
	 */
	private void classifyShareFile(final Uri shareFile) {
		if (shareFile != null) {
		    String fileName = shareFile.getPath().toLowerCase();
		    int i = fileName.lastIndexOf('.');
            String fileSuffix = (-1 == i) ? "" : fileName.substring(i + 1);
            NetdiskLog.debug(TAG, "classifyShareFile: " + fileSuffix);
			if (imageSuffixSet.contains(fileSuffix)) {
				mImageUploadfiles.add(shareFile);
			} else if (videoSuffixSet.contains(fileSuffix)) {
				mVideoUploadfiles.add(shareFile);
			} else if (docSuffixSet.contains(fileSuffix)) {
				mDocUploadfiles.add(shareFile);
			} else if (musicSuffixSet.contains(fileSuffix)) {
				mMusicUploadfiles.add(shareFile);
			} else {
				mRootUploadfiles.add(shareFile);
			}
		}
	}


	/**
	 * Each list goes to the task manager with a new ActivityLoadFileListener bound to this
	 * activity.
	 */
	private void doUpload(ArrayList<Uri> uris, String uploadDir) {
	    TaskManager.getInstance().uploadFiles(uris, uploadDir, new ActivityLoadFileListener(this));
	}

	/**
	 * A file Uri is passed through as is. Any other Uri is queried, and only when exactly one row
	 * comes back is its MediaStore DATA column turned into a file Uri. Errors such as a missing
	 * DATA column are logged and leave the result null.
	 */
	private Uri getFileUri(Uri shareUri) {
		Uri singlefile = null;
		if (shareUri != null) {
			if ("file".equalsIgnoreCase(shareUri.getScheme())) {

				singlefile = shareUri;
			} else {
				Cursor cursor = this.getContentResolver().query(shareUri, null,
						null, null, null);
				if (cursor != null) {
					try {
						if (cursor.getCount() == 1 && cursor.moveToFirst()) {
							int index = cursor
									.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
							String fileUriString = cursor.getString(index);
							if (fileUriString != null
									&& !fileUriString.startsWith("file:")) {
								fileUriString = "file://" + fileUriString;
							}
							singlefile = Uri.parse(fileUriString);
						}
					} catch (Exception e) {
						NetdiskLog.error(TAG, e.getMessage(), e);
					} finally {
						cursor.close();
					}
				}
			}
		}
		// This check applies however the Uri was obtained, including file Uris passed straight
		// through.
		if (singlefile != null && "file".equalsIgnoreCase(singlefile.getScheme())
				&& singlefile.getPath() != null
				&& isInAppDataDir(new File(singlefile.getPath()))) {
			NetdiskLog.error(TAG, "share file is in app data dir: " + singlefile);
			return null;
		}
		return singlefile;
	}

	/**
	 * Compares canonical paths, so .. segments and symbolic links are resolved first. The added
	 * separator keeps a sibling such as /data/data/pkg2/f from matching /data/data/pkg. An I/O
	 * error counts as inside, so that file is rejected.
	 */
	private boolean isInAppDataDir(File file) {
		try {
			final String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
			final String path = file.getCanonicalPath();
			return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			NetdiskLog.error(TAG, e.getMessage(), e);
			return true;
		}
	}

    /**
     * The layout is set in onCreate through setContentView, so these BaseActivity hooks return no
     * layout id and no handler, and the init hooks do nothing.
     */
    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initParam(Context context) {
        
    }

    @Override
    protected void initView(Context context) {
        
    }

    @Override
    protected void initListener(Context context) {
        
    }

    @Override
    protected Handler initHandler() {
        return null;
    }

}
