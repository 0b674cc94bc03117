/*
 * Extracts every entry of a zip archive under a target folder, creating parent folders as needed.
 * An entry whose resolved path leaves the folder stops the extraction with a ZipException, and
 * files that already exist are left as they are.
 */
package cn.solrelin.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class UpZipUtil {

	public static void upZipFile(File file, String folderPath)
			throws ZipException, IOException {
		// 打開壓縮文件
		ZipFile zipFile = new ZipFile(file);
		// The trailing separator keeps the prefix test from accepting a sibling such as folder2
		// when the base is folder.
		String basePath = new File(folderPath + File.separator).getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		// 得到壓縮包中所有的實體對象集
		Enumeration<? extends ZipEntry> enu = zipFile.entries();
		while (enu.hasMoreElements()) {
			ZipEntry zipEntry = enu.nextElement();
			// 將壓縮的目錄變成文件路徑
			File file2 = new File(folderPath + File.separator
					+ zipEntry.getName());
			String destPath = file2.getCanonicalPath();
			// Rejects entries that resolve outside basePath; the second test admits an entry that
			// resolves to the target folder itself.
			if (!destPath.startsWith(basePath)
					&& !(destPath + File.separator).equals(basePath)) {
				zipFile.close();
				throw new ZipException("Entry is outside of the target folder: "
						+ zipEntry.getName());
			}
			// 讀取出源文件的文件流
			InputStream is = zipFile.getInputStream(zipEntry);
			// 如果文件還不存在的話
			if (!file2.exists()) {
				// This point is reached only for paths not yet on disk, so existing files are
				// kept; the parent folder is created first.
				File file3 = file2.getParentFile();
				// 判斷實體中是否有這樣的文件夾 如果沒有創建一個
				if (!file3.exists()) {
					file3.mkdirs();
				}
				// 如果源文件是一個文件夾的話就創建文件夾
				if (zipEntry.isDirectory()) {
					file2.mkdir();
				} else {
					// 創建文件
					file2.createNewFile();

					OutputStream out = new FileOutputStream(file2);
					byte[] buffer = new byte[1024];
					int r = 0;
					while ((r = is.read(buffer)) > 0) {
						out.write(buffer, 0, r);
					}
					if (out != null) {
						out.close();
					}
				}
			}
			if (is != null) {
				is.close();
			}

		}
		zipFile.close();

	}
}
