/*
 * Keeps an on-device cache of article bodies, article images, launch images and HTML/JS templates,
 * each in its own directory under external app storage when it is mounted and under internal files
 * storage otherwise. The constructor resolves and creates the four directories once; the methods
 * after it build file names from uids or image URLs through one shared name encoder. Article
 * bodies are capped by count, evicting the least recently modified file before each write.
 * Templates are read from the downloaded copy in the html directory when allowed, else from the
 * bundled assets under "article/".
 */
package com.sina.sinablog.ui.reader;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.config.DataConfig2;
import com.sina.sinablog.ui.article.service.TemplateService;
import com.sina.sinablog.utils.FileNameEncoder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.DecimalFormat;

/**
 * 文章文件缓存管理
 */
public class ArticleFileCache {

	private static final String externalDataRoot = "/Android/data";
	private static final String filesDirName = "files";

	/**
	 * Template directory; public and not final, so any caller can redirect where templates are
	 * read and saved.
	 */
	public File htmlDir;

	public File articleBodyDir;
	public File articleImgDir;
	public File launchImgDir;

	
	public static final String htmlDirName = "html";
	
	public static final String articleBodyDirName = "article_body";
	
	public static final String articleImgDirName = "article_img";
	
	public static final String launchImgDirName = "launch_img";
	
	public static final String oldTemplateFileName = "t_html_old.html";
	public static final String moduleTemplateFileName = "t_html_module.html";
	
	/**
	 * Upper bound on files in the body directory that cacheText enforces before adding a new body.
	 */
	public static final int maxCachedFiles = 500;
	
	public static final String blankNameOne = "";
	public static final String blankNameTwo = "";
	public static final String appFolderPath = "/SinaBlog";
	
	public static final String blogFilePrefix = "blog_";
	public static final String indexFileName = "index.html";
	public static final String blankNameThree = "";
	
	
	/**
	 * Every cached file name passes through this one encoder, so writes, reads and deletes for the
	 * same uid or URL resolve to the same file.
	 */
	private String sanitizeName(String name) {
		
		return FileNameEncoder.encode(name);
	}

	/**
	 * Directory resolution happens once per instance; a later change in storage state is not
	 * picked up.
	 */
	public ArticleFileCache() {
		initDirs();
	}

