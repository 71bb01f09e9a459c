/*
 * Persists session and wallet data (token, two boolean flags, the withdrawable amount and the
 * bound bank card) as key/value pairs in one private preferences file named by USER. Each save
 * opens an editor, writes its keys and calls commit, which writes to disk synchronously on the
 * calling thread. Each getter reads one key back with a fixed default: an empty string, false or
 * 0f. The wallet screen stores the bank card and the withdrawable amount after a fetch, and the
 * apply and result screens read them later.
 */
package com.syvorix.teacher.db;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.syvorix.teacher.base.App;
import com.syvorix.teacher.entity.BankCardEntity;

public class SharedPreHelper {

    /**
     * Name of the single preferences file that every method here reads and writes; mode 0 is
     * MODE_PRIVATE.
     */
    private static final String USER = "userInfo";

    public static void saveToken(String token) {

        SharedPreferences sharedPreferences = App.context.getSharedPreferences(USER,0);
        Editor editor = sharedPreferences.edit();
       editor.putString("token",token);
       editor.commit();

    }
    public static String getToken(){
        SharedPreferences sharedPreferences = App.context.getSharedPreferences(USER,0);
        return  sharedPreferences.getString("token","");
    }

    public static Boolean getCleanLoginSign(){
        SharedPreferences sharedPreferences = App.context.getSharedPreferences(USER, 0);

        return sharedPreferences.getBoolean("cleanSign",false);
    };
    public static void saveCleanLoginSign(boolean sign){
        SharedPreferences sharedPreferences = App.context.getSharedPreferences(USER,0);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean("cleanSign",sign);
        editor.commit();
    }

    public static void saveUserInfoSign(boolean sign){
        SharedPreferences sharedPreferences = App.context.getSharedPreferences(USER,0);
      Editor editor = sharedPreferences.edit();
       editor.putBoolean("userInfoSign", sign);
        editor.commit();
    }

    public static boolean getUserInfoSign(){

        SharedPreferences sharedPreferences = App.context.getSharedPreferences(USER,0);
        return sharedPreferences.getBoolean("userInfoSign", false);
    }
    public static void saveCanApply(float canApply){

        SharedPreferences sharedPreferences = App.context.getSharedPreferences(USER,0);
       Editor editor = sharedPreferences.edit();
        editor.putFloat("canApply", canApply);
        editor.commit();

    }
    /**
     * All three bank keys go through one editor, so a single commit stores them together; a null
     * entity throws on the first getter call.
     */
    public static void saveBankInfo(BankCardEntity entity){

        SharedPreferences sharedPreferences = App.context.getSharedPreferences(USER,0);

        Editor editor = sharedPreferences.edit();
        editor.putString("bank", entity.getBank());
        editor.putString("nature", entity.getNature());
        editor.putString("bank_code",entity.getBank_code());
        editor.commit();
    }
    /**
     * Builds a new entity on each call. When nothing has been saved, all three fields are empty
     * strings, and callers treat that as no cached card.
     */
    public static BankCardEntity getBankInfo(){
       SharedPreferences sharedPreferences = App.context.getSharedPreferences(USER,0);
        BankCardEntity entity =new BankCardEntity();
        entity.setBank(sharedPreferences.getString("bank",""));
        entity.setNature(sharedPreferences.getString("nature",""));
        entity.setBank_code(sharedPreferences.getString("bank_code",""));
        return entity;
    }
    /**
     * Defaults to 0f before any saveCanApply, so a check against it rejects any positive amount
     * until the wallet screen has stored the fetched value.
     */
    public static float getCanApply(){

        SharedPreferences sharedPreferences = App.context.getSharedPreferences(USER,0);
        return sharedPreferences.getFloat("canApply",0f);
    }

}
