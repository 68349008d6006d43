/*
 * Serializes an error event: the error text goes under "er" and the error type under "ea". Types 2
 * and 3 also get environment details written by EnvInfo, optionally for a given thread. The text
 * comes either from a Throwable's printed stack trace or from a caller-supplied string cut to a
 * maximum length.
 */
package com.tencent.acstat.event;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.tencent.acstat.StatConfig;
import com.tencent.acstat.StatSpecifyReportedInfo;
import com.tencent.acstat.common.EnvInfo;
import com.tencent.acstat.common.JsonUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorEvent
  extends StatEvent
{
  private String errorInfo;
  private int errorType;
  private int maxLength = 100;
  private Thread thread = null;
  
  public ErrorEvent(Context context, int sessionId, int errorType, Throwable throwable, Thread thread, StatSpecifyReportedInfo reportInfo)
  {
    super(context, sessionId, reportInfo);
    // If the throwable is null, setError leaves both fields untouched. errorInfo then stays null
    // and errorType stays 0, whatever errorType was passed.
    setError(errorType, throwable);
    this.thread = thread;
  }
  
  public ErrorEvent(Context context, int sessionId, int errorType, Throwable throwable, StatSpecifyReportedInfo reportInfo)
  {
    super(context, sessionId, reportInfo);
    setError(errorType, throwable);
  }
  
  public ErrorEvent(Context context, int sessionId, String errorInfo, int errorType, int maxReportLength, Thread thread, StatSpecifyReportedInfo reportInfo)
  {
    super(context, sessionId, reportInfo);
    if (errorInfo != null)
    {
      // Zero or negative means "use the configured limit" from StatConfig.
      if (maxReportLength <= 0) {
        maxReportLength = StatConfig.getMaxReportEventLength();
      }
      if (errorInfo.length() <= maxReportLength) {
        this.errorInfo = errorInfo;
      } else {
        // For example, a 150-character message with a limit of 100 keeps characters 0 to 99.
        this.errorInfo = errorInfo.substring(0, maxReportLength);
      }
    }
    this.thread = thread;
    this.errorType = errorType;
  }
  
  private void setError(int errorType, Throwable throwable)
  {
    if (throwable != null)
    {
      // The full stack trace, including causes, is captured as text by printing it into an
      // in-memory writer.
      StringWriter stringWriter = new StringWriter();
      PrintWriter printWriter = new PrintWriter(stringWriter);
      throwable.printStackTrace(printWriter);
      this.errorInfo = stringWriter.toString();
      this.errorType = errorType;
      printWriter.close();
    }
  }
  
  @Override
  public EventType getType()
  {
    return EventType.ERROR;
  }
  
  @Override
  public boolean putExtra(JSONObject object)
    throws JSONException
  {
    JsonUtil.safePut(object, "er", this.errorInfo);
    object.put("ea", this.errorType);
    if ((this.errorType == 2) || (this.errorType == 3)) {
      // Only when the thread was passed to a constructor does EnvInfo get it; otherwise it gets
      // null.
      new EnvInfo(this.context, this.reportInfo).writeTo(object, this.thread);
    }
    return true;
  }
}
