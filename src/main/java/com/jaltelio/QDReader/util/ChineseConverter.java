/*
 * A process-wide singleton that converts text to traditional or simplified Chinese according to
 * one flag, and tells registered listeners about language changes. The flag starts from the locale
 * setting. reload reads it again and notifies listeners, while setTraditional changes it without
 * notifying anyone. A single TextConverter, built lazily, serves both directions.
 */
package com.jaltelio.QDReader.util;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.core.text.LocaleUtil;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.util.TextConverter;

import java.util.ArrayList;
import java.util.List;

public class ChineseConverter {
  /**
   * volatile, so the double-checked locking in getInstance hands other threads a fully built
   * instance.
   */
  private static volatile ChineseConverter instance;
  private boolean traditional;
  private TextConverter converter;
  private List<LanguageChangeListener> listeners = new ArrayList<>();

  public static ChineseConverter getInstance() {
    if (instance == null) {
      synchronized (ChineseConverter.class) {
        if (instance == null) {
          instance = new ChineseConverter();
        }
      }
    }
    return instance;
  }

  private ChineseConverter() {
    this.traditional = LocaleUtil.isTraditionalChinese(AppContext.getContext());
  }

  public void addListener(LanguageChangeListener listener) {
    // A listener already present is ignored, so each one gets onChanged once per notification.
    if (listeners == null || listeners.contains(listener)) {
      return;
    }
    listeners.add(listener);
  }

  public void removeListener(LanguageChangeListener listener) {
    listeners.remove(listener);
  }

  public void notifyListeners() {
    for (LanguageChangeListener listener : listeners) {
      listener.onChanged();
    }
  }

  /**
   * Reads the language setting again and tells the listeners.
   */
  public void reload() {
    this.traditional = LocaleUtil.isTraditionalChinese(AppContext.getContext());
    notifyListeners();
  }

  public void setTraditional(boolean traditional) {
    this.traditional = traditional;
  }

  public String convert(String source) {
    // On any exception the result stays the empty string, not the source text.
    String convert = "";
    try {
      convert = traditional ? toTraditional(AppContext.getContext(), source) : toSimplified(AppContext.getContext(), source);
    } catch (Exception e) {
      ThrowableExtension.printStackTrace(e);
    }
    return convert;
  }

  private String toTraditional(Context pContext, String source) {
    // Built on first use with the application context that convert passes in, then reused for both
    // directions.
    if (converter == null) {
      converter = new TextConverter(pContext);
    }
    return converter.convertToTraditional(source);
  }

  private String toSimplified(Context pContext, String source) {
    if (converter == null) {
      converter = new TextConverter(pContext);
    }
    return converter.convertToSimplified(source);
  }


  public interface LanguageChangeListener {
    public void onChanged();
  }
}
