/*
 * Extracts zip and rar archives into a folder named after the archive. The reader class is picked
 * by file suffix and built by reflection through a constructor that takes a File. The synchronous
 * open walks the entries, skips any whose path resolves outside the folder, creates directories,
 * writes files that do not yet exist, and releases the archive once it is opened. Two asynchronous
 * variants run this on an AsyncTask and report to OnFileUncompressListener on the UI thread. The
 * Context variant also shows a progress dialog and, unless the listener handles the outcome,
 * either an error dialog or a browsable list of the extracted files.
 */
package com.velnevik.base.tools;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * 
 * <pre>
 * 功能描述：
 * 解压文件，支持zip，rar
 * 使用方法：
 * JQOpenCompressHelper.open(Context, File, File, OnFileUncompressListener)
 * </pre>
 */
public class JQOpenCompressHelper {
	// 日志输出接口
	private static final Logger logger = Logger.getLogger(JQOpenCompressHelper.class.getSimpleName());
	
	/**
	 * Lookup is by exact suffix text, so only lowercase zip and rar match. Each class must have a
	 * public constructor taking a File.
	 */
	private static final Map<String, Class<? extends ICompressFile>> mapHelperImpl = new HashMap<String, Class<? extends ICompressFile>>();
	
	static {
		mapHelperImpl.put("zip", ZipCompressFile.class);
		mapHelperImpl.put("rar", RarCompressFile.class);
	}

	/**
	 * 同步打开压缩文件<br/>
	 * 支持格式有zip,rar
	 * @param compressedFile 压缩文件
	 * @return 返回解压后的文件
	 * @throws UncompressException 解压时发生异常
	 */
	public static File open(File compressedFile) throws UncompressException {
		return open(compressedFile, null);
	}

	/**
	 * 同步打开压缩文件<br/>
	 * 支持格式有zip,rar
	 * @param compressedFile 压缩文件。
	 * @param descDir 解压文件目标路径<br/>
	 * （注意：最终解压后的文件路径是descDir下的一个以压缩文件名命名(不带后缀名)的目录，增加这个是为了<br/>
	 * 方便存储和查看。<br/>
	 * 例如：压缩文件路径为/sdcard/a.zip<br/>
	 * 解压到/sdcard/<br/>
	 * 那返回的最终解压文件路径是/sdcard/a<br/>)。
	 * 如果descDir为null，那么最终解压文件会存放在压缩文件的父目录下, 如：/sdcard/a<br/>
	 * @return 返回解压后的文件
	 * @throws UncompressException 解压时发生异常
	 */
	public static File open(File compressedFile, File descDir) throws UncompressException {
		if(descDir == null) {
			descDir = compressedFile.getParentFile();
		}
		//解压后的文件是descDir下的一个以压缩文件名命名(不带后缀名)的目录
		//这样做是为了，存储和查看方便
		String fileName = compressedFile.getName();
		// Takes the name up to the first dot, so /sdcard/a.b.zip extracts into folder a, while the
		// reader is chosen from the text after the last dot. A name with no dot makes indexOf
		// return -1, and substring then throws StringIndexOutOfBoundsException.
		String zipName = fileName.substring(0, fileName.indexOf('.'));
		File dirFile = new File(descDir, zipName);
		// An existing folder is reused, so files from an earlier extraction stay in it.
		if(!dirFile.exists()) {
			dirFile.mkdirs();
		}
		//根据压缩文件类型，创建ICompressFile实现类对象
		ICompressFile compressFile = createCompressFile(compressedFile);
		try {
			//遍历压缩文件
			for(Enumeration<? extends ICompressEntry> entries = compressFile.getEntries();
					entries.hasMoreElements();) {
				ICompressEntry entry = entries.nextElement();
				String entryName = entry.getName();
				// Entry names are joined under dirFile as given, so a name such as ../x would
				// resolve outside it; the canonical-path check below drops such entries.
				File descTargetfile = new File(dirFile, entryName);
				//跳过会写到解压目录之外的条目
				if(!isInsideDir(dirFile, descTargetfile)) {
					continue;
				}
				if(entry.isDirectory()) {
					//压缩文件是一个目录
					if(!descTargetfile.exists()) {
						descTargetfile.mkdirs();
					}
				}else {
					//压缩文件是一个文件
					OutputStream os = null;
					// A file already on disk is left as it is and not overwritten, so opening the
					// same archive again only fills in missing files.
					try {
						//目标文件已存在时不再解压
						if(!descTargetfile.exists()) {
							//不存在就创建该层目录
							File parent = descTargetfile.getParentFile();
							// The parent is created here because a file entry can come before, or
							// without, an entry for its directory.
							if(!parent.exists()) {
								parent.mkdirs();
							}
							descTargetfile.createNewFile();
							os = new FileOutputStream(descTargetfile);
							//解压即写文件
							compressFile.extract(entry, os);
						}
					} catch (UncompressException ex) {
						// UncompressException from extract is rethrown unchanged, and IOException
						// from file creation is wrapped. Either one stops the whole extraction,
						// and files already written stay in place.
						throw ex;
					} catch (IOException e) {
						throw new UncompressException(e);
					} finally {
						// Each entry's stream is closed before the next entry is read.
						if(os != null) {
							try {
								os.close();
							} catch (IOException e) {
							}
						}
					}
				}
			}
		} finally {
			//释放压缩文件
			FileUtil.closeQuietly(compressFile);
		}
		// Returns the folder even when every entry was skipped, so an empty archive yields an
		// empty folder.
		return dirFile;
	}
	
