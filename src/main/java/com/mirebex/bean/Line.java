/*
 * Holds one schedule entry between a departure station and a destination: date, time, price,
 * discount price, remaining count and two flags. It also turns a JSON array into a list of such
 * entries. GetLineList is the only place that fills every field from outside data. It reads each
 * string field under a fixed key and passes numeric and flag fields through StringUtils
 * converters. Instances are plain mutable beans, marked Serializable so Java serialization can
 * write them whole.
 */
package com.mirebex.bean;

import com.mirebex.common.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable with no explicit serialVersionUID, so the runtime derives one from the class shape,
 * and adding, removing or renaming a field changes it.
 */
public class Line implements Serializable {
      private String lineNo;
      private String sendDate;
      private String sendTime;
      private String busType;
      private String memo;
      /**
       * Filled by GetLineList from the "prcPrice" key; zhePrice below comes from "zheprice".
       */
      private float linePrice;
      private int leftNum;
      /**
       * Boxed Boolean rather than boolean, as is isFlow below: a Line built with the no-arg
       * constructor holds null here, so unboxing getIsZhe() into a boolean throws
       * NullPointerException until a value is set.
       */
      private Boolean isZhe;
      private float zhePrice;
      private Boolean isFlow;
      private String fromstaid;
      private String fromstaname;
      private String todesid;
      private String todesname;
      private int onesellnum;
      private int est;
      /**
       * Leaves every reference field null and every number 0; GetLineList starts from this and
       * fills each field with a setter.
       */
      public Line(){}
    /**
     * Takes the sixteen fields in the same order as they are declared.
     */
    public Line(String lineNo, String sendDate, String sendTime, String busType, String memo, float linePrice, int leftNum, Boolean isZhe, float zhePrice, Boolean isFlow, String fromstaid, String fromstaname, String todesid, String todesname, int onesellnum, int est) {
        super();
        this.lineNo = lineNo;
        this.sendDate = sendDate;
        this.sendTime = sendTime;
        this.busType = busType;
        this.memo = memo;
        this.linePrice = linePrice;
        this.leftNum = leftNum;
        this.isZhe = isZhe;
        this.zhePrice = zhePrice;
        this.isFlow = isFlow;
        this.fromstaid = fromstaid;
        this.fromstaname = fromstaname;
        this.todesid = todesid;
        this.todesname = todesname;
        this.onesellnum = onesellnum;
        this.est = est;
    }
    @Override
    public String toString() {
        return "Line [lineNo=" + lineNo + ", sendDate=" + sendDate + ", sendTime=" + sendTime + ", busType=" + busType
                + ", memo=" + memo + ", linePrice=" + linePrice + ", leftNum=" + leftNum + ", isZhe=" + isZhe
                + ", zhePrice=" + zhePrice + ", isFlow=" + isFlow + ", fromstaid=" + fromstaid + ", fromstaname="
                + fromstaname + ", todesid=" + todesid + ", todesname=" + todesname + ", onesellnum=" + onesellnum
                + ", est=" + est + "]";
    }
    public String getLineNo() {
        return lineNo;
    }
    public void setLineNo(String lineNo) {
        this.lineNo = lineNo;
    }
    public String getSendDate() {
        return sendDate;
    }
    public void setSendDate(String sendDate) {
        this.sendDate = sendDate;
    }
    public String getSendTime() {
        return sendTime;
    }
    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }
    public String getBusType() {
        return busType;
    }
    public void setBusType(String busType) {
        this.busType = busType;
    }
    public String getMemo() {
        return memo;
    }
    public void setMemo(String memo) {
        this.memo = memo;
    }
    public float getLinePrice() {
        return linePrice;
    }
    public void setLinePrice(float linePrice) {
        this.linePrice = linePrice;
    }
    public int getLeftNum() {
        return leftNum;
    }
    public void setLeftNum(int leftNum) {
        this.leftNum = leftNum;
    }
    public Boolean getIsZhe() {
        return isZhe;
    }
    public void setIsZhe(Boolean isZhe) {
        this.isZhe = isZhe;
    }
    public float getZhePrice() {
        return zhePrice;
    }
    public void setZhePrice(float zhePrice) {
        this.zhePrice = zhePrice;
    }
    public Boolean getIsFlow() {
        return isFlow;
    }
    public void setIsFlow(Boolean isFlow) {
        this.isFlow = isFlow;
    }
    public String getFromstaid() {
        return fromstaid;
    }
    public void setFromstaid(String fromstaid) {
        this.fromstaid = fromstaid;
    }
    public String getFromstaname() {
        return fromstaname;
    }
    public void setFromstaname(String fromstaname) {
        this.fromstaname = fromstaname;
    }
    public String getTodesid() {
        return todesid;
    }
    public void setTodesid(String todesid) {
        this.todesid = todesid;
    }
    public String getTodesname() {
        return todesname;
    }
    public void setTodesname(String todesname) {
        this.todesname = todesname;
    }
    public int getOnesellnum() {
        return onesellnum;
    }
    public void setOnesellnum(int onesellnum) {
        this.onesellnum = onesellnum;
    }
    public int getEst() {
        return est;
    }
    public void setEst(int est) {
        this.est = est;
    }
    
    
    /**
     * Builds one Line per element of a JSON array, reading fixed server keys. Any JSONException,
     * whether from unparseable input or a missing key, is
     * printed and swallowed, so the caller gets the Lines parsed before the failure, possibly an
     * empty list, and never null.
     */
    public static List<Line> GetLineList(String jsonstr){
        // Created outside the try so the catch block can fall through to the return with this same
        // list.
        List<Line> lines = new ArrayList<Line>();
        try {
            JSONArray arr = new JSONArray(jsonstr);
            for (int i = 0; i < arr.length(); i++) {  
                // The cast assumes each element is a JSON object; a nested array or primitive
                // element throws ClassCastException, which the catch below does not handle, so it
                // leaves the method.
                JSONObject temp = (JSONObject) arr.get(i);
                 Line line = new Line();
                 // getString throws JSONException for an absent key, so one entry lacking any of
                 // the sixteen keys ends the loop there, dropping that entry and every later one.
                 line.setLineNo(temp.getString("bliID"));
                 line.setFromstaid(temp.getString("staid"));
                 line.setFromstaname(temp.getString("staname"));
                 line.setTodesid(temp.getString("prtID"));
                 line.setTodesname(temp.getString("prtName"));
                 line.setSendDate(temp.getString("bpnDate"));
                 line.setSendTime(temp.getString("bpnSendTime"));
                 // Both flags arrive as strings and go through StringUtils.toBool2, which alone
                 // decides what text counts as true.
                 line.setIsFlow(StringUtils.toBool2(temp.getString("bpnIsFlow")));
                 line.setIsZhe(StringUtils.toBool2(temp.getString("isyouhui")));
                 // leftNum, linePrice and zhePrice pass 0 or 0.0f as a second argument to the
                 // converter, while onesellnum and est below use the one-argument toInt overload.
                 line.setLeftNum(StringUtils.toInt(temp.getString("bpnLeftNum"),0));
                 line.setLinePrice(StringUtils.toFloat(temp.getString("prcPrice"),0.0f));
                 line.setZhePrice(StringUtils.toFloat(temp.getString("zheprice"),0.0f));
                 line.setBusType(temp.getString("btpName"));
                 line.setMemo(temp.getString("xingzhi"));
                 line.setOnesellnum(StringUtils.toInt(temp.getString("onesellnum")));
                 line.setEst(StringUtils.toInt(temp.getString("est")));
                 // Reached only after all sixteen reads succeed, so a partly filled Line never
                 // enters the list.
                 lines.add(line);
               }
            
      } catch (JSONException e) {  
          e.printStackTrace();
      }  
      return lines;
    }
}
