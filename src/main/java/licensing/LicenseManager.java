/*
 * Gates video playback on device registration and content licensing. The constructor stores device
 * identity in the shared static DeviceInfo fields, derives storage and database paths from the
 * base path, and caches decrypted content lengths. playContent then checks, in order: the device
 * info, the removable media folder, the hardware-encoded serial, registration of this device and
 * product in the device database, and that the clock is not behind the stored date. It then looks
 * up the file's encrypted relative path, checks expiry and a name-and-length hash, and hands the
 * decrypted key to ContentServer. Helpers report failures through the errorMessage field, which
 * callers copy and then clear.
 */
package licensing;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Base64;

import com.quanenia.mtroboassessment.R;
import app.db.DeviceDatabase;
import videosetup.VideoSetup;
import app.util.AppLogger;
import app.server.ContentServer;
import app.server.RequestAuth;
import app.server.ServerRequest;
import app.server.ServerRequestImpl;
import app.util.DeviceInfo;
import app.util.StringTriple;
import app.util.TextRecord;
import util.CodeFormatter;
import util.DateFileUtils;

import java.io.File;
import java.net.URI;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The path fields are static but written through this, so a second instance overwrites the paths
 * of the first.
 */
public final class LicenseManager {
	
	//local folder variables
	private static String _sRootFolderPathRMD;
	private static String _sRootFolderPathLocal;
	private static String _sProductFolderName;
	/**
	 * Set only by generateProductKey. The date check and the registration check in playContent
	 * read it, so it must be generated before they run.
	 */
	private static String _sDeviceSerialNo;
	
	//db path variables
	private static String sDBFilePathRMD;
	/**
	 * Device database path on external or package storage, built by initStoragePaths; every
	 * database lookup in this class opens this path.
	 */
	private static String _sDBFilePathLocalTemp;
	private static String _sDBFilePathLocal;
	Context context;
	String basePath;
	private String licenseKey;
	private ContentServer mServer;
	private String unblockReplyKey; 
	/**
	 * Holds the last error code and text from a helper check; callers copy it and then reset it to
	 * empty.
	 */
	public String errorMessage;
	

	/**
	 * Order matters: productCode and packageName must be stored before setRootFolder, because
	 * initStoragePaths builds the database path from them, and loadContentSizes opens that path.
	 * upcCode and prdtCode are trimmed, so they must not be null.
	 */
	public LicenseManager(Context context, String basePath, String upcCode, String prdtCode, String packageName) 
	{
		this.context = context;
		AppLogger.enabled = true;
		this.basePath = basePath;
		new CodeFormatter();
		
		//Save device info.
		DeviceInfo.upcCode = upcCode.trim(); 
		DeviceInfo.productCode = prdtCode.trim();
		DeviceInfo.macId = getMacAddress2();
		
		if (packageName == null || packageName.isEmpty()) {
			DeviceInfo.packageName = context.getPackageName();
		} else {
			DeviceInfo.packageName = packageName;
		}
				
		setRootFolder(basePath);
		loadContentSizes();
		
		//get device Id.
		DeviceInfo.deviceId = getAndroidId();
		
  	    //get serial no.
		if (DeviceInfo.serialHash == null || DeviceInfo.serialHash.trim().isEmpty()) {
			 storeDeviceSerial();
		}
	}
	
	/**
	 * Decrypts two stored fields of the device record only to keep their lengths in DeviceInfo.
	 * getText11 feeds text2Length and getText2 feeds text1Length. Failures are logged and
	 * swallowed, and the method returns 0 in every path.
	 */
	private int loadContentSizes() {
		
		try {
			
			DeviceDatabase dbDevice = DeviceDatabase.getInstance(context, this._sDBFilePathLocalTemp);
			TextRecord record = dbDevice.getDeviceDetail();
			
			if (record != null) {
				
				if (record.getText11() != null && !record.getText11().isEmpty()) {
					DeviceInfo.text2Length = decrypt(record.getText11()).length();
				}
				
				if (record.getText2() != null && !record.getText2().isEmpty()) {
					DeviceInfo.text1Length = decrypt(record.getText2()).length();
				}
			}
			
			
		} catch (Exception ex) {
			AppLogger.logError("Error", ex);
		}
		
		return 0;
	}

