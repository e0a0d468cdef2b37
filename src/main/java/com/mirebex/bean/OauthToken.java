/*
 * Holds an access token, a refresh token, their expiry values, and the user and app ids. It moves
 * them between three forms: a JSON response, this object, and one named store reached through
 * StringUtils. parseOauthToken builds an instance from JSON, setOauthTokenSharedPreStat writes
 * each field under its own key, and getOauthTokenSharedPreStat reads the six keys back into a new
 * instance. The key constants are the contract between writer and reader, so renaming one leaves
 * previously saved values under the old name.
 */
package com.mirebex.bean;

import android.content.Context;

import com.mirebex.common.StringUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class OauthToken implements Serializable {
     private String aliUserId;
     private String aliAppId;
     private String aliAccessToken;
     private String aliAccessTokenExpires;
     private String aliRefreshToken;
     private String aliRefreshTokenExpires;

     /**
      * Store name passed to every StringUtils read and write in this class; the six constants
      * below are the per-field keys inside it.
      */
     public static final String OAUTHTOKENSETTRING = "oauthtoken";
     public static final String OAUTHTOKENSETTRING_APPID = "ali_appid";
     public static final String OAUTHTOKENSETTRING_USERID = "ali_userid";
     public static final String OAUTHTOKENSETTRING_ACSTOKEN = "ali_acstoken";
     public static final String OAUTHTOKENSETTRING_ACSTOKEN_EXPIRES = "ali_acstoken_expires";
     public static final String OAUTHTOKENSETTRING_RFSTOKEN = "ali_rfstoken";
     public static final String OAUTHTOKENSETTRING_RFSTOKEN_EXPIRES = "ali_rfstoken_expires";

     
     /**
      * Empty instance with all six fields null.
      */
     public OauthToken(){  }
    
    @Override
    public String toString() {
        return "OauthToken [aliUserId=" + aliUserId + ", aliAppId=" + aliAppId + ", aliAccessToken=" + aliAccessToken
                + ", aliAccessTokenExpires=" + aliAccessTokenExpires + ", aliRefreshToken=" + aliRefreshToken
                + ", aliRefreshTokenExpires=" + aliRefreshTokenExpires + "]";
    }

    /**
     * User id comes before app id here; getOauthTokenSharedPreStat relies on this order when it
     * rebuilds a token.
     */
    public OauthToken(String aliUserId, String aliAppId, String aliAccessToken, String aliAccessTokenExpires,
            String aliRefreshToken, String aliRefreshTokenExpires) {
        super();
        this.aliUserId = aliUserId;
        this.aliAppId = aliAppId;
        this.aliAccessToken = aliAccessToken;
        this.aliAccessTokenExpires = aliAccessTokenExpires;
        this.aliRefreshToken = aliRefreshToken;
        this.aliRefreshTokenExpires = aliRefreshTokenExpires;
    }

  

    /**
     * Leaves the app id null; parseOauthToken uses this overload because it reads no app id from
     * the JSON.
     */
    public OauthToken(String aliUserId, String aliAccessToken, String aliAccessTokenExpires,
            String aliRefreshToken, String aliRefreshTokenExpires) {
        super();
        this.aliUserId = aliUserId;
        this.aliAccessToken = aliAccessToken;
        this.aliAccessTokenExpires = aliAccessTokenExpires;
        this.aliRefreshToken = aliRefreshToken;
        this.aliRefreshTokenExpires = aliRefreshTokenExpires;
    }

    public String getAliUserId() {
        return aliUserId;
    }

    public void setAliUserId(String aliUserId) {
        this.aliUserId = aliUserId;
    }

    public String getAliAppId() {
        return aliAppId;
    }

    public void setAliAppId(String aliAppId) {
        this.aliAppId = aliAppId;
    }

    public String getAliAccessToken() {
        return aliAccessToken;
    }

    public void setAliAccessToken(String aliAccessToken) {
        this.aliAccessToken = aliAccessToken;
    }

    public String getAliAccessTokenExpires() {
        return aliAccessTokenExpires;
    }

    public void setAliAccessTokenExpires(String aliAccessTokenExpires) {
        this.aliAccessTokenExpires = aliAccessTokenExpires;
    }

    public String getAliRefreshToken() {
        return aliRefreshToken;
    }

    public void setAliRefreshToken(String aliRefreshToken) {
        this.aliRefreshToken = aliRefreshToken;
    }

    public String getAliRefreshTokenExpires() {
        return aliRefreshTokenExpires;
    }

    public void setAliRefreshTokenExpires(String aliRefreshTokenExpires) {
        this.aliRefreshTokenExpires = aliRefreshTokenExpires;
    }
    
    /**
     * Returns null in three cases: input that StringUtils.isEmpty rejects, unparseable JSON, or a
     * missing key among the five read, since the JSONException is only printed. expires_in and
     * re_expires_in are read as longs and passed through StringUtils.nowAddSec, so the expiry
     * fields hold that method's string result rather than the raw second counts.
     */
    public static OauthToken parseOauthToken(String jsonstr) {
        JSONObject jo = null;
        OauthToken oauthToken = null;
        String tempstr = jsonstr;
         if (!StringUtils.isEmpty(tempstr)) {
             try {
                 jo = new JSONObject(tempstr);
                 oauthToken = new OauthToken(jo.getString("alipay_user_id"), jo.getString("access_token"),
                         StringUtils.nowAddSec(jo.getLong("expires_in")), jo.getString("refresh_token"),
                         StringUtils.nowAddSec(jo.getLong("re_expires_in")));
             } catch (JSONException e) {
             e.printStackTrace();
              }
           }
         return oauthToken;
        }
    
    
    /**
     * Makes one separate write per key, six in all. A null token writes an empty string under
     * every key, blanking all six stored values. A token from parseOauthToken has a null app id,
     * which is handed to changeSharedPreStat as it is.
     */
    public static void setOauthTokenSharedPreStat(Context context, OauthToken oauthToken) {
        StringUtils.changeSharedPreStat(context, OauthToken.OAUTHTOKENSETTRING, OauthToken.OAUTHTOKENSETTRING_APPID, oauthToken==null? "": oauthToken.getAliAppId());
        StringUtils.changeSharedPreStat(context, OauthToken.OAUTHTOKENSETTRING, OauthToken.OAUTHTOKENSETTRING_USERID, oauthToken==null? "": oauthToken.getAliUserId());
        StringUtils.changeSharedPreStat(context, OauthToken.OAUTHTOKENSETTRING, OauthToken.OAUTHTOKENSETTRING_ACSTOKEN, oauthToken==null? "": oauthToken.getAliAccessToken());
        StringUtils.changeSharedPreStat(context, OauthToken.OAUTHTOKENSETTRING, OauthToken.OAUTHTOKENSETTRING_ACSTOKEN_EXPIRES, oauthToken==null? "": oauthToken.getAliAccessTokenExpires());
        StringUtils.changeSharedPreStat(context, OauthToken.OAUTHTOKENSETTRING, OauthToken.OAUTHTOKENSETTRING_RFSTOKEN, oauthToken==null? "": oauthToken.getAliRefreshToken());
        StringUtils.changeSharedPreStat(context, OauthToken.OAUTHTOKENSETTRING, OauthToken.OAUTHTOKENSETTRING_RFSTOKEN_EXPIRES, oauthToken==null? "": oauthToken.getAliRefreshTokenExpires());
   }
    
    /**
     * Always returns a new non-null OauthToken, even when nothing was stored, so callers must look
     * at the fields rather than test the result for null. Each field is whatever
     * getStringFromSharedPre returns for its key.
     */
    public static  OauthToken getOauthTokenSharedPreStat(Context context) {
        String appid  =  StringUtils.getStringFromSharedPre(context, OauthToken.OAUTHTOKENSETTRING,OauthToken.OAUTHTOKENSETTRING_APPID);
        String aliUserId =  StringUtils.getStringFromSharedPre(context, OauthToken.OAUTHTOKENSETTRING,OauthToken.OAUTHTOKENSETTRING_USERID);
        String aliAccessToken =  StringUtils.getStringFromSharedPre(context, OauthToken.OAUTHTOKENSETTRING,OauthToken.OAUTHTOKENSETTRING_ACSTOKEN);
        String aliAccessTokenExpires =  StringUtils.getStringFromSharedPre(context, OauthToken.OAUTHTOKENSETTRING,OauthToken.OAUTHTOKENSETTRING_ACSTOKEN_EXPIRES);
        String  aliRefreshToken= StringUtils.getStringFromSharedPre(context, OauthToken.OAUTHTOKENSETTRING,OauthToken.OAUTHTOKENSETTRING_RFSTOKEN);
        String  aliRefreshTokenExpires= StringUtils.getStringFromSharedPre(context, OauthToken.OAUTHTOKENSETTRING,OauthToken.OAUTHTOKENSETTRING_RFSTOKEN_EXPIRES);
        return new OauthToken(aliUserId,appid,aliAccessToken,aliAccessTokenExpires,aliRefreshToken,aliRefreshTokenExpires);
   }
}
