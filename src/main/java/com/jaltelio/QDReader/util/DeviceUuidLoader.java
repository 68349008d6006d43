/*
 * Finds a per-install identifier on a pool thread and passes it to a callback on the main thread.
 * It tries AppConfig first, then the qd_traditional_uuid preference, then the Google Play
 * advertising id, and finally an encoded random UUID. The value is written back to both stores.
 */
package com.jaltelio.QDReader.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.core.config.AppConfig;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.codec.TextEncoder;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;

import java.io.IOException;
import java.util.UUID;

public class DeviceUuidLoader {

  public static void fetchUuid(final Context context, final UuidCallback callback) {
    ThreadPool.getInstance(0).submit(new Runnable() {

      @Override
      public void run() {
        SharedPreferences sharedPreferences = AppContext.getContext().getSharedPreferences("preference_qd_reader_traditional", Context.MODE_PRIVATE);
        String uuid = AppConfig.getTraditionalUuid();
        // The advertising-id call blocks, so the whole lookup runs on ThreadPool and not on the
        // caller's thread.
        if (TextUtils.isEmpty(uuid)) {
          uuid = sharedPreferences.getString("qd_traditional_uuid", "");
          if (TextUtils.isEmpty(uuid)) {
            AdvertisingIdClient.Info id = null;
            try {
              id = AdvertisingIdClient.getAdvertisingIdInfo(AppContext.getContext().getApplicationContext());
            } catch (IOException e) {
              ThrowableExtension.printStackTrace(e);
            } catch (GooglePlayServicesNotAvailableException e) {
              ThrowableExtension.printStackTrace(e);
            } catch (GooglePlayServicesRepairableException e) {
              ThrowableExtension.printStackTrace(e);
            }
            // Any of the three caught exceptions leaves id null, so a failure falls through to the
            // random UUID.
            uuid = id == null ? null : id.getId();
            if (uuid == null) uuid = TextEncoder.encode(UUID.randomUUID().toString(), false);
          }
          AppConfig.setTraditionalUuid(uuid);
        }
        // Runs even when AppConfig already had a value, so the preference copy matches it.
        sharedPreferences.edit().putString("qd_traditional_uuid", uuid).apply();
        // context supplies only the main looper. The callback receives AppConfig's value as read
        // when the posted task runs.
        new Handler(context.getMainLooper()).post(() -> {
          if (callback != null) {
            callback.onUuid(AppConfig.getTraditionalUuid());
          }
        });

      }
    });

  }

  public interface UuidCallback {
    void onUuid(String uuid);
  }
}
