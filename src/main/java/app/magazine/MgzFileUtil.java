/*
 * Static file-system helpers for creating directories, checking existence, deleting recursively,
 * reading whole files as text and hashing bytes to an MD5 hex string. removeFile chooses between
 * deleteFile and deleteDir, and deleteDir recurses through both. Results are reported as booleans
 * or strings and logged rather than thrown, except for md5.
 */
package app.magazine;

import android.util.Log;

import app.log.DebugLog;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class MgzFileUtil {
  static final String tag = "MgzFileUtil";

  /**
   * Returns true without creating anything when the path already exists, even as a plain file,
   * since only exists() is checked.
   */
  public static final boolean checkBuildDir(File dir) {
    boolean isMakeSuccess = true;
    if (!dir.exists()) {
      isMakeSuccess = dir.mkdirs();
    }
    DebugLog.info(tag, "checkBuildDir(File dir):"+dir.getAbsolutePath()+" check result:"+isMakeSuccess);
    return isMakeSuccess;
  }

  public static final boolean checkBuildDirPath(String dir) {
    return checkBuildDir(new File(dir));
  }

  public static final boolean checkFile(String filePath) {
    File file = new File(filePath);
    boolean exist = file.exists();
    DebugLog.info(tag, "checkFile(String filePath):"+filePath+" check result:"+exist);

    return exist;
  }

  /**
   * Children are deleted depth-first, and the directory itself only after all of them. The first
   * failing child stops the loop and returns false, leaving the remaining entries in place.
   */
  public static boolean deleteDir(String dir) {
    boolean flag = false;
    if (!dir.endsWith(File.separator)) {
      dir = dir + File.separator;
    }
    File dirFile = new File(dir);
    // Missing paths and non-directories give false without deleting anything.
    if ((!dirFile.exists()) || (!dirFile.isDirectory())) {
      return false;
    }
    flag = true;
    File[] files = dirFile.listFiles();
    for (int i = 0; i < files.length; i++) {
      if (files[i].isFile()) {
        flag = deleteFile(files[i].getAbsolutePath());
        if (!flag)
          break;
      } else {
        flag = deleteDir(files[i].getAbsolutePath());
        if (!flag)
          break;
      }
    }
    if (!flag)
      return false;
    if (dirFile.delete())
      return true;
    else
      return false;
  }

  /**
   * Returns false for directories and missing paths, so removeFile routes directories to deleteDir
   * instead.
   */
  public static boolean deleteFile(String fileName) {
    File file = new File(fileName);
    if ((file.isFile()) && (file.exists())) {
      return file.delete();
    }
    return false;
  }

  /**
   * Returns null only when the file does not exist. On a read error the exception is logged and
   * whatever was read so far is returned, possibly "". Text is decoded with the platform default
   * charset in 512-char chunks, and the full content is logged.
   */
  public static final String readFile(File file) {//@@ 读取文件，并且返回字符串
    String filePathStr = file.getAbsolutePath();
    StringBuilder holdStr = new StringBuilder();
    InputStreamReader in = null;
    FileInputStream fis = null;
    try {
      if (file.exists()) {
        fis = new FileInputStream(filePathStr);
        in = new InputStreamReader(fis);
        char[] buff = new char[512];
        int length;
        while ((length = in.read(buff)) != -1) {
          holdStr.append(buff, 0, length);
        }
      } else {
        return null;
      }
    } catch (Exception e) {
      Log.e(tag, "readFile throw exception("+filePathStr+")" + e.getMessage());
    } finally {
      if (fis != null) {
        try {
          fis.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }

    }
    String result = holdStr.toString();
    Log.d(tag, "readFile(" + filePathStr + "):" + result);

    return result;
  }

  public static final String readFilePath(String filePath) {
    return readFile(new File(filePath));
  }

  /**
   * Reads everything from an already-open descriptor; path is used only in log messages. Errors
   * behave as in readFile, returning the partial text.
   */
  public static final String readFileDescriptor(String path, FileDescriptor descriptor) {
    StringBuilder holdStr = new StringBuilder();
    InputStreamReader in = null;
    FileInputStream file = null;
    try {
      file = new FileInputStream(descriptor);
      in = new InputStreamReader(file);

      char[] buff = new char[512];
      int length;
      while ((length = in.read(buff)) != -1) {
        holdStr.append(buff, 0, length);
      }
    } catch (Exception e) {
      Log.e(tag, "readFile throw exception("+path+")" + e.getMessage());
    } finally {
      if (file != null) {
        try {
          file.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    String result = holdStr.toString();
    Log.d(tag, "readFile(" + path + "):" + result);

    return result;
  }

  /**
   * Returns false when nothing exists at the path, and deletes directories recursively.
   */
  public static boolean removeFile(String path) {
    File file = new File(path);
    boolean deleted = false;
    if (file.exists()) {
      if (file.isFile()) {
        deleted = deleteFile(path);
      } else {
        deleted = deleteDir(path);
      }
    }
    DebugLog.debug(tag, "rmFile(" + path + "):" + deleted);
    return deleted;
  }

  /**
   * Emits two lowercase hex digits per byte, then split. For example, byte -85 (0xAB) gives (i &
   * 0xf0) >> 4 = 10, which is "a", and i & 0xf = 11, which is "b". Masking before the shift keeps
   * the sign-extended bits out. The separator is also appended after the last byte.
   */
  private static String bytesToHex(byte[] bytes, String split) {
    StringBuilder hex = new StringBuilder();
    for (byte aByte : bytes) {
      int i = (int) aByte;
      hex.append(Integer.toHexString((i & 0xf0) >> 4));
      hex.append(Integer.toHexString((i & 0xf)));
      hex.append(split);
    }
    return hex.toString();
  }

  /**
   * The 16-byte digest becomes 32 hex characters. A missing MD5 provider surfaces as an unchecked
   * RuntimeException.
   */
  public static String md5(byte[] data) {
    try {
      MessageDigest messageDigest = MessageDigest.getInstance("MD5");
      messageDigest.reset();
      messageDigest.update(data);
      byte[] digest = messageDigest.digest();
      return bytesToHex(digest, "");
    } catch (NoSuchAlgorithmException e) {
      throw new RuntimeException(e);
    }
  }
}
