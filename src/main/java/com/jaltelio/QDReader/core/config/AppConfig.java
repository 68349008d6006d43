/*
 * Builds and caches this app's device identity and the client parameter strings sent with
 * requests. A lazily created singleton reads device info from the base class, loads the request
 * source from QDConfig, starts a background advertising-id lookup and sets up the device id, in
 * that order, inside its constructor; refresh() reruns only the device-info and id steps. Device
 * ids come from QDConfig settings, from the "preference_qd_reader_traditional" SharedPreferences
 * file when a marker file exists, or from the advertising id with a random UUID as fallback.
 * buildParams and buildLocationParams join these values with "|" into positional records, and
 * getEncryptedParams encrypts one of them.
 */
package com.jaltelio.QDReader.core.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.config.BaseConfig;
import com.jaltelio.QDReader.framework.core.crypto.CryptoUtil;
import com.jaltelio.QDReader.framework.core.codec.TextEncoder;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.util.UUID;

public class AppConfig extends BaseConfig
{
  /**
   * Cached traditional id, filled by getTraditionalUuid, setTraditionalUuid or the
   * fetchAdvertisingId thread; while null or empty, getTraditionalUuid looks it up again.
   */
  private static String sCachedTraditionalUuid = null;
  /**
   * -1 means not yet known; isDefaultPackage sets 1 for any other package, 2 for the traditional
   * package and 3 for the cps package.
   */
  private static int sChannelType = -1;
  /**
   * Set once by checkFlagFile at the end of the constructor; when true, getDeviceUuid and getImei
   * use ids kept in SharedPreferences instead of the default sources.
   */
  private static boolean sFlagFileExists = false;
  private static AppConfig sInstance;
  /**
   * Null until getChannel first computes it; afterwards the cached value is returned without
   * rechecking.
   */
  private static String sPreinstallChannel;
  /**
   * "1" or "0" once getPreinstallFlag has run, null before.
   */
  private static String sPreinstalledFlag;
  private static boolean sPrivacyFlag = false;
  private static boolean sTestFlag = false;
  private static String sTraditionalImei;
  private static String sTraditionalUuid;
  private int appVersion;
  private boolean debugMode;
  /**
   * Returned by getMaxRetries; nothing in this class changes it.
   */
  private int maxRetries = 14;
  private boolean networkFlag;
  private int networkType;
  private int retryCount = 0;
  private String ipAddress; private String source; private String userAgent; private String userAgentSuffix;
  private String deviceToken;
  // platform ids and signing values; the first commit sets none of them
  private int appId;
  private int areaId;
  private String secretKey;
  private boolean encrypted;
  // no other domain is configured in this build
  private boolean defaultDomain = true;
  private boolean hasNewMessage;
  // no app mode (such as "jiechi") and no download hash key are configured in this build
  private String appMode;
  private String hashKey;
  private String comicSetting;

  // When the marker file exists, device ids are kept in local preferences
  private void checkFlagFile() {
    // Runs only from the constructor, and refresh does not call it, so a marker file created later
    // is not seen until the process restarts.
    sFlagFileExists = new File(new StringBuilder().append(StoragePaths.getRootPath()).append("").toString()).exists();
  }

  /**
   * The first call runs the whole constructor, including the asynchronous advertising-id lookup,
   * so the first caller pays for device-info and id setup.
   */
  public static AppConfig getInstance() {
    if (sInstance == null) {
      sInstance = new AppConfig();
    }

    return sInstance;
  }

  public static void refresh() {
    // Does nothing before getInstance has created the singleton; the marker-file check is not
    // repeated here.
    if (sInstance != null) {
      sInstance.refreshDeviceInfo();
      sInstance.initUuid();
    }
  }

  public int getAppVersionCode() {
    // Fixed code, separate from the appVersion 121 that loadIpSetting puts into the parameter
    // strings.
    return 52;
  }

  public String getChannel() {
    // Computed on first call only: a preinstalled package is checked first, then the presence of
    // the OPPO channel file selects "oppo".
    if (sPreinstallChannel == null)
      if (checkPreinstalled())
        sPreinstallChannel = "";
      else if (hasOppoPreinstallFile())
        sPreinstallChannel = "oppo";
      else {
        sPreinstallChannel = "";
      }

    return sPreinstallChannel;
  }

