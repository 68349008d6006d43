/*
 * Holds the monitor config as Gson maps it from the Result/Data/Message JSON. Data carries the API
 * cost threshold, the route level and cost thresholds, the pause between uploads, a map from URL
 * substrings to levels, and a list of excluded substrings. The no-argument constructors fill every
 * nested object and collection with empty values, so keys missing from the JSON leave empty maps
 * and lists and zero numbers, not null.
 */
package com.jaltelio.QDReader.monitor.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MonitorConfigModel {

  @SerializedName("Result")
  private int result;

  @SerializedName("Data")
  private ConfigData data;

  @SerializedName("Message")
  private String message;

  public MonitorConfigModel() {
    this.data = new ConfigData();
    this.message = "";
  }

  public ConfigData getData() {
    return this.data;
  }

  @Override
  public String toString() {
    return "MonitorApiConfigModel{" +
            "mResult=" + result +
            ", mData=" + data +
            ", mMessage='" + message + '\'' +
            '}';
  }

  public static class ConfigData {

    @SerializedName("ApiLimit")
    private ApiLimitBean apiLimit;

    @SerializedName("Routers")
    private RoutersBean routers;

    @SerializedName("ApiLevel")
    private HashMap<String,Integer> apiLevel;
    @SerializedName("Exclude")
    private List<String> exclude;

    public ConfigData() {
      this.apiLimit = new ApiLimitBean();
      this.routers = new RoutersBean();
      this.apiLevel = new HashMap<>();
      this.exclude = new ArrayList<>();
    }

    public ApiLimitBean getApiLimit() {
      return this.apiLimit;
    }

    public RoutersBean getRouters() {
      return this.routers;
    }

    public HashMap<String, Integer>  getApiLevel() {
      return this.apiLevel;
    }

    public List<String> getExclude() {
      return this.exclude;
    }

    @Override
    public String toString() {
      return "DataBean{" +
              "mApiLimitBean=" + apiLimit +
              ", mRouters=" + routers +
              ", mApiLevel=" + apiLevel +
              ", mExclude=" + exclude +
              '}';
    }

    public static class ApiLimitBean {
      @SerializedName("CostThreshold")
      private int costThreshold;

      public int getCostThreshold() {
        return costThreshold;
      }

      @Override
      public String toString() {
        return "ApiLimitBean{" +
                "mCostThreshold=" + costThreshold +
                '}';
      }
    }

    public static class RoutersBean {
      @SerializedName("LevelThreshold")
      private int levelThreshold;

      @SerializedName("CostThreshold")
      private int costThreshold;

      @SerializedName("Internal")
      private int internal;

      public int getLevelThreshold() {
        return levelThreshold;
      }

      public int getCostThreshold() {
        return costThreshold;
      }

      public int getInternal() {
        return internal;
      }

      @Override
      public String toString() {
        return "RoutersBean{" +
                "mLevelThreshold=" + levelThreshold +
                ", mCostThreshold=" + costThreshold +
                ", mInternal=" + internal +
                '}';
      }
    }
  }
}
