/*
 * Backs up the top-level files of the app's private files folder into a timestamped .whb zip
 * archive in a windhome/backup folder on external storage, and restores a chosen archive back into
 * that folder. backup() starts BackupTask; restore() checks the card, lists the .whb archives in a
 * dialog and starts RestoreTask for the tapped one. Each task shows a spinner, does its file work
 * in doInBackground and returns null for success or a message that onPostExecute toasts. A file
 * named StartMenuListView.ROOT_FILE_NAME is required on both sides: no backup without it, no
 * restore of an archive lacking it.
 */
package com.jalrira.windhome1;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.jalrira.checksdlib.SDCardAccess;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class StartMenuBackup {
	private final static String LOG_TAG = "StartMenuBackup";
	private final static boolean DEBUG = false;
	
	private AlertDialog mFileListDlg = null;
	private Context mContext = null;
	/**
	 * mBackupPath ends in a slash so archive names are appended directly; mLocalPath has none, so
	 * callers add "/".
	 */
	private String mBackupPath = null;
	private String mLocalPath = null;
	
	private static final String ZIP_PATH = "/windhome/backup/";
	private static final String EXT = ".whb";
	private static final String PREFERENCE_EXT = ".preferences";
	/**
	 * Millisecond precision keeps two backups made within one second under different names.
	 */
	private static final SimpleDateFormat mZipNameFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss.SSS");
	private static final String BACKUP_NAME = "WindHomeBackup";
	
	StartMenuBackup(Context context) {
		mContext = context;
		mLocalPath = mContext.getFilesDir().getPath();
		
		File sdPath = Environment.getExternalStorageDirectory();
		mBackupPath = sdPath.getPath() + ZIP_PATH;
	}
	
	/**
	 * True once any entry is named StartMenuListView.ROOT_FILE_NAME; an empty array gives false,
	 * which aborts the backup.
	 */
	private static boolean checkFiles(File[] fileList) {
		boolean ret = false;
		for(File temp : fileList) {
			if(temp.getName().equals(StartMenuListView.ROOT_FILE_NAME)) {
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * ZipFile throws IOException for a file that is not a readable zip, reported by RestoreTask as
	 * a broken backup. Names are compared whole, so the root file must be a top-level entry, as
	 * BackupTask writes it.
	 */
	private static boolean checkZipFile(String zipPath) throws IOException {
		boolean ret = false;
		ZipFile zip = new ZipFile(zipPath);
		Enumeration<? extends ZipEntry> entries = zip.entries();
		while(entries.hasMoreElements()) {
			ZipEntry entry = entries.nextElement();
			if(entry.getName().equals(StartMenuListView.ROOT_FILE_NAME)) {
				ret = true;
				break;
			}
		}
		zip.close();
		return ret;
	}
	
	public class BackupTask extends AsyncTask<Void, Void, String> {
		private ProgressDialog mProgressDlg;
		/**
		 * Shadows the outer mContext; the task uses the context it was built with.
		 */
		private Context mContext;
		
		public BackupTask(Context context) {
			mContext = context;
		}
		
		@Override
		protected void onPreExecute() {
			mProgressDlg = new ProgressDialog(mContext);
			mProgressDlg.setTitle(R.string.backup_in_progress);
			mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDlg.setIndeterminate(false);
			mProgressDlg.show();
		}
		
		/**
		 * Adds one plain file as one entry, skipping directories and .preferences files without
		 * error. An empty path gives the bare file name as entry name, otherwise e.g. path a and
		 * file x.dat give a/x.dat. putNextEntry closes the previous entry, so no closeEntry call
		 * is needed.
		 */
		private void addFileToZip(String path, String srcFile, ZipOutputStream zip) throws IOException {
			File folder = new File(srcFile);
			if(!folder.isDirectory()) {
				if(folder.getName().endsWith(PREFERENCE_EXT)) {
					//Preferenceファイルを無視
					return;
				}
				
				byte[] buf = new byte[1024];
				int len;
				FileInputStream in = new FileInputStream(srcFile);
				ZipEntry ze;
				
				if(path.equals(""))
					ze = new ZipEntry(folder.getName());
				else
					ze = new ZipEntry(path + "/" + folder.getName());
				
				try {
					zip.putNextEntry(ze);
					// read gives -1 at end of file, ending the loop; finally closes the input even
					// if a write fails.
					while((len = in.read(buf)) > 0) {
						zip.write(buf, 0, len);
					}
				} finally {
					in.close();
				}
			}
		}
		
		private void addFolderToZip(String path, String srcFolder, ZipOutputStream zip) throws IOException {
			File folder = new File(srcFolder);
			for(String fileName : folder.list()) {
				if(path.equals(""))
					addFileToZip(folder.getName(), srcFolder + "/" + fileName, zip);
				else
					addFileToZip(path + "/" + folder.getName(), srcFolder + "/" + fileName, zip);
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			String errMes = null;
			try {
				// listFiles gives null for a missing or unreadable folder.
				File[] fileList = new File(mLocalPath).listFiles();
				if(fileList == null) {
					return mContext.getString(R.string.no_file_to_backup);
				}
				if(!checkFiles(fileList)) {
					return mContext.getString(R.string.no_file_to_backup);
				}
				// A nonzero result is a string resource id describing the card problem.
				int errId = SDCardAccess.checkSDCard(mContext);
				if(errId != SDCardAccess.NO_ERROR) {
					errMes = mContext.getString(errId);
					return errMes;
				}
				
				Date date = new Date(System.currentTimeMillis());
			    File fBackup = new File(mBackupPath);
				if(!fBackup.exists()){
					if(!fBackup.mkdirs()) {
						errMes = mContext.getString(R.string.backup_folder_make_NG);
						return errMes;
					}
				}
				
				// The .whb extension is what restore() filters on when listing archives.
				String zipName = mBackupPath + BACKUP_NAME +  mZipNameFormat.format(date) + EXT;
				Log.i(LOG_TAG, "ZipName = " + zipName);
				
				ZipOutputStream zip = null;
				try {
					zip = new ZipOutputStream(new FileOutputStream(zipName));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				// A FileNotFoundException above is only printed and leaves zip null, which becomes
				// the aborted message here.
				if(zip == null) {
					return mContext.getString(R.string.backup_aborted);
				}
				
				try {
					for(File temp : fileList) {
						addFileToZip("", temp.getAbsolutePath(), zip);
					}
				} catch (IOException e) {
					// A partial archive would be offered for restore, so it is closed and removed.
					zip.close();
					new File(zipName).delete();
					throw e;
				}
				
				
				// close writes the zip central directory; without it ZipFile cannot open the
				// archive on restore.
				zip.flush();
				zip.close();
				
				return null;
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Reached only through the catch, so every IOException, including one rethrown after
			// deleting a partial archive, gives the aborted message.
			return mContext.getString(R.string.backup_aborted);
		}
		
		@Override
		protected void onPostExecute(String result) {
			mProgressDlg.dismiss();
			if(result == null) {
				Toast.makeText(mContext,
						R.string.backup_complete, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext,
						result, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Returns at once; the outcome arrives later as a toast. A fresh task is made per call because
	 * an AsyncTask instance runs only once.
	 */
	public void backup() {
		BackupTask task = new BackupTask(mContext);
		task.execute();
	}
	
	public class RestoreTask extends AsyncTask<Void, Void, String> {
		
		private ProgressDialog mProgressDlg;
		private Context mContext;
		private String mZipName = null;
		
		/**
		 * fn is a bare archive name from the list in restore(), resolved against mBackupPath.
		 */
		public RestoreTask(Context context, String fn) {
			mContext = context;
			mZipName = fn;
		}
		
		@Override
		protected void onPreExecute() {
			mProgressDlg = new ProgressDialog(mContext);
			mProgressDlg.setTitle(R.string.restore_in_progress);
			mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDlg.setIndeterminate(false);
			mProgressDlg.show();
		}
		
		@Override
		protected String doInBackground(Void... params) {
			String zipFile = mBackupPath + mZipName;
			// Validation comes before any deletion, so an invalid or unreadable archive leaves the
			// current files untouched.
			try {
				if(!checkZipFile(zipFile)) {
					return mContext.getString(R.string.invalid_backup_file);
				}
			} catch (IOException e) {
				e.printStackTrace();
				return mContext.getString(R.string.broken_backup_file);
			}
			
			//既存ファイル削除
			File[] fileList = new File(mLocalPath).listFiles();
			// Removing the old plain files first keeps files absent from the archive from
			// surviving the restore; .preferences files and subfolders stay.
			if(fileList != null) {
				for(File temp : fileList) {
					if(temp.getName().endsWith(PREFERENCE_EXT)) {
						continue;
					}
					if(!temp.isDirectory()) {
						temp.delete();
					}
				}
			}
			
			ZipFile zip = null;
			try {
				zip = new ZipFile(zipFile);
				Enumeration<? extends ZipEntry> entries = zip.entries();
				
				while(entries.hasMoreElements()) {
					ZipEntry zipEntry = entries.nextElement();
				    InputStream in = zip.getInputStream(zipEntry);
				    byte[] buffer = new byte[4096];

				    OutputStream out = null;
				    int bytesRead;
					// Entries land directly under mLocalPath by name, and FileOutputStream
					// truncates any file already there.
					String localFile = mLocalPath + "/" + zipEntry.getName();
					// skip entries that would be written outside the local folder
					if(!new File(localFile).getCanonicalPath()
							.startsWith(new File(mLocalPath).getCanonicalPath() + File.separator)) {
						in.close();
						continue;
					}
				    try {
						out = new FileOutputStream(localFile);
					    while (true) {
				            bytesRead = in.read(buffer);
				            if (-1 == bytesRead) {
				              break;
				            }
				            out.write(buffer, 0, bytesRead);
				            

				        }
				        out.close();
					} catch (IOException e) {
						// A file that cannot be written aborts the restore, which reports it.
						if(out != null) out.close();
						throw e;
					}
					in.close();
				}
				zip.close();
				
				
			} catch (IOException e) {
				e.printStackTrace();
				// Closing the archive also closes the entry stream that was being read.
				try {
					if(zip != null) zip.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
				return mContext.getString(R.string.restore_aborted);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			mProgressDlg.dismiss();
			if(result == null) {
				Toast.makeText(mContext,
						R.string.restore_complete, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext,
						result, Toast.LENGTH_SHORT).show();
			}
			
		}
		
		
	}
	
	/**
	 * Returns true only when the selection dialog was shown; each false return has already toasted
	 * the reason. The restore itself starts later, when a row is tapped.
	 */
	public boolean restore() throws IOException {
		boolean ret = false;
		int errId = SDCardAccess.checkSDCard(mContext);
		if(errId != SDCardAccess.NO_ERROR) {
			Toast.makeText(mContext, errId, Toast.LENGTH_SHORT).show();
			return ret;
		} 
		
		File sdPath = Environment.getExternalStorageDirectory();
		String fn = sdPath.getPath() + ZIP_PATH;
		File folder = new File(fn);
		File[] fileList = folder.listFiles();
		if(fileList == null) {
			Toast.makeText(mContext, R.string.no_backup_file, Toast.LENGTH_SHORT).show();
			return ret;
		}
		
		// final so the listener can read it; the adapter keeps its order, so the clicked position
		// indexes it directly.
		final ArrayList<String> rows = new ArrayList<String>();
		for(File temp : fileList) {
			String name = temp.getName();
			if((name != null) && name.endsWith(EXT)) {
				rows.add(name);
			}
		}
		if(rows.size() == 0) {
			Toast.makeText(mContext, R.string.no_backup_file, Toast.LENGTH_SHORT).show();
			return ret;
		}
		
		ListView lv = new ListView(mContext);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, 
				android.R.layout.simple_list_item_1, rows);
		lv.setAdapter(adapter);
		lv.setScrollingCacheEnabled(false);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Read from the field because the dialog is built after this listener; it is set
				// before any row can be tapped.
				mFileListDlg.dismiss();
				RestoreTask task = new RestoreTask(mContext, rows.get(position));
				task.execute();
			}
		});
		
		mFileListDlg = new AlertDialog.Builder(mContext)
						.setTitle(mContext.getString(R.string.backup_file_select_dlg_title))
						.setPositiveButton("Cancel", null)
						.setView(lv)
						.create();
		mFileListDlg.show();
		
		ret = true;
		return ret;
	}
}