  /**
   * In marker-file mode the id is read from its preference key and, on first use, generated from
   * an encoded random UUID and saved with apply(), so the same id survives restarts; otherwise
   * getTraditionalUuid supplies it.
   */
  public static String getDeviceUuid() {
    if (sFlagFileExists) {
      if (TextUtils.isEmpty(sTraditionalUuid)) {
        SharedPreferences sp = AppContext.getApplication().getSharedPreferences("preference_qd_reader_traditional", 0);
        sTraditionalUuid = sp.getString("preference_key_qd_traditional_uuid", "");
        if (TextUtils.isEmpty(sTraditionalUuid)) {
          sTraditionalUuid = TextEncoder.encode(UUID.randomUUID().toString(), false);
          sp.edit().putString("preference_key_qd_traditional_uuid", sTraditionalUuid).apply();
        }
      }

      Logger.d("", "" + sTraditionalUuid);
      return sTraditionalUuid;
    }
    return getTraditionalUuid();
  }

  public int getNetworkType() {
    return this.networkType;
  }

  /**
   * Returns four values concatenated with no separator: a field taken from the first line of
   * /proc/version, then Build.VERSION.RELEASE, Build.MODEL and Build.DISPLAY; when /proc/version
   * cannot be read or has too few parts, the first value stays the text "null".
   */
  public String getOsVersionInfo()
  {
    String[] info = { "null", "null", "null", "null" };
    FileReader fileReader = null;
    try
    {
      fileReader = new FileReader("/proc/version");
      BufferedReader reader = new BufferedReader(fileReader, 8192);
      String[] parts = reader.readLine().split("");
      if (parts.length > 2) {
        info[0] = parts[2];
      }
      reader.close();
    }
    catch (IOException e) {
      // the remaining fields come from Build
    }
    finally
    {
      if (fileReader != null)
        try {
          fileReader.close();
        } catch (IOException closeException) {
          ThrowableExtension.printStackTrace(closeException);
        }
    }
    info[1] = Build.VERSION.RELEASE;
    info[2] = Build.MODEL;
    info[3] = Build.DISPLAY;
    StringBuffer sb = new StringBuffer();
    int i = 0;
    while (i < info.length) {
      sb.append(info[i]);
      i++;
    }
    // The pipe is escaped because replaceAll takes a regex; turning "|" into "_" keeps this value
    // from adding fields to the pipe-delimited records.
    return sb.toString().replaceAll("\\|", "_");
  }

  private boolean hasOppoPreinstallFile() {
    return new File("/data/etc/appchannel/qdtraditional_preinstall.txt").exists();
  }

  /**
   * Keeps an existing imei; otherwise uses the "UUID" setting, then defaultUuid, then a new random
   * id, saving the chosen value under "UUID" so later launches reuse it, and always publishes the
   * result to QDConfig.setUuid.
   */
  public void initUuid() {
    if ((super.imei == null) || (super.imei.length() == 0)) {
      String imei = QDConfig.getInstance().GetSetting("UUID", "");
      if (TextUtils.isEmpty(imei)) {
        if ((super.defaultUuid != null) && (super.defaultUuid.length() > 0)) {
          QDConfig.getInstance().SetSetting("UUID", super.defaultUuid);
          super.imei = super.defaultUuid;
        } else {
          // UUID.toString() gives 36 characters with four hyphens; removing them leaves 32 hex
          // digits, and substring(0, 15) keeps the first 15, the length of an IMEI.
          String uuid = UUID.randomUUID().toString().replaceAll("-", "");
          imei = uuid.substring(0, 15);
          QDConfig.getInstance().SetSetting("UUID", imei);
          super.imei = imei;
        }
      } else {
        super.imei = imei;
      }
    }
    if (TextUtils.isEmpty(super.imei)) {
      super.imei = getDeviceUuid();
    }

    QDConfig.getInstance().setUuid(super.imei);
  }