	/**
	 * 判断目标文件是否位于指定目录之下
	 * @param dir 解压目录
	 * @param file 目标文件
	 * @return true：在目录下 false：不在目录下或无法判断
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			// Appending the separator keeps /sdcard/a from accepting /sdcard/ab/x, whose path also
			// starts with /sdcard/a. Canonical paths resolve .. segments and symbolic links before
			// the comparison.
			String dirPath = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(dirPath);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside, so that entry is skipped.
			return false;
		}
	}
	
	/**
	 * 根据压缩文件创建指定类型的ICompressFile对象
	 * @param compressedFile 压缩文件
	 * @return 指定类型的ICompressFile对象
	 * @throws UncompressException 创建失败
	 */
	private static ICompressFile createCompressFile(File compressedFile) throws UncompressException{
		//压缩文件后缀
		String filename = compressedFile.getName();
		// The suffix is everything after the last dot. With no dot, lastIndexOf gives -1 and the
		// whole name becomes the suffix, so a file named archive matches no key.
		String suffix = filename.substring(filename.lastIndexOf('.') + 1);
		Class<? extends ICompressFile> clazz = mapHelperImpl.get(
				filename.substring(filename.lastIndexOf('.') + 1));
		if(clazz == null) {
			throw new UncompressException("No implement class for suffix \"" + suffix + "\"");
		}
		try {
			// Reflection failures, including a missing public File constructor or an exception
			// thrown inside it, are wrapped as UncompressException.
			Constructor<? extends ICompressFile> constructor = clazz.getConstructor(File.class);
			return constructor.newInstance(compressedFile);
		} catch (Exception e) {
			throw new UncompressException(e);
		}
	}
	
	/**
	 * 异步解压文件
	 * @param compressedFile 待解压文件对象
	 * @param descDir 解压目标路径
	 * @param listener 解压结果监听
	 */
	public static void open(final File compressedFile, final File descDir, 
			final OnFileUncompressListener listener) {
		
		//异步执行解压操作
		new AsyncTask<Void, Void, UncompressTaskResult>() {
			// Captures the failure in the result instead of throwing, so onPostExecute can choose
			// the callback; target stays null whenever ex is set.
			protected UncompressTaskResult doInBackground(Void... params) {
				File target = null;
				UncompressException ex = null;
				try {
					target = JQOpenCompressHelper.open(compressedFile, descDir);
				} catch (UncompressException e) {
					ex = e;
				}
				return new UncompressTaskResult(target, ex);
			}
			
			// Runs on the UI thread. The boolean returned by the listener is ignored in this
			// variant.
			protected void onPostExecute(UncompressTaskResult result) {
				//回调监听接口
				if(listener != null) {
					if(result.ex != null) {
						listener.onUncompressFailed(result.ex);
					}else {
						listener.onUncompressCompleted(result.target);
					}
				}
			}
		}.execute();
	}
	
