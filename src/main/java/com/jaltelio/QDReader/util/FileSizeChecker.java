/*
 * Returns true only when the path is not blank and the file's whole megabytes do not exceed the
 * limit; any thrown error returns false.
 */
package com.jaltelio.QDReader.util;

import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;

import java.io.File;

public class FileSizeChecker {
	public static boolean isFileWithinSizeLimit(String path, int size) {
		try {
			if (!FormatUtils.isBlank(path)) {
				// size is given in MB
				if ((new File(path).length() / 1024 / 1024) > size) {

					// Integer division truncates, so a 2.9 MB file counts as 2 and passes a limit
					// of 2; a missing file has length 0 and passes.
					return false;
				}
				return true;
			}
		} catch (OutOfMemoryError ex) {
			Logger.exception(ex);
			return false;
		} catch (Exception ex) {
			Logger.exception(ex);
			return false;
		}

		return false;
	}
}