	/**
	 * Passes when the current UTC time is at or after the encrypted timestamp in text9 of the
	 * first record matching this device's serial. With unblockOption set, it stores the current
	 * time, so later runs need a clock at or after this one. For example, stored 1000 and now 1500
	 * returns true and stores 1500; a later run at 1200 then fails with EDBI003.
	 */
	private boolean checkNotExpired(boolean unblockOption)
	{
		boolean correctSystemDateTime = false;
		
		try
		{
			DeviceDatabase dbDevice = DeviceDatabase
					.getInstance(context, this._sDBFilePathLocalTemp);

			//compare date			
			List<TextRecord> vals = dbDevice.queryDeviceDetails("", encrypt(_sDeviceSerialNo));			

			Date date = new Date();
			long curDtMillis = DateFileUtils.toUtcMillis(date);

			if( vals != null && vals.size() > 0 )
			{				
				// If decrypt fails it returns the ciphertext, parseLong throws, and the catch
				// below reports EDBI001.
				if (curDtMillis >= Long.parseLong(decrypt(vals.get(0).text9)))
				{
					correctSystemDateTime = true;
					
					if (unblockOption) {
						//store unblock date
						dbDevice.updateLat(vals.get(0).text1, vals.get(0).text5, vals.get(0).text6, encrypt(curDtMillis + "")); 
					}
				}
				else
				{
					errorMessage = "EDBI003:Incorrect System Date and Time! Please correct your System Date and Time.";
				}
			} else {
				errorMessage = "EDBI002:Unable to verify whether product is registered. Try again.";
			}						
		}
		catch(Exception ex)
		{
			errorMessage = "EDBI001:Failed to validate details. Try again.";
		}
		
		return correctSystemDateTime;
	}
	