	/**
	 * 异步解压文件，并给用户提示
	 * @param context 该方法运行的UI线程，用来显示解压进度和返回解压结果提示框
	 * @param compressedFile 待解压文件对象
	 * @param descDir 解压目标路径
	 * @param listener 解压结果监听
	 */
	public static void open(final Context context, final File compressedFile, final File descDir, 
			final OnFileUncompressListener listener) {
		
		//异步执行解压操作
		new AsyncTask<Void, Void, UncompressTaskResult>() {
			private ProgressDialog progress;
			
			// If the dialog cannot be shown, the failure is printed and extraction still runs
			// without progress UI.
			protected void onPreExecute() {
				//显示旋转的进度提示框
				try{
					progress = ProgressDialog.show(context, null, 
							context.getResources().getText(R.string.util_dialog_waiting_uncompress));
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
			
			protected UncompressTaskResult doInBackground(Void... params) {
				UncompressTaskResult result;
				try {
					File target = JQOpenCompressHelper.open(compressedFile, descDir);
					result = new UncompressTaskResult(target, null);
				} catch (UncompressException e) {
					result = new UncompressTaskResult(null, e);
				}
				return result;
			}
			
			// progress is null when showing the dialog failed. A default dialog appears only when
			// there is no listener or its callback returns false: the error dialog on failure, or
			// the file list on success.
			protected void onPostExecute(UncompressTaskResult result) {
				//解压完毕，去掉进度提示框
				if(progress != null) {
					progress.dismiss();
				}
				//解压失败，弹出错误提示框
				if(result.ex != null) {
					//监听不为空，且回调方法返回true
					if(listener != null && listener.onUncompressFailed(result.ex)) {
						//监听已处理，不显示错误提示框
					}else {
						showErrorDialog(context, result.ex);
					}
				}else {
					//通知回调
					if(listener != null && listener.onUncompressCompleted(result.target)) {
						//监听已处理，不显示文件列表
					}else {
						//显示解压后的目标文件列表
						showTargetFile(context, result.target, listener);
					}
				}
			}
		}.execute();
		
	}
	
	/**
	 * 显示解压失败的错误提示框
	 * @param context 父activity，为显示提示框作准备
	 * @param ex 解压时出现的异常
	 */
	protected static void showErrorDialog(Context context, UncompressException ex) {
		try{
			// Shows the exception text under a resource title with an OK button that only closes
			// the dialog. Any failure while building or showing the dialog is printed and
			// swallowed.
			new AlertDialog.Builder(context).setTitle(R.string.util_dialog_error_uncompress)
						.setMessage(ex.getMessage()).setPositiveButton(android.R.string.ok, null).show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 显示解压后的目标目录/文件列表
	 * @param context 用来显示提示框等
	 * @param target 解压后的文件
	 * @param listener 解压结果监听接口
	 */
	private static void showTargetFile(final Context context, final File target, 
			final OnFileUncompressListener listener) {
		// Lists the contents of target through TargetFileListAdapter with nothing preselected.
		// Each tap dismisses the dialog, then opens a folder as a new list, extracts a supported
		// archive next to itself through the Context variant of open, or hands any other file to
		// JQFileOpenHelper.
		final TargetFileListAdapter adapter = new TargetFileListAdapter(context, target);
		new AlertDialog.Builder(context).setTitle(target.getPath())
		.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				File clickFile = ((File)adapter.getItem(which));
				if(clickFile.isDirectory()) {
					//解压后的文件为目录
					showTargetFile(context, (File)adapter.getItem(which), listener);
				}else {
					//支持的压缩文件
					if(isSupportedCompressFile(clickFile)) {
						//递归调用
						JQOpenCompressHelper.open(context, clickFile, null, listener);
					}else {
						//非压缩文件，采用默认程序打开
						showNotCompressFile(context, clickFile);
					}
				}
			}
    	}).show();
	}
	
	/**
	 * 显示默认程序打开的提示框
	 * @param context 上下文
	 * @param target 目标文件
	 */
	private static void showNotCompressFile(Context context, File target) {
		JQFileOpenHelper.open(context, target);
	}
	
	/**
	 * 判断该文件是否支持的压缩文件
	 * @param target 待判断的目标文件对象
	 * @return true：是 false：否
	 */
	public static boolean isSupportedCompressFile(File target) {
		String name = target.getName();
		// Uses the same suffix rule as createCompressFile, so this returns true exactly when that
		// method would find a reader class.
		String suffix = name.substring(name.lastIndexOf('.') + 1);
		return mapHelperImpl.containsKey(suffix);
	}
	
	/**
	 * 解压结果监听接口
	 */
	public static interface OnFileUncompressListener {
		
		/**
		 * 解压完成时回调
		 * @param target 解压后的最终目标文件（夹）
		 * @return true：表示该方法已处理，不需要本类再次处理 <br/>
		 * false：通知本类根据默认策略执行相关操作<br/>
		 */
		boolean onUncompressCompleted(File target);
		
		/**
		 * 解压失败回调
		 * @param ex 异常信息
		 * @return true：表示该方法已处理，不需要本类再次处理 <br/>
		 * false：通知本类根据默认策略执行相关操作<br/>
		 */
		boolean onUncompressFailed(UncompressException ex);
	}
	
	//AsyncTask异步运行的结果。将解压文件和异常封装到一个类里返回
	private static class UncompressTaskResult {
		/**
		 * The tasks above set exactly one of target and ex: the folder on success, the exception
		 * on failure.
		 */
		File target;
		UncompressException ex;
		UncompressTaskResult(File target, UncompressException ex) {
			this.target = target;
			this.ex = ex;
		}
	}
	
}