  /**
   * Resets ipAddress, fixes appVersion at 121 and loads source; on the first run the "Source"
   * setting is empty, so defaultSource is both used and stored, and later runs read it back.
   */
  public void loadIpSetting()
  {
    this.ipAddress = "";

    this.appVersion = 121;
    try
    {
      String ip = "";
      ip = QDConfig.getInstance().GetSetting("Source", "");
      if (ip.equals(""))
      {
        source = super.defaultSource;
        QDConfig.getInstance().SetSetting("Source", source);
      }
      else
      {
        source = ip;
      }
    }
    catch (Exception ex) {
      Logger.exception(ex);
    }
  }

  /**
   * Returns 18 fields joined by 17 pipes. The two branches differ only in the id (getImei versus
   * the raw base imei) and in the coordinates: the given values, or the literal "0.0" when
   * withoutLocation is true. For example 31.2 and 121.5 give "id|31.2|121.5|version|...". A
   * non-blank "IMEI_Test" setting replaces the id when hasLocalConfig is true.
   */
  public String buildLocationParams(boolean withoutLocation, double paramDouble1, double paramDouble2) {
    StringBuffer strBuf = new StringBuffer();
    if (!withoutLocation) {
      if ((hasLocalConfig()) && (!FormatUtils.isBlank(QDConfig.getInstance().GetSetting("IMEI_Test", ""))))
      {
        strBuf.append(QDConfig.getInstance().GetSetting("IMEI_Test", ""));
      }
      else
      {
        // getImei in marker-file mode also overwrites the base imei, so it can differ from the raw
        // super.imei used in the other branch.
        strBuf.append(getImei());
      }
      strBuf.append("|");
      strBuf.append(paramDouble1);
      strBuf.append("|");
      strBuf.append(paramDouble2);
      strBuf.append("|");

      strBuf.append(super.versionName);
      strBuf.append("|");

      strBuf.append(super.deviceModel);
      strBuf.append("|");

      strBuf.append(super.osVersion);
      strBuf.append("|");

      strBuf.append(this.source);
      strBuf.append("|");

      strBuf.append(super.screenWidth);
      strBuf.append("|");

      strBuf.append(this.appVersion);
      strBuf.append("|");

      strBuf.append(super.screenHeight);
      strBuf.append("|");

      // StringBuffer appends a null String as the text "null", so an unset deviceToken still fills
      // its position.
      strBuf.append(this.deviceToken);
      strBuf.append("|");

      strBuf.append(super.defaultUuid);
      strBuf.append("|");

      strBuf.append(super.networkOperator);
      strBuf.append("|");

      strBuf.append(super.androidId);
      strBuf.append("|");

      strBuf.append(super.serialNumber);

      strBuf.append("|");

      strBuf.append(super.macAddress);

      strBuf.append("|");

      strBuf.append(super.deviceFlag);

      strBuf.append("|");

      // The last field comes from a setting when local config exists and that setting is
      // non-blank, otherwise from getDeviceUuid.
      if ((hasLocalConfig()) && (!FormatUtils.isBlank(QDConfig.getInstance().GetSetting("", ""))))
      {
        strBuf.append(QDConfig.getInstance().GetSetting("", ""));
      }
      else
      {
        strBuf.append(getDeviceUuid());
      }
    }
    else
    {
      if ((hasLocalConfig()) && (!FormatUtils.isBlank(QDConfig.getInstance().GetSetting("IMEI_Test", ""))))
      {
        strBuf.append(QDConfig.getInstance().GetSetting("IMEI_Test", ""));
      }
      else
      {
        strBuf.append(super.imei);
      }
      strBuf.append("|");
      strBuf.append("0.0");
      strBuf.append("|");
      strBuf.append("0.0");
      strBuf.append("|");

      strBuf.append(super.versionName);
      strBuf.append("|");

      strBuf.append(super.deviceModel);
      strBuf.append("|");

      strBuf.append(super.osVersion);
      strBuf.append("|");

      strBuf.append(this.source);
      strBuf.append("|");

      strBuf.append(super.screenWidth);
      strBuf.append("|");

      strBuf.append(this.appVersion);
      strBuf.append("|");

      strBuf.append(super.screenHeight);
      strBuf.append("|");

      strBuf.append(this.deviceToken);
      strBuf.append("|");

      strBuf.append(super.defaultUuid);
      strBuf.append("|");

      strBuf.append(super.networkOperator);
      strBuf.append("|");

      strBuf.append(super.androidId);
      strBuf.append("|");

      strBuf.append(super.serialNumber);

      strBuf.append("|");

      strBuf.append(super.macAddress);

      strBuf.append("|");

      strBuf.append(super.deviceFlag);

      strBuf.append("|");

      if ((hasLocalConfig()) && (!FormatUtils.isBlank(QDConfig.getInstance().GetSetting("", ""))))
      {
        strBuf.append(QDConfig.getInstance().GetSetting("", ""));
      }
      else
      {
        strBuf.append(getDeviceUuid());
      }
    }
    return strBuf.toString();
  }