	/**
	 * Reverses encrypt. It Base64-decodes the input, then deciphers it with a key made by hashing
	 * a resource seed through digest, and a fixed 16-byte IV. On any failure it reports to the
	 * player and returns the input unchanged, so callers get ciphertext back instead of an
	 * exception.
	 */
	private String decrypt(String text) {
		
		try {
			String cipherKey = context.getResources().getString(R.string.key_seed);
			byte[] encryptedData = Base64.decode(text, Base64.DEFAULT);

			byte[] bytesToHash = digest(cipherKey);
			Cipher cipher = Cipher.getInstance(context.getResources().getString(R.string.cipher_transformation));
			SecretKeySpec skeySpec = new SecretKeySpec(bytesToHash,
					context.getResources().getString(R.string.key_algorithm));
	        IvParameterSpec ivspec = new IvParameterSpec(new byte[16]);
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivspec);

			new String(cipher.doFinal(encryptedData));
			String decryptedStringUTF8 = new String(cipher.doFinal(encryptedData), "UTF-8");
			
			return decryptedStringUTF8;
		} catch (Exception ex) {
			
			reportError("ERRDCODE:Failed to play video");
			AppLogger.logError("Error", ex.getMessage());
			
			return text;
		}
	}

	/**
	 * Encodes the UTF-8 bytes as ciphertext, then Base64 with the DEFAULT flag, which adds newline
	 * characters; playContent strips these before using the result as a lookup key. If the cipher
	 * cannot be built or run, the plain text is returned.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private String encrypt(String text) {
		try {
			String cipherKey = context.getResources().getString(R.string.key_seed);
			
			byte[] dataToEncrypt = text.getBytes("UTF-8");
			byte[] bytesToHash = digest(cipherKey);
			Cipher cipher = Cipher.getInstance(context.getResources().getString(R.string.cipher_transformation));
			SecretKeySpec skeySpec =  new SecretKeySpec(bytesToHash,
					context.getResources().getString(R.string.key_algorithm));
	        IvParameterSpec ivspec = new IvParameterSpec(new byte[16]);
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivspec);
			
			byte[] encryptedData = cipher.doFinal(dataToEncrypt);
			String hashedText = Base64.encodeToString(encryptedData, Base64.DEFAULT);
			
	        return hashedText;
		} catch (Exception ex) {
			
			reportError("ERRECODE:Failed to play video");
			AppLogger.logError("Error", ex.getMessage());
			
			return text;
		}
	}
	
	/**
	 * Looks in the chosen root folder for an entry whose base name matches the expected name,
	 * ignoring case. For removable storage the expected name is the product folder name; for local
	 * storage it is that name plus an underscore and the serial. If listFiles returns null for a
	 * missing directory, reading its length throws, which gives EDBF003.
	 */
	private boolean containsContentFile(DateFileUtils.StorageType type) {

		boolean hasContent = false;
		String fileFullPath = "";
		String baseFileName = "";
		try {
			errorMessage = "";
			
			if (DateFileUtils.StorageType.Removable.equals(type)) {
				fileFullPath = this._sRootFolderPathRMD;
				baseFileName = this._sProductFolderName;
			} else if (DateFileUtils.StorageType.Local.equals(type)) {
				fileFullPath = this._sRootFolderPathLocal;
				
				if (!this._sDeviceSerialNo.isEmpty() && this._sDeviceSerialNo != null) {
					errorMessage = "EDI003:Failed to retrieve device serial number.";
				} else {
					baseFileName = this._sProductFolderName + "_" + this._sDeviceSerialNo;
				}
			} else {		
				errorMessage = "EDBF001:Content not found.";
			}
			
			// the path conditions below never hold together, so the file scan always runs
			if (!errorMessage.isEmpty() && errorMessage != null && (errorMessage != "" || fileFullPath.isEmpty())
					&& fileFullPath == null && fileFullPath == "") {
				return hasContent;
			}

			File f = new File(fileFullPath);

			File[] files = f.listFiles();
			
			AppLogger.debug("Files", "Size: " + files.length);		
			
			if (files.length == 0) {
				errorMessage = "EDBF002:Content not found.";
				return hasContent;
			}
						
			// The loop does not stop at a match, so every entry is examined; hasContent stays true
			// once set.
			for (int i = 0; i < files.length; i++) {
				String fileName = DateFileUtils.getBaseName(files[i]);

				if (fileName.toLowerCase().equalsIgnoreCase(
						baseFileName.toLowerCase())) {
					hasContent = true;
				}

				if (!hasContent) {
					errorMessage = "EDBF002:Content not found.";
				}
			}

		} catch (Exception ex) {
			errorMessage = "EDBF003:Content not found.";
		}

		return hasContent;
	}
	
	/**
	 * Fingerprints a file from its name joined with its byte length, not from its contents, as
	 * uppercase hex. For example, name a.mp4 with length 100 hashes the string a.mp4100. If digest
	 * returns null, the loop throws, the error is logged, and the result is empty.
	 */
	private String buildFileHash(String fileName, long fileLength){
		
		StringBuilder sb = new StringBuilder();		
		
		try {
			
			byte[] digested = digest(fileName+fileLength);		
			
			for (int i = 0; i < digested.length; i++) {
				sb.append(String.format("%02x", digested[i]));
			}
			
		} catch (Exception ex) {		
			AppLogger.logError("Exception", ex.getMessage());
		}

		return sb.toString().toUpperCase();
	}
		
	/**
	 * Passes only when the table exists, holds at least one device row, and a row matches the
	 * encrypted device id, product code, UPC and serial. An empty table returns false with
	 * errorMessage left empty. A null releaseType becomes PR, and only release type P reports a
	 * missing table. With silent set, an exception leaves errorMessage empty.
	 */
	private boolean checkProductRegistered(String dbPath, String serialNo, DateFileUtils.ReleaseType releaseType, boolean silent) {
		
		boolean hasRegisteredBefore = false;
		
		if (releaseType == null) {
			releaseType = DateFileUtils.ReleaseType.PR;
		}
		
		try {
			errorMessage = "";
			
			DeviceDatabase dbDevice = DeviceDatabase.getInstance(context, dbPath);
					
			if(dbDevice.tableExists("")) {
				
				if (!dbDevice.hasAnyDeviceDetails()) {
					return hasRegisteredBefore;
				}
				
				if(dbDevice.isDeviceRegistered(encrypt(DeviceInfo.deviceId), encrypt(DeviceInfo.productCode), 
								encrypt(DeviceInfo.upcCode), encrypt(serialNo))) {
					
					hasRegisteredBefore = true;
				} else {					
					errorMessage = "EDBI006:Product has been registered with other device.";
				}
			} else {
				if (releaseType == DateFileUtils.ReleaseType.P) {
					errorMessage = "EDBI005:Product has not been registered with this device.";
				}
			}
			
		} catch (Exception e) {
			
			if (silent == false) {
				errorMessage = "EDBI004:Failed to validate storage content.";
			}			
		}
		
		return hasRegisteredBefore;
	}

	
	/**
	 * Returns its error text through sDBFilePathRMD rather than errorMessage; playContent reads it
	 * and clears it. When storage is unavailable, the current errorMessage is moved into it and
	 * errorMessage is reset.
	 */
	private boolean checkRemovableMedia(){
	
		boolean hasContent = false;
		sDBFilePathRMD = "";
		
		try {
		
			boolean removableMediaExists = isStorageAvailable(DateFileUtils.StorageType.Removable);
			
			if (!removableMediaExists) {
				sDBFilePathRMD = errorMessage;
				errorMessage = "";
				return hasContent;		
			}
			
			hasContent = containsContentFile(DateFileUtils.StorageType.Removable);
			
			if (!hasContent) {
				sDBFilePathRMD = "ESM005:Storage Media not connected.";
				return hasContent;
			}
			
			
		} catch (Exception ex) {
			sDBFilePathRMD = "ESM006:Failed to read connected storage media.";
		}
		
		return hasContent;
		
	}

	/**
	 * The product folder name is the last segment of rootPath, so a/b/Course1 gives Course1. That
	 * name names the databases and is the entry looked for on removable media. Missing storage is
	 * only logged and reported to the player, so construction carries on.
	 */
	private void setRootFolder(String rootPath){

		// throws when no root path was given
		rootPath.isEmpty();
		
		this._sRootFolderPathRMD = rootPath;
		
		this._sRootFolderPathLocal = context.getFilesDir().getAbsolutePath();
		
		String TABLE_FILE_NAME = new File(_sRootFolderPathRMD).getName();
		
		TABLE_FILE_NAME.isEmpty();
		
		this._sProductFolderName = TABLE_FILE_NAME;
		
		initStoragePaths();
		
		boolean exists = isStorageAvailable(DateFileUtils.StorageType.Removable);

		String errorMsg = "";
		
		if(!exists) {
			errorMsg = "ESM003:Storage Media containing content directory not found."; 
			AppLogger.logError("Exception", errorMsg);
		}
		
		if (!errorMsg.isEmpty()) {
			reportError(errorMsg);
		}
	}
	
	/**
	 * Builds the device database path as the storage root, then the db prefix, product code,
	 * folder name and db extension, with separators taken from string resources. The root is the
	 * external storage directory unless the package folder is writable. As a side effect it sets
	 * the static DeviceDatabase.databaseName.
	 */
	private void initStoragePaths() {
		
		String dbDirRoot = context.getResources().getString(R.string.db_root_prefix);
		String pathSep = context.getResources().getString(R.string.path_separator);
		
        String productCode = DeviceInfo.productCode;
        
        //construct path directory
        String dbDir = dbDirRoot + pathSep + productCode + pathSep + this._sProductFolderName + context.getResources().getString(R.string.db_extension);
		
		String extRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
		
		if (isPackageDirWritable()) {		
			extRoot = context.getResources().getString(R.string.package_folder_prefix) + DeviceInfo.packageName;
		}
				
		DeviceDatabase.databaseName = this._sProductFolderName + context.getResources().getString(R.string.db_extension);
		      
        this._sDBFilePathLocalTemp = extRoot + pathSep + dbDir;

		this._sDBFilePathLocal = this.basePath + pathSep + this._sProductFolderName.trim() + context.getResources().getString(R.string.local_db_extension);
	}
	
	private String urlEncode(String text) {
		
		try {
			text = URLEncoder.encode(text, "UTF-8");
		} catch (Exception ex) {
			AppLogger.logError("Error", ex);
		}
		
		return text;
	}
	
	/**
	 * Tests writability by creating a probe subdirectory and deleting it. mkdir returns false when
	 * the directory already exists, so a leftover probe makes this return false. A missing package
	 * folder is reported to the player, and any exception yields false.
	 */
	private boolean isPackageDirWritable() {
		boolean returnVal = false;
		
		
		String pathSep = context.getResources().getString(R.string.path_separator);
		
		try {
			if (DeviceInfo.packageName == null || DeviceInfo.packageName.isEmpty()) {
				return returnVal;
			}
			
			String packageFolderPath = context.getResources().getString(R.string.package_folder_prefix) + DeviceInfo.packageName;
			
			//check the existence of path
			File f = new File(packageFolderPath);
			
			if (f.exists()) {
			
				String testDirPath = packageFolderPath + pathSep + context.getResources().getString(R.string.test_dir_suffix);
				
				File testDir = new File(testDirPath);
				if (testDir.mkdir()) {
					returnVal = true;
					File testFolderPath = new File(testDirPath);
					testFolderPath.delete();
				}
			} else {
				reportError("ERRPKG: Invalid package name.");
			}
		} catch (Exception ex) {
			//do nothing
		}
		
		return returnVal; 
		
	}
	
	private boolean isNullOrEmpty(String text) {
		boolean isNullOrEmpty = true;
		
		isNullOrEmpty = (text == null || text.isEmpty()) ? true : false;
		
		return isNullOrEmpty;
	}
	
	/**
	 * The path is URL-encoded before becoming the URI, which turns slashes into %2F. The key goes
	 * into RequestAuth, then connect and fetch return the path to play, which is passed to
	 * VideoSetup when one exists. Failures are reported to the player rather than thrown, so
	 * playContent still returns normally.
	 */
	private void requestContentFromServer(String fileFullPath, String productKey) {
		
		try {
			
			String filePath = fileFullPath.trim();
			URI uri = URI.create(urlEncode(filePath));
			
			mServer = new ContentServer(context);
			
			ServerRequest request = new ServerRequestImpl();
			request.setUri(uri, 21L);
			request.setAuth(new RequestAuth(productKey.trim(), context));
			mServer.setRequest(request);
			mServer.connect();
			
			String filePathToPlay = mServer.fetch(filePath);
			
			if (VideoSetup.getInstance() != null) {
				VideoSetup.getInstance().notifyReady(filePathToPlay);
			}
			
		} catch (Exception ex) {
			reportError("ERRPV:Failed to play video");
			AppLogger.logError("Error", ex.getMessage(), ex);
		}		
				
	}
	
	/**
	 * Hashes the string's bytes in the platform default charset, using the algorithm named in
	 * resources. It returns null on any failure, which makes the SecretKeySpec constructor in
	 * encrypt and decrypt throw, so they fall back to returning their input.
	 */
	public byte[] digest(String input)
	{
	    byte[] result = null;
	    MessageDigest diggest;
		try {
			diggest = MessageDigest.getInstance(context.getResources().getString(R.string.digest_algorithm));
			diggest.update(input.getBytes());
		    result = diggest.digest();
		    diggest.reset();
		} catch (NoSuchAlgorithmException e) {
			AppLogger.logError("Error", e);
		} catch (Exception e) {
			AppLogger.logError("Error", e);
		}

	    return result;
	}
	
	
	/**
	 * A successful play returns right after the server request, and missing device info returns
	 * silently with nothing thrown. Every other path throws, carrying the first collected error
	 * message, or ECMP001 when none was set.
	 */
	public void playContent(String fileFullPath) throws Exception {
		
		String errorMsg = "";
		String productKey = "";
		Exception failure = null;
		
		try {
		
			fileFullPath.isEmpty();
			
			if (!hasDeviceInfo()) {
				return;
			}
			
			// The media error is copied and the static field cleared before the throw, so the next
			// call starts empty.
			if (!checkRemovableMedia()) {
				errorMsg = sDBFilePathRMD;
				this.sDBFilePathRMD = "";
				
				throw new Exception(errorMsg);
			}
			
			//a non-empty result is the error message of the key generation
			productKey = generateProductKey();      
			
			if (!isNullOrEmpty("")) {
				throw new Exception("");
			}
			
			//check whether loaded previously from removable media into local directory.
			if (isNullOrEmpty(productKey)) {
				boolean isRegistered = checkProductRegistered(this._sDBFilePathLocalTemp, this._sDeviceSerialNo, DateFileUtils.ReleaseType.P, false);
				if (isRegistered) {
					long curDtMillis = DateFileUtils.toUtcMillis(new Date());
					
					if (checkNotExpired(true)) { //update the validation last run date
						
						File fileToPlay = new File(fileFullPath);

						String fileName = fileToPlay.getName();
						long fileLength =  fileToPlay.length();
						
						// The parent of the removable root is cut off and slashes become
						// backslashes. For example, root x/Course1 and file x/Course1/v/a.mp4 give
						// Course1\v\a.mp4, and its encrypted form is the lookup key.
						String actualDirPath = new File(this._sRootFolderPathRMD).getParent();
						String relativePath = fileFullPath.replace(actualDirPath + "/", "");
						
						String temp = "";
						
						for (int i = 0; i < relativePath.length(); i++) {
							if (relativePath.charAt(i) == '/') {
								temp += "\\";
							} else {
								temp += relativePath.charAt(i);
							}
						}
						
						//format the resulted encrypted path for non needed characters
						String filePath = encrypt(temp);
						String fileId = "";
						String cleanPath = "";
						
						// fileId is empty, so this drops the newlines that Base64.DEFAULT puts
						// into the encrypted path.
						for (int i = 0; i < filePath.length(); i++) {
							if (filePath.charAt(i) == '\n') {								
								cleanPath += fileId;
							} else {
								cleanPath += filePath.charAt(i);
							}
						}
								
						//verify if file exists in the database
						DeviceDatabase dbDevice = DeviceDatabase.getInstance(context, this._sDBFilePathLocalTemp);
						StringTriple selectedVal = dbDevice.getFileDetails(cleanPath);

						// first holds the encrypted expiry in UTC millis, second the
						// name-and-length hash, and third the encrypted key for the server.
						// Content plays while now is at or before expiry, so an expiry of 5000
						// still plays at 5000.
						if (selectedVal != null) {
							if (selectedVal.first != null && selectedVal.second != null && selectedVal.third != null) {
								String expirationDate = decrypt(selectedVal.first);
								if (expirationDate != null && !expirationDate.isEmpty()) {
									// An expiry that does not parse throws, leaves errorMsg empty
									// and ends as ECMP001.
									if (curDtMillis <= Long.parseLong(expirationDate)) {
										
										String fileHash = buildFileHash(fileName, fileLength); 
										
										if (selectedVal.second.equals(fileHash)) {
											//decrypt
											String unblockKey = decrypt(selectedVal.third);
											
											requestContentFromServer(fileFullPath, unblockKey);
											return;
										} else {
											errorMsg = "ECMP006:Content selected for playing is invalid or corrupted.";
										}
									} else {
										errorMsg = "ECMP005:Content has expired.";
									}
								} else {
									errorMsg = "ECMP004:Content has expired.";
								}
							} else {
								errorMsg = "ECMP003:Content is invalid.";
							}
						} else {
							errorMsg = "ECMP003:Content is invalid.";
						}
					} else {
						// Date-check failures carry their code in errorMessage, which is copied
						// and cleared before the throw.
						errorMsg = errorMessage;
						errorMessage = "";
						
						throw new Exception(errorMsg);
					}
				} else {
					errorMsg = errorMessage;
					errorMessage = "";
					
					throw new Exception(errorMsg);
				}
			}
			else { //product key generation failed
				errorMsg = productKey;
			}
			
		} catch (Exception ex) {
			// Exceptions thrown above with a message already had that message put in errorMsg, so
			// it is what gets rethrown below.
			failure = ex;
		}
		
		if (errorMsg == null || errorMsg.isEmpty()) {
			AppLogger.logError("ECMP001:Failed to play content. Try again.", failure.getMessage());
			errorMsg = "ECMP001:Failed to play content. Try again.";
			throw new Exception(errorMsg);
		} else {
			throw new Exception(errorMsg);
		}
	}

	/**
	 * Requires device id, UPC and product code to be non-null and non-empty, and clears
	 * errorMessage first.
	 */
	public boolean hasDeviceInfo(){

		boolean hasDeviceInfo = false;
		errorMessage = "";

		try {

			if (DeviceInfo.deviceId != null && !DeviceInfo.deviceId.isEmpty() 
					&& DeviceInfo.upcCode != null && !DeviceInfo.upcCode.isEmpty()
					&& DeviceInfo.productCode != null && !DeviceInfo.productCode.isEmpty()) {						
				hasDeviceInfo = true;
			} else {
				errorMessage = "EDI002:Device information either MacId or UPCCode or ProductCode not provided.";
			}

		} catch (Exception ex) {
			errorMessage = "EDI001:Device information not provided.";
		}

		return hasDeviceInfo;
	}

	/**
	 * For removable storage it compares the last path segment with the product folder name,
	 * ignoring case, without touching the file system. Otherwise it checks the files directory
	 * path joined to the folder name with no separator; files dir d/files and name C give
	 * d/filesC.
	 */
	public boolean isStorageAvailable(DateFileUtils.StorageType type){

		boolean isAvailable = false;
		
		if (type.equals(DateFileUtils.StorageType.Removable)) {
			Environment.getExternalStorageDirectory();
			File f = new File(this._sRootFolderPathRMD);
			String dirName = f.getName();
			isAvailable = dirName.equalsIgnoreCase(this._sProductFolderName);			
		} else {
			String internalDir = context.getFilesDir().getAbsolutePath() + this._sProductFolderName;
			File f = new File(internalDir);
			isAvailable = f.exists();
		}

		return isAvailable;
	}

	/**
	 * Returns an empty string on success and error text otherwise. Its real output is the side
	 * effect of setting _sDeviceSerialNo to the HW encoding of a code built from the product code,
	 * a resource label, the UPC and the dash-free device id.
	 */
	public String generateProductKey(){

		String prdtKey = "";
		try {
			if (hasDeviceInfo()) {

				String prdtCodeCategory = CodeFormatter.Category.A.toString();
				
				//generate product code 
				String prdtCode = CodeFormatter.buildCode(
						prdtCodeCategory, 
						DeviceInfo.productCode,
						context.getResources().getString(R.string.build_code_label),
						DeviceInfo.upcCode,
						CodeFormatter.removeDashes(DeviceInfo.deviceId));
				
				_sDeviceSerialNo = SerialEncoder.encodeSerial(prdtCode, 
									SerialEncoder.CodeType.HW.toString());
			} else {
				prdtKey = errorMessage;
				errorMessage = "";
			}
		} catch (Exception ex) {
			prdtKey = "EPRD001:Failed to generate product key. Try again.";
		}

		return prdtKey;

	}

	/**
	 * Reads Build.SERIAL, sizes it with CodeFormatter, and stores it in the shared DeviceInfo.
	 */
	public void storeDeviceSerial(){
		
		String temp_serial = android.os.Build.SERIAL;
		
		temp_serial = CodeFormatter.fitToSizeH(temp_serial);

		DeviceInfo.serialHash = temp_serial;
	}
	
	public String getMacAddress2() {
		String macAddr;

		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		macAddr = wifiManager.getConnectionInfo().getMacAddress();

		return macAddr;
	}

	/**
	 * Passes the ANDROID_ID setting through fitToSizeG; the result becomes DeviceInfo.deviceId,
	 * which feeds registration and the encoded serial.
	 */
	public String getAndroidId() {
		String android_id = Settings.Secure.getString(
				context.getContentResolver(), Settings.Secure.ANDROID_ID);

		String deviceId = CodeFormatter.fitToSizeG(android_id);

		return deviceId;
	}
	
	/**
	 * Logs the message and forwards it to the player when a VideoSetup instance exists, so
	 * failures swallowed by helpers still reach the user.
	 */
	public void reportError(String message) {	
		AppLogger.logError("Error", "" + message);
		
		if (VideoSetup.getInstance() != null) {
			VideoSetup.getInstance().notifyError(message);
		}
	}
	
}