	/**
	 * Any exception from the storage query counts as not mounted, so initDirs falls back to
	 * internal storage.
	 */
	public static boolean isExternalStorageMounted() {
		try {
			String state = Environment.getExternalStorageState();
			return Environment.MEDIA_MOUNTED.equals(state);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Picks a root for each of the four directories, creates them, and may schedule a one-off
	 * template purge.
	 */
	private void initDirs() {
		final Context context = BlogApplication.getInstance();
		String innerCacheRoot = context.getFilesDir().getPath();
		final boolean external = isExternalStorageMounted();
		if (external) {
			// Each directory is looked up in its own try so a failure on one still lets the others
			// resolve; a null result is handled just below.
			try {
				htmlDir = context.getExternalFilesDir(htmlDirName);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				articleBodyDir = context.getExternalFilesDir(articleBodyDirName);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				articleImgDir = context.getExternalFilesDir(articleImgDirName);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				launchImgDir = context.getExternalFilesDir(launchImgDirName);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Fallback when getExternalFilesDir gave null: builds the same
			// /Android/data/<package>/files/<name> path under the public external root.
			if (htmlDir == null) {
				htmlDir = Environment.getExternalStoragePublicDirectory(externalDataRoot + File.separator + context.getPackageName() + File.separator + filesDirName + File.separator + htmlDirName);
			}
			if (articleBodyDir == null) {
				articleBodyDir = Environment.getExternalStoragePublicDirectory(externalDataRoot + File.separator + context.getPackageName() + File.separator + filesDirName + File.separator + articleBodyDirName);
			}
			if (articleImgDir == null) {
				articleImgDir = Environment.getExternalStoragePublicDirectory(externalDataRoot + File.separator + context.getPackageName() + File.separator + filesDirName + File.separator + articleImgDirName);
			}
			if (launchImgDir == null) {
				launchImgDir = Environment.getExternalStoragePublicDirectory(externalDataRoot + File.separator + context.getPackageName() + File.separator + filesDirName + File.separator + launchImgDirName);
			}

		} else {
			htmlDir = new File(innerCacheRoot + File.separator + htmlDirName);
			articleBodyDir = new File(innerCacheRoot + File.separator + articleBodyDirName);
			articleImgDir = new File(innerCacheRoot + File.separator + articleImgDirName);
			launchImgDir = new File(innerCacheRoot + File.separator
					+ launchImgDirName);
		}
		// The html directory has no internal fallback if mkdirs fails, unlike the three
		// directories below.
		if (!htmlDir.exists()) {
			htmlDir.mkdirs();
		}
		if (!articleBodyDir.exists()) {
			// If the external directory cannot be created, switch to the internal path so later
			// writes have a usable directory.
			if (!articleBodyDir.mkdirs()) {
				articleBodyDir = new File(innerCacheRoot + File.separator + articleBodyDirName);
				articleBodyDir.mkdirs();
			}
		}
		if (!articleImgDir.exists()) {
			if (!articleImgDir.mkdirs()) {
				articleImgDir = new File(innerCacheRoot + File.separator
						+ articleImgDirName);
				articleImgDir.mkdirs();
			}
		}
		if (!launchImgDir.exists()) {
			if (!launchImgDir.mkdirs()) {
				launchImgDir = new File(innerCacheRoot + File.separator
						+ launchImgDirName);
				launchImgDir.mkdirs();
			}
		}

		// The flag is cleared before the thread starts, so the purge runs once per time the flag
		// is set; on external storage the internal html copy is purged as well, since an earlier
		// run may have used it.
		if (DataConfig2.isNeedInitThemeDelHtmlTemplate()) {
			DataConfig2.clearNeedInitThemeDelHtmlTemplate();
			Thread fileDeleteThread = new Thread() {
				@Override
				public void run() {
					super.run();
					if (external) {
						deleteFilesIn(new File(innerCacheRoot + File.separator + htmlDirName));
					}
					deleteFilesIn(htmlDir);
				}
			};
			fileDeleteThread.start();
		}

	}

	/**
	 * Builds the path string without creating the directory, unlike getBodyFile, which goes
	 * through getBodyDir.
	 */
	public String getBodyPath(String uid) {
		return getBodyDirPath() + File.separator + sanitizeName(uid);
	}

	/**
	 * Returns null for a null uid; the file itself is not created here.
	 */
	public File getBodyFile(String uid) throws IOException {
		if (uid == null) {
			return null;
		}
		File dir = getBodyDir();
		final String fileName = sanitizeName(uid);
		File file = new File(dir, fileName);
		return file;
	}

	public void release() {

	}

	/**
	 * Images are cleared before bodies; release currently does nothing.
	 */
	public void clearAll() {
		clearArticleImages();
		clearBodyFiles();
		release();
	}

	/**
	 * Before writing, deletes the oldest file by lastModified, one per pass, re-listing after each
	 * delete. Example: with 500 files, one pass removes the oldest, leaving 499, and the new body
	 * makes 500 again.
	 */
	public void cacheText(String uid, String text) throws IOException {
		File dir = getBodyDir();
		String[] files = dir.list();
		if (files != null && files.length > 0) {
			// evict the oldest files until the cache is below its limit
			while (files.length >= maxCachedFiles) {
				File tmp = new File(getBodyDirPath() + File.separator
						+ files[0]);
				for (int i = 1; i < files.length; i++) {
					File file = new File(getBodyDirPath() + File.separator
							+ files[i]);
					if (file.lastModified() < tmp.lastModified()) {
						tmp = file;
					}
				}
				tmp.delete();
				files = dir.list();
			}
		}
		File textFile = getBodyFile(uid);
		if (textFile == null) {
			return;
		}
		// An existing body is never overwritten: the method returns and the old text stays.
		if (!textFile.exists()) {
			textFile.createNewFile();
		} else {
			return;
		}
		// Write failures are printed and swallowed, which can leave an empty file just created
		// above.
		FileWriter fileWriter = null;
		try {
			fileWriter = new FileWriter(textFile);
			fileWriter.write(text);
			fileWriter.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fileWriter != null) {
				try {
					fileWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * readLine drops line terminators, so the returned text is all lines joined with no line
	 * breaks; missing files and read errors are rethrown.
	 */
	public String readFileText(String uid) throws IOException {
		File file = getBodyFile(uid);
		if (file == null) {
			return null;
		}
		InputStream is = null;
		InputStreamReader ir = null;
		BufferedReader bi = null;
		try {
			is = new FileInputStream(file);
			ir = new InputStreamReader(is);
			bi = new BufferedReader(ir);
			StringBuffer sb = new StringBuffer();
			String temp = "";
			while ((temp = bi.readLine()) != null) {
				sb.append(temp);
			}
			temp = sb.toString();
			return temp;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (ir != null) {
					ir.close();
				}
				if (bi != null) {
					bi.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Takes ownership of the given stream and closes it in the finally block; a null stream yields
	 * null rather than an exception.
	 */
	public String readStreamText(InputStream inputStream) throws IOException {
		if (inputStream == null) {
			return null;
		}
		InputStream is = null;
		InputStreamReader ir = null;
		BufferedReader bi = null;
		is = inputStream;
		try {
			ir = new InputStreamReader(is);
			bi = new BufferedReader(ir);
			StringBuffer sb = new StringBuffer();
			String temp = "";
			while ((temp = bi.readLine()) != null) {
				sb.append(temp);
			}
			temp = sb.toString();
			return temp;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (ir != null) {
					ir.close();
				}
				if (bi != null) {
					bi.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The downloaded template is used only when it exists and TemplateService.idle is true;
	 * otherwise the bundled asset "article/" + templateName is opened.
	 */
	public String readTemplate(String templateName) throws IOException {
		InputStream in;
		File template = new File(htmlDir, templateName);
		if (template.exists() && TemplateService.idle) {
			in = new FileInputStream(template);
		} else {
			AssetManager manager = BlogApplication.getInstance().getAssets();
			String path = "article/" + templateName;
			in = manager.open(path);
		}
		return readStreamText(in);
	}

	/**
	 * Reads a bundled asset as text through readStreamText, which closes the asset stream.
	 */
	public String readAsset(String assetPath) throws IOException {
		return readStreamText(BlogApplication.getInstance().getAssets().open(assetPath));
	}

	/**
	 * Maps the template type to a fixed name in htmlDir, deletes any existing file and creates an
	 * empty one, so a save always starts from an empty file.
	 */
	private File getTemplateFile(TemplateService.UrlModel model) {
		File dir = htmlDir;
		String templateName = "";
		switch (model.type) {
		case HTML_OLD:
			templateName = "index.html";
			break;
		case JAVASCRIPT_OLD:
			templateName = "index.js";
			break;
		case HTML_MODULE:
			templateName = "module.html";
			break;
		case JAVASCRIPT_MODULE:
			templateName = "module.js";
			break;
		}
		File text = new File(dir, templateName);
		if (text.exists()) {
			text.delete();
		}
		try {
			text.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return text;
	}

	/**
	 * save the template file from the given input stream
	 */
	public boolean saveTemplate(InputStream in, TemplateService.UrlModel model) {

		// Copies in 4096-byte chunks; returns true only after the copy and both closes succeed,
		// and any exception yields false.
		try {
			File template = getTemplateFile(model);
			OutputStream out = new FileOutputStream(template);
			byte[] b = new byte[4096];
			int num = 0;
			while ((num = in.read(b)) > 0) {
				out.write(b, 0, num);
			}
			out.flush();
			out.close();
			in.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Keyed by the encoded image URL; an existing file is kept and the new bytes are ignored.
	 */
	public void writeArticleImage(String imgUrl, byte[] imgBytes)
			throws IOException {
		final File imgFile = new File(getArticleImgDir(), sanitizeName(imgUrl));
		if (imgFile.exists()) {
			return;
		}
		imgFile.createNewFile();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(imgFile);
			fos.write(imgBytes);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				fos.close();
			}
		}
	}

	/**
	 * When delBlank is set, the source name is altered with replaceAll before encoding, so the
	 * stored name can differ from a plain writeArticleImage call.
	 */
	public void writeArticleImageNamed(String nativeSrc, byte[] imgBytes,
			boolean delBlank) throws IOException {
		String url = nativeSrc;
		if (delBlank) {
			url = url.replaceAll(blankNameOne, blankNameTwo);
		}
		final File imgFile = new File(getArticleImgDir(), sanitizeName(url));
		if (imgFile.exists()) {
			return;
		}
		imgFile.createNewFile();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(imgFile);
			fos.write(imgBytes);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				fos.close();
			}
		}
	}

	/**
	 * Same write-once rule as writeArticleImage, but in the launch image directory.
	 */
	public void writeLaunchImage(String imgUrl, byte[] imgBytes)
			throws IOException {
		final File imgFile = new File(getLaunchImgDir(), sanitizeName(imgUrl));
		if (imgFile.exists()) {
			return;
		}
		imgFile.createNewFile();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(imgFile);
			fos.write(imgBytes);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				fos.close();
			}
		}
	}

	/**
	 * Deletes the direct entries of the body directory field as it is, without recreating the
	 * directory first.
	 */
	public void clearBodyFiles() {
		File[] files = articleBodyDir.listFiles();
		for (File file : files) {
			file.delete();
		}
	}

	public void clearArticleImages() {
		File[] files = articleImgDir.listFiles();
		for (File file : files) {
			file.delete();
		}
	}

	/**
	 * Same as clearBodyFiles but goes through getBodyDir, which recreates the directory if needed,
	 * and tolerates a null listing.
	 */
	public void clearBodyDirectory() {
		File dir = getBodyDir();
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	public void clearArticleImageFiles() {
		File dir = getArticleImgDir();
		if (dir == null) {
			return;
		}
		File[] files = dir.listFiles();
		for (File file : files) {
			file.delete();
		}
	}

	public void clearLaunchImages() {
		File dir = getLaunchImgDir();
		if (dir == null) {
			return;
		}
		File[] files = dir.listFiles();
		for (File file : files) {
			file.delete();
		}
	}

	/**
	 * Static so the purge thread in initDirs can call it; removes only the direct entries of dir,
	 * and an exception during deletion stops the loop and is printed.
	 */
	private static void deleteFilesIn(final File dir) {
		if (dir != null && dir.exists()) {
			File[] files = dir.listFiles();
			try {
				for (File file : files) {
					file.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void deleteBodyFile(String uid) throws IOException {
		File file = getBodyFile(uid);
		if (file != null) {
			file.delete();
		}
	}

	/**
	 * Only schedules deletion for when the process exits; the file stays until then.
	 */
	public void deleteArticleImageOnExit(String articleImgUrl)
			throws IOException {
		File file = getArticleImgFile(articleImgUrl);
		file.deleteOnExit();
	}

	public void deleteLaunchImage(String launchImageUrl) throws IOException {
		File file = getLaunchImgFile(launchImageUrl);
		file.delete();
	}

	/**
	 * Returns only the number with one decimal place and no unit; the caller must choose the unit.
	 * Example: 1536 bytes falls in the second branch, 1536 / 1024 = 1.5, giving "1.5"; 512 gives
	 * "512.0"; 0 gives an empty string.
	 */
	public String formatSize(long size) {
		String sizeStr = "";
		DecimalFormat df = new DecimalFormat("#.0");
		if (size == 0) {
			return "";
		} else if (size < 1024) {
			sizeStr = df.format((double) size) + "";
		} else if (size < 1024 * 1024) {
			sizeStr = df.format((double) size / 1024) + "";
		} else if (size < 1024 * 1024 * 1024) {
			sizeStr = df.format((double) size / (1024 * 1024)) + "";
		} else {
			sizeStr = df.format((double) size / (1024 * 1024 * 1024)) + "";
		}
		return sizeStr;
	}

	public String sanitizeFileName(String nativeName) {
		return sanitizeName(nativeName);
	}

	public String getHtmlDirPath() {
		return htmlDir.getAbsolutePath();
	}

	/**
	 * Recreates the directory if it was deleted, so callers always get a directory that exists
	 * when mkdirs succeeds.
	 */
	public File getBodyDir() {
		if (!articleBodyDir.exists()) {
			articleBodyDir.mkdirs();
		}
		return articleBodyDir;
	}

	public File getArticleImgDir() {
		if (!articleImgDir.exists()) {
			articleImgDir.mkdirs();
		}
		return articleImgDir;
	}

	public File getLaunchImgDir() {
		if (!launchImgDir.exists()) {
			launchImgDir.mkdirs();
		}
		return launchImgDir;
	}

	public File getArticleImgFile(String imgUrl) throws IOException {
		final File imgDir = getArticleImgDir();
		String fileName = sanitizeFileName(imgUrl);
		final File imgFile = new File(imgDir, fileName);
		return imgFile;
	}

	public File getLaunchImgFile(String imgUrl) {
		final File imgDir = getLaunchImgDir();
		String fileName = sanitizeFileName(imgUrl);
		final File imgFile = new File(imgDir, fileName);
		return imgFile;
	}

	/**
	 * Builds the path without creating the directory, unlike getArticleImgFile.
	 */
	public String getArticleImgPath(String imgUrl) {
		return articleImgDir.getAbsolutePath() + File.separator
				+ sanitizeFileName(imgUrl);
	}

	public String getLaunchImgPath(String imgUrl) {
		return launchImgDir.getAbsolutePath() + File.separator
				+ sanitizeFileName(imgUrl);
	}

	/**
	 * Total covers bodies, article images and the reserved size, which is 0; launch images and
	 * templates are not counted.
	 */
	public String getTotalCacheSize() {
		final long bL = getBodySize();
		final long imgL = getArticleImgSize();
		final long resL = getReservedSize();
		final long sum = bL + imgL + resL;
		return formatSize(sum);
	}

	public String getBodyDirPath() {
		return articleBodyDir.getAbsolutePath();
	}

	public String getArticleImgDirPath() {
		return articleImgDir.getAbsolutePath();
	}

	public String getLaunchImgDirPath() {
		return launchImgDir.getAbsolutePath();
	}

	/**
	 * Sums the sizes of the direct entries in the body directory.
	 */
	public long getBodySize() {
		long bodySize = 0;
		File[] files = articleBodyDir.listFiles();
		for (File file : files) {
			bodySize += file.length();
		}
		return bodySize;
	}

	public long getArticleImgSize() {
		long imgSize = 0;
		File[] imgs = articleImgDir.listFiles();
		for (File file : imgs) {
			imgSize += file.length();
		}
		return imgSize;
	}

	public long getReservedSize() {
		return 0;
	}

	/**
	 * Copies in 1024-byte chunks; the destination is truncated by FileOutputStream, so an existing
	 * file is overwritten. Copy errors are rethrown after printing, while close errors are only
	 * printed.
	 */
	public static void copyFile(String oldPathName, String newPathName)
			throws IOException {

		InputStream inStream = null;
		FileOutputStream fs = null;
		try {
			inStream = new FileInputStream(oldPathName);
			fs = new FileOutputStream(newPathName);
			byte[] buffer = new byte[1024]; 
			int length;
			while ((length = inStream.read(buffer)) > 0) {
				fs.write(buffer, 0, length);
			}
			fs.flush();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (inStream != null) {
					inStream.close();
				}
				if (fs != null) {
					fs.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
}