  /**
   * Builds 15 pipe-separated fields whose order is positional, so inserting or moving one shifts
   * every later field; the current time in milliseconds makes each result different, even for
   * unchanged device data.
   */
  public String buildParams() {
    StringBuffer strBuf = new StringBuffer();
    strBuf.append(getImei());
    strBuf.append("|");
    strBuf.append(super.versionName);
    strBuf.append("|");
    strBuf.append(super.deviceModel);
    strBuf.append("|");
    strBuf.append(super.osVersion);
    strBuf.append("|");
    strBuf.append(this.source);
    strBuf.append("|");
    strBuf.append(super.screenWidth);
    strBuf.append("|");
    strBuf.append(this.appVersion);
    strBuf.append("|");
    strBuf.append(super.screenHeight);
    strBuf.append("|");
    strBuf.append(super.buildNumber);
    strBuf.append("|");
    strBuf.append(super.defaultSource);
    strBuf.append("|");
    strBuf.append(super.channelId);
    strBuf.append("|");
    // Goes through getUserTokenId, which can throw on a malformed stored token.
    strBuf.append(getUserTokenId());
    strBuf.append("|");
    strBuf.append(System.currentTimeMillis());
    strBuf.append("|");
    strBuf.append(super.status);
    strBuf.append("|");
    strBuf.append(getDeviceUuid());
    return strBuf.toString();
  }

  public static boolean isLargeScreen(Context ctx) {
    try {
      // The low four bits are the screen-size class; 3 and 4 are the large and extra-large sizes,
      // so both count as large, and any exception, such as a null context, gives false.
      if ((ctx.getResources().getConfiguration().screenLayout & 0xF) >= 3) {
        return true;
      }

      return false;
    } catch (Exception e) {
    }
    return false;
  }

  public static boolean isPrivacyMode()
  {
    return sPrivacyFlag;
  }

  public static boolean isTestFlag() {
    return sTestFlag;
  }

  /**
   * Any failure in building or encrypting is logged and yields "", so callers must treat an empty
   * result as failure.
   */
  public String getEncryptedParams()
  {
    String ret = "";
    try {
      ret = CryptoUtil.encrypt(buildParams(), "");
    } catch (Exception e) {
      Logger.exception(e);
    }
    return ret;
  }

  public int getMaxRetries() {
    return this.maxRetries;
  }

  public String getPreinstallFlag() {
    if (sPreinstalledFlag == null) {
      sPreinstalledFlag = checkPreinstalled() ? "1" : "0";
    }

    return sPreinstalledFlag;
  }

  public int getRetryCount() {
    return this.retryCount;
  }

  public int getTerminalType() {
    return 3;
  }

  public int getClientType() {
    return 3;
  }

  /**
   * Expects the stored token as at least seven pipe-separated fields with a numeric first field:
   * "12345|a|b|c|d|e|f" gives 12345, while fewer fields or no setting give 0. A non-numeric first
   * field makes Long.valueOf throw NumberFormatException to the caller.
   */
  public long getUserTokenId() {
    long tid = 0L;
    String values = QDConfig.getInstance().GetSetting("SettingUserToken", "");
    if ((values != null) && (values.length() > 0)) {
      String[] arrays = values.split("\\|");
      if ((arrays != null) && (arrays.length >= 7)) {
        tid = Long.valueOf(arrays[0]).longValue();
      }
    }
    return tid;
  }

