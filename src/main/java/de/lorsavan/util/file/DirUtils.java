package de.lorsavan.util.file;

import java.io.File;
import java.io.IOException;

public class DirUtils {

	/*
	 * create necessary directories
	 * 
	 * @param File directory
	 * 
	 * @return int directory count
	 */
	public static int createDir(File directory) {
		// Returns the number of directories made, e.g. a/b/c with only a existing gives 2.
		int count = 0;
		if (directory.exists() && directory.isDirectory()) {
			return count;
		}
		if (!directory.getParentFile().exists()) {
			count = createDir(directory.getParentFile());
		}
		directory.mkdir();
		count++;
		return count;
	}

	/*
	 * Delete folder Recursive
	 * 
	 * @param File folder
	 */
	public static void deleteDir(File directory) {
		if (directory.exists()) {
			// Children go first because File.delete fails on a non-empty directory.
			for (File temp : directory.listFiles()) {
				if(temp.isDirectory()) {
					deleteDir(temp);
				}
				else {
					temp.delete();
				}
			}
			directory.delete();
		}
	}

	/**
	 * Makes dst mirror src: removes directories and files missing in src, creates missing
	 * directories, and copies new or changed files.
	 */
	public static void sync(File p_srcpath, File p_dstpath) throws IOException {
		// the lists hold absolute files, as the lookup keys below do
		p_srcpath = p_srcpath.getAbsoluteFile();
		p_dstpath = p_dstpath.getAbsoluteFile();

		DirList dirlist_dst = new DirList(p_dstpath);
		DirList dirlist_src = new DirList(p_srcpath);

		File temp_dst;
		File temp_src;

		// Delete folder from p_dstpath
		for (File temp_dst_dirs : dirlist_dst.toArray()) {
			temp_dst = temp_dst_dirs;
			// The root prefix is swapped as a string, e.g. /dst/x/y maps to /src/x/y.
			temp_src = new File(temp_dst.getAbsolutePath()
					.replace(p_dstpath.getAbsolutePath(), p_srcpath.getAbsolutePath()));
			if (!dirlist_src.contains(temp_src)) {
				deleteDir(temp_dst);
			}
		}
		// Refresh Dirlist
		dirlist_dst.refresh();

		// create folders in p_dstpath
		for (File temp_src_dirs : dirlist_src.toArray()) {
			temp_src = temp_src_dirs;
			temp_dst = new File(temp_src.getAbsolutePath()
					.replace(p_srcpath.getAbsolutePath(), p_dstpath.getAbsolutePath()));
			if (!temp_dst.exists()) {
				createDir(temp_dst);
			}
		}

		// Built only after the directory pass, so they reflect the pruned and created tree.
		FileList list_dst = new FileList(p_dstpath);
		FileList list_src = new FileList(p_srcpath);

		// Delete unused files
		for (File temp_dst_files : list_dst.toArray()) {
			temp_dst = temp_dst_files;
			temp_src = new File(temp_dst.getAbsolutePath()
					.replace(p_dstpath.getAbsolutePath(), p_srcpath.getAbsolutePath()));
			if (!list_src.contains(temp_src)) {
				temp_dst.delete();
			}
		}
		
		// Refresh FileList
		list_dst.refresh();
		
		// Copy necessary files
		for (File temp_src_files : list_src.toArray()) {
			temp_src = temp_src_files;
			temp_dst = new File(temp_src.getAbsolutePath()
					.replace(p_srcpath.getAbsolutePath(), p_dstpath.getAbsolutePath()));
			// Existing files are only replaced if src and dst differ
			if (list_dst.contains(temp_dst)) {
				// Content is compared byte for byte, so unchanged files are not recopied.
				if (!FileUtils.compare(temp_src, temp_dst)) {
					temp_dst.delete();
					FileUtils.copy(temp_src, temp_dst);
				}
			} else {
				FileUtils.copy(temp_src, temp_dst);
			}
		}
	}
	
}
