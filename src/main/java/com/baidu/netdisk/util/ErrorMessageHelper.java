/*
 * Maps server error codes to dispatcher messages and pulls error codes out of JSON responses.
 * parseErrorCodeFromStream reads the whole stream into a string with readStreamAsString and passes
 * it to parseErrorCode. parseErrorCode returns Integer.MIN_VALUE when no code can be found.
 */
package com.baidu.netdisk.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

import com.baidu.netdisk.io.NetdiskErrorCode;
import com.baidu.netdisk.io.PCSTransmitErrorCode;

public class ErrorMessageHelper {

  /**
   * Returns true only when the code matched the token range or the file-not-exist value and a
   * message was sent with commandID as its first argument; other codes return false so the caller
   * handles them.
   */
  public static boolean handleErrorCode(int errorCode, int commandID) {
    boolean handled = true;

    if (errorCode >= NetdiskErrorCode.ERRNO_PCS_TOKEN_INVALID_FIRST && errorCode <= NetdiskErrorCode.ERRNO_PCS_TOKEN_INVALID_LAST) {
      MessageDispatcher.sendMessage(502, commandID, 0);
    } else if (errorCode == NetdiskErrorCode.ERRNO_PCS_FILE_NOT_EXIST) {
      MessageDispatcher.sendMessage(31066, commandID, 0);
    } else {
      handled = false;
    }
    return handled;
  }

  public static boolean isPluginError(int errorCode) {
        return errorCode >= PCSTransmitErrorCode.PCS_ERROR_FIRST && errorCode <= PCSTransmitErrorCode.PCS_ERROR_LAST;
  }

  public static String readStreamAsString(InputStream inputStream) {
    // Lines are joined without separators, so two lines a and b come back as ab.
    BufferedReader reader = new BufferedReader(new InputStreamReader(
        inputStream));
    StringBuilder sb = new StringBuilder();
    try {
      String line = reader.readLine();
      while (line != null) {
        sb.append(line);
        line = reader.readLine();
      }
    } catch (IOException e) {
      // rethrows the checked exception unchanged without declaring it
      throw ErrorMessageHelper.<RuntimeException>sneakyThrow(e);
    }

    return sb.toString();
  }

  public static int parseErrorCodeFromStream(InputStream inputStream) {
    final String responseString = readStreamAsString(inputStream);
    return parseErrorCode(responseString);
  }

  public static int parseErrorCode(final String responseString) {
    try {
      JSONObject error = new JSONObject(responseString);
      // error_code is preferred over errno when both keys exist.
      if (error.has("error_code")) {
        return error.getInt("error_code");
      } else if (error.has("errno")) {
        return error.getInt("errno");
      }
    } catch (Exception e) {
      NetdiskLog.warn("ErrorMessageHelper", e.getMessage(), e);
    }
    return Integer.MIN_VALUE;
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