  @Override
  public String getSource() {
    return this.source;
  }

  public String getUserAgent() {
    return this.userAgent;
  }

  /**
   * Appends " QDReaderHantAndroid/version/build/source/extra" to the given agent string. With a
   * null ua the exception is thrown before either field is assigned, so both keep their previous
   * values.
   */
  public void setUserAgent(String ua) {
    try {
      this.userAgent = ua.replaceAll("", "") + " QDReaderHantAndroid/" + super.versionName + "/" + super.buildNumber + "/" + this.source + "/" + getExtraInfo();
      this.userAgentSuffix = " QDReaderHantAndroid/" + super.versionName + "/" + super.buildNumber + "/" + this.source + "/" + getExtraInfo();
    } catch (Exception e) {
      Logger.exception(e);
    }
  }

  public String getUserAgentSuffix() {
    return this.userAgentSuffix;
  }

  public boolean isStatusOk() {
    // Only the value 1 counts as OK.
    return super.status == 1;
  }

  /**
   * Reads at most the first 1024 bytes of /proc/cpuinfo in a single read; an IOException is logged
   * and yields "".
   */
  public static String readCpuInfo()
  {
    if (Build.CPU_ABI.equalsIgnoreCase(""))
      return "Intel";
    String cpuinfo;
    RandomAccessFile reader;
    try
    {
      byte[] buffer = new byte[1024];
      reader = new RandomAccessFile("/proc/cpuinfo", "");
      reader.read(buffer);
      cpuinfo = new String(buffer);
      // Unfilled buffer bytes stay zero, so cutting at the first NUL character drops the padding
      // when the file is shorter than the buffer.
      int index = cpuinfo.indexOf(0);
      if (index != -1) {
        cpuinfo = cpuinfo.substring(0, index);
      }
    } catch (IOException ex) {
      Logger.exception(ex);
      return "";
    }
    try {
      reader.close();
    } catch (IOException ex) {
      Logger.exception(ex);
    }
    return cpuinfo;
  }

  /**
   * Returns "unknown" when no architecture test matches; otherwise appends a feature suffix,
   * "_neon" when the text mentions neon and "_none" when no feature test matches.
   */
  public static String getCpuArch()
  {
    String cpu = readCpuInfo();

    String result = "";
    if (cpu.contains(""))
      result = result + "";
    else if (cpu.contains(""))
      result = result + "";
    else if (cpu.contains(""))
      result = result + "";
    else if (cpu.contains("Intel")) {
      result = result + "";
    }else
      return "unknown";

    if (cpu.contains("neon"))
      result = result + "_neon";
    else if (cpu.contains(""))
      result = result + "";
    else if (cpu.contains(""))
      result = result + "";
    else {
      result = result + "_none";
    }

    return result;
  }

  /**
   * True when getCpuArch returns an empty string or its lowercase form lacks the tested marker.
   */
  public static boolean isEmulatorCpu()
  {
    String cpu = getCpuArch();
    if ((TextUtils.isEmpty(cpu)) || (!cpu.toLowerCase().contains(""))) {
      return true;
    }

    return false;
  }

  /**
   * Returns false when there is no application yet or when the check throws
   * IllegalAccessException.
   */
  private boolean checkPreinstalled() {
    boolean preinstalled = false;
    try {
      if (AppContext.getApplication() != null) {
        preinstalled = isPreinstalledPackage(AppContext.getApplication().getPackageName());
      }
    }
    catch (IllegalAccessException ex) {
      ThrowableExtension.printStackTrace(ex);
    }
    return preinstalled;
  }

  public boolean isDefaultPackage() {
    boolean bDefault = true;
    // A failure resets the type to -1, so the next call tries again; this call then returns false.
    if (sChannelType == -1) {
      try {
        String packageName = AppContext.getApplication().getPackageName();
        if ("com.jaltelio.QDReader.traditional".equalsIgnoreCase(packageName))
        {
          sChannelType = 2;
        }
        else if ("com.jaltelio.QDReader.cps".equalsIgnoreCase(packageName)) {
          sChannelType = 3;
        } else {
          sChannelType = 1;
        }

      }
      catch (Exception e)
      {
        Logger.exception(e);
        sChannelType = -1;
      }
    }
    bDefault = sChannelType == 1;
    return bDefault;
  }

  /**
   * Calls a static isPreinstalledPackage(String) by reflection, since invoke gets a null target.
   * Any failure, such as a missing class or method, is logged and counts as not preinstalled; the
   * result is logged under the "PREINSTALL" tag.
   */
  public boolean isPreinstalledPackage(String pPackageName) throws IllegalAccessException {
    boolean preinstalled = false;
    try {
      Method method = Class.forName("").getMethod("isPreinstalledPackage", new Class[] { String.class });

      preinstalled = ((Boolean) method.invoke(null, new Object[] { pPackageName })).booleanValue();
    } catch (Exception e) {
      ThrowableExtension.printStackTrace(e);
      preinstalled = false;
    }
    Log.d("PREINSTALL", String.format("app %s is preinstalled app %s", new Object[] { pPackageName, Boolean.valueOf(preinstalled) }));
    return preinstalled;
  }

  public void setDebugMode(boolean pDebugMode) {
    this.debugMode = pDebugMode;
  }

  public int getAppId() {
    return this.appId;
  }

  public int getAreaId() {
    return this.areaId;
  }

  public String getSecretKey() {
    return this.secretKey;
  }

  public boolean isEncrypted() {
    return this.encrypted;
  }

  public boolean isDefaultDomain() {
    return this.defaultDomain;
  }

  public boolean isDebugMode() {
    return this.debugMode;
  }

  /** whether this is the cps package, the third channel type that isDefaultPackage tells apart */
  public static boolean isCpsChannel() {
    // Called only for its side effect of filling sChannelType before it is read.
    getInstance().isDefaultPackage();
    return sChannelType == 3;
  }

  /** the QDInfo value sent with requests: the encrypted device and client parameters */
  public String getQDInfo() {
    return getEncryptedParams();
  }

  /** this device's id as the reporting APIs send it under "qimei" */
  public static String getQimei() {
    return getDeviceUuid();
  }

  /** the server time the last push answer carried (stored under SettingServerTime) */
  public String getServerTime() {
    return QDConfig.getInstance().GetSetting("SettingServerTime", "");
  }

  public void setHasNewMessage(boolean hasNewMessage) {
    this.hasNewMessage = hasNewMessage;
  }

  public String getAppMode() {
    return this.appMode;
  }

  public String getHashKey() {
    return this.hashKey;
  }

  public String getComicSetting() {
    return this.comicSetting;
  }

  // Feature switches of this build; the first commit turns none of them on.
  public static boolean isFreeReadingDisabled() {
    return false;
  }

  public static boolean isMessageBlocked() {
    return false;
  }

  public static boolean isPaypalPreferred() {
    return false;
  }

  public static boolean isMessagePullDisabled() {
    return false;
  }

  public static boolean isUpdateCheckHidden() {
    return false;
  }

  public boolean isSimpleShareMode() {
    return false;
  }

  public boolean isQQShareOnly() {
    return false;
  }

  public boolean isDomesticPayHidden() {
    return false;
  }

  public boolean isChargeChannelLimited() {
    return false;
  }

  public boolean isWeixinHidden() {
    return false;
  }

  public void setNetworkFlag(boolean pNetworkFlag) {
    this.networkFlag = pNetworkFlag;
  }

  public static void setPrivacyMode(boolean pPrivacy) {
    sPrivacyFlag = pPrivacy;
  }

  public static void setTestFlag(boolean pFlag)
  {
    sTestFlag = pFlag;
  }

  @Override
  public boolean hasLocalConfig() {
    // True when the marker path exists or when the base class reports local config.
    return (new File(new StringBuilder().append(StoragePaths.getRootPath()).append("").toString()).exists()) || (super.hasLocalConfig());
  }

  private AppConfig() {
    // Device info must be loaded first because the later steps and the parameter strings read its
    // fields.
    super.initDeviceInfo();
    loadIpSetting();

    fetchAdvertisingId();
    if (!ScreenUtil.isUuidDisabled())
      initUuid();
    // Runs last, so any id lookup made during construction still sees marker-file mode as off.
    checkFlagFile();
  }

  public static void setTraditionalUuid(String uuid)
  {
    sCachedTraditionalUuid = uuid;
  }

  public static void fetchAdvertisingId()
  {
    // The advertising-id call blocks, so it runs on pool 0 rather than the caller's thread; the
    // result is only cached here, not saved to preferences.
    ThreadPool.getInstance(0).submit(new Runnable()
    {
      @Override
      public void run()
      {
        String uuid = null;
        AdvertisingIdClient.Info adInfo = null;
        try {
          adInfo = AdvertisingIdClient.getAdvertisingIdInfo(AppContext.getApplication().getApplicationContext());
        } catch (IOException e) {
          ThrowableExtension.printStackTrace(e);
        } catch (GooglePlayServicesNotAvailableException e) {
          ThrowableExtension.printStackTrace(e);
        } catch (GooglePlayServicesRepairableException e) {
          ThrowableExtension.printStackTrace(e);
        }

        if (adInfo != null) {
          uuid = adInfo.getId();
        }
        // A failed lookup writes null, which makes getTraditionalUuid fall back to its stored
        // value on its next call.
        AppConfig.sCachedTraditionalUuid = uuid;
      }
    });
  }

  /**
   * Tries the cache, then the "qd_traditional_uuid" preference, then a blocking advertising-id
   * call, then an encoded random UUID; a newly found value is saved with apply(). This key differs
   * from the one getDeviceUuid uses in marker-file mode, though both live in the same preferences
   * file.
   */
  public static String getTraditionalUuid()
  {
    if (TextUtils.isEmpty(sCachedTraditionalUuid)) {
      SharedPreferences sp = AppContext.getApplication().getSharedPreferences("preference_qd_reader_traditional", 0);

      sCachedTraditionalUuid = sp.getString("qd_traditional_uuid", "");

      if (TextUtils.isEmpty(sCachedTraditionalUuid)) {
        AdvertisingIdClient.Info adInfo = null;
        try {
          adInfo = AdvertisingIdClient.getAdvertisingIdInfo(AppContext.getApplication().getApplicationContext());
        } catch (IOException e) {
          ThrowableExtension.printStackTrace(e);
        } catch (GooglePlayServicesNotAvailableException e) {
          ThrowableExtension.printStackTrace(e);
        } catch (GooglePlayServicesRepairableException e) {
          ThrowableExtension.printStackTrace(e);
        }

        sCachedTraditionalUuid = adInfo != null ? adInfo.getId() : null;

        if (TextUtils.isEmpty(sCachedTraditionalUuid)) {
          sCachedTraditionalUuid = TextEncoder.encode(UUID.randomUUID().toString(), false);
        }

        sp.edit().putString("qd_traditional_uuid", sCachedTraditionalUuid).apply();
      }
    }

    return sCachedTraditionalUuid;
  }

  @Override
  public String getImei() {
    if (sFlagFileExists) {
      if (TextUtils.isEmpty(sTraditionalImei)) {
        SharedPreferences sp = AppContext.getApplication().getSharedPreferences("preference_qd_reader_traditional", 0);
        sTraditionalImei = sp.getString("preference_key_qd_traditional_imei", "");
        if (TextUtils.isEmpty(sTraditionalImei)) {
          // Same 32-to-15 character cut as in initUuid, kept under its own preference key so this
          // id stays the same across launches.
          sTraditionalImei = UUID.randomUUID().toString().replaceAll("-", "").substring(0, 15);
          sp.edit().putString("preference_key_qd_traditional_imei", sTraditionalImei).apply();
        }
      }

      // Writing the base imei keeps the fields read directly elsewhere in line with what this
      // method returns.
      super.imei = sTraditionalImei;
      return sTraditionalImei;
    }
    return super.getImei();
  }
}
